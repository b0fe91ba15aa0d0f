// Stand-in for the cocos2d-x engine class org.cocos2dx.lib.Cocos2dxBitmap: measures text with the
// platform's text paint.
package org.cocos2dx.lib;

import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;

public class Cocos2dxBitmap {
    /** The width of the text when singleLine, else the height of the text wrapped to width. */
    public static float calculateStringSize(String content, String fontName, int fontSize, int width,
                                            int height, boolean singleLine) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        paint.setTextSize(fontSize);
        if (singleLine) {
            return paint.measureText(content);
        }
        return StaticLayout.Builder.obtain(content, 0, content.length(), paint, width).build().getHeight();
    }
}
