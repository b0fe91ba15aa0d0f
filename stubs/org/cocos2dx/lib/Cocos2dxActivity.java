// Stand-in for the cocos2d-x engine class org.cocos2dx.lib.Cocos2dxActivity: a full-screen
// FrameLayout stands where the game's GL view would be, and there is no GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(new FrameLayout(this));
    }

    public static Context getContext() {
        return sContext;
    }

    public void runOnGLThread(Runnable task) {
        runOnUiThread(task);
    }
}
