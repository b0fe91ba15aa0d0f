/*
 * Shows a web page in a vertical layout under a black bar with a back button, sized by a scale
 * taken from the screen against a 480 by 320 base. The WebView's client shows a spinner while a
 * page loads, alerts on load errors, and catches links whose path starts with "/$close" or
 * "/$profile" instead of loading them. Closing goes through MainActivity.releaseWebView. It is
 * reached from the back button when there is no history, from a close link, or once the last open
 * alert is acknowledged.
 */
package com.evvetor.monsterkingdom2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxTypefaces;

public class ZWebView extends LinearLayout {
  private WebView webview;
  private ProgressDialog spinner;

  public ZWebView(Context context, String baseUrl, boolean scrollable, String backText) {
    super(context);
    setOrientation(LinearLayout.VERTICAL);
    setBackgroundColor(0xff445456);

	// The smaller ratio keeps the layout inside both dimensions. A 640 by 1200 screen gives 2 and
	// 2.5, so scale is 2, the bar is 60 high and the web view gets the other 580.
	float scale = MainActivity.SCREEN_HEIGHT / 320;
	float scale2 = MainActivity.SCREEN_WIDTH / 480;
	if (scale2 < scale) scale = scale2;
	  
    int height = (int)(30 * scale);
    ViewGroup navBar = makeNavBar(scale, backText);
    this.addView(navBar, 
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
    
    webview = new WebView(this.getContext());
    webview.setWebViewClient(new ZWebViewClient());
    webview.getSettings().setJavaScriptEnabled(true);
    webview.setHorizontalScrollBarEnabled(false);
    webview.setVerticalScrollBarEnabled(scrollable);
    // baseUrl must already hold a query string, since this appends with "&". %f writes six
    // decimals with a point whatever the locale, as in "&scale=2.000000".
    String url = String.format(Locale.US, "%s&scale=%f", baseUrl, scale);
    webview.loadUrl(url);
    this.addView(webview, 
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        (int)MainActivity.SCREEN_HEIGHT - height));
  }
  
  /**
   * Walks back through the page history first, and only hands the view to MainActivity to release
   * once no page is left to return to.
   */
  public void goBack() {
    if (webview.canGoBack())
      webview.goBack();
    else
      ((MainActivity)getContext()).releaseWebView();
  }
  
  /**
   * Assumes the parent is a FrameLayout; with no parent this does nothing.
   */
  public void dismiss() {
    FrameLayout parent = (FrameLayout)getParent();
    if (parent != null)
      parent.removeView(this);
  }
  
  /**
   * Black full-size backdrop with a left-aligned back button 200 units wide scaled the same as the
   * bar, so it covers 400 pixels at scale 2.
   */
  private ViewGroup makeNavBar(float scale, String backText) {
    FrameLayout layout = new FrameLayout(getContext());
    
    View background = new View(getContext());
    background.setBackgroundColor(0xff000000);
    layout.addView(background, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    
    Button button = new Button(getContext());
    button.setText(backText);
    button.setTextColor(0xffffffff);
    button.setBackgroundColor(0xff000000);
    Typeface typeface = Cocos2dxTypefaces.get(getContext(), "bango.ttf");
    button.setTypeface(typeface);
    button.setPadding(0, 0, 0, 0);
    button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        goBack();
      }
    });
    layout.addView(button, 
        new ViewGroup.LayoutParams((int)(200 * scale), ViewGroup.LayoutParams.FILL_PARENT));
    
    return layout;
  }
  
  public void showLoading() {
    // The dialog is made once and shown again at each page start.
    if (spinner == null) {
      spinner = new ProgressDialog(getContext());
      spinner.setCancelable(false);
      spinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
    spinner.show();
  }
  
  /**
   * The spinner is null until the first page starts, so a hide before that is skipped.
   */
  public void hideLoading() {
    if (spinner != null)
      spinner.dismiss();
  }
  
  private class ZWebViewClient extends WebViewClient {
    /**
     * Counts alerts still open from errors and close messages together. An alert's OK releases the
     * web view only when it is the last one open, so two stacked errors need both acknowledged.
     */
    private int alertCount = 0;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      showLoading();
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      hideLoading();
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      hideLoading();
      
      new AlertDialog.Builder(getContext())
        .setMessage(description)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if(--alertCount <= 0)
              ((MainActivity)getContext()).releaseWebView();
          }
        })
        .show();
      // show() does not wait for the user, so the count rises before any OK can lower it.
      alertCount++;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean ret = false;
      Uri uri = Uri.parse(url);
      // Opaque links such as mailto: have no path.
      String path = uri.getPath() != null ? uri.getPath() : "";
      
      // A path such as "/$close/Saved" has the segments "$close" and "Saved", so "Saved" is shown
      // before closing. A bare "/$close" closes at once.
      if (path.startsWith("/$close")) {
        if (uri.getPathSegments().size() > 1) {
          String msg = uri.getLastPathSegment();
          new AlertDialog.Builder(getContext())
              .setMessage(msg)
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    if(--alertCount <= 0)
                      ((MainActivity)getContext()).releaseWebView();
                  }
                })
              .show();
            alertCount++;
        }
        else {
          ((MainActivity)getContext()).releaseWebView();
        }
        
        // Returning true stops the WebView from loading the link. Any other path returns false and
        // loads normally.
        ret = true;
      }
      else if (path.startsWith("/$profile")) {
        // For "/$profile/42" the trainer id is "42".
        final String trainerId = uri.getLastPathSegment();
        // The view is taken off screen before the profile is requested. The native call is queued
        // on the GL thread rather than run on this UI callback thread.
        dismiss();
        ((MainActivity)getContext()).runOnGLThread(new Runnable() {
          @Override
          public void run() {
            showTrainerProfileFromWebView(trainerId);
          }
        });
        ret = true;
      }
      
      return ret;
    }
  }
  
  /**
   * Implemented in native code, and only called from the GL thread.
   */
  public native void showTrainerProfileFromWebView(String trainerId);
}
