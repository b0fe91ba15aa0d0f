// Stand-in for the cocos2d-x engine class org.cocos2dx.lib.Cocos2dxLocalStorage: the engine's
// key-value store, kept in one SharedPreferences file.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxLocalStorage {
    public static void removeItem(String key) {
        Cocos2dxActivity.getContext().getSharedPreferences("Cocos2dxLocalStorage", Context.MODE_PRIVATE)
                .edit().remove(key).apply();
    }
}
