/*
 * Shows the bundled help pages full screen with the screen kept on, choosing the Japanese or the
 * default HTML asset by the device locale.
 */
package jp.co.caldeza.android.camerahdr;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.Locale;

public class HelpActivity extends Activity {
    WebView mHelpView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help);
        
        mHelpView = (WebView)findViewById(R.id.helpview);
        mHelpView.getSettings().setJavaScriptEnabled(true);
        // Locale.JAPAN is ja_JP, so only that exact locale gets the Japanese page; plain ja or ja
        // with another country falls back to index.htm.
        if(Locale.JAPAN.equals(Locale.getDefault())) {
            mHelpView.loadUrl("file:///android_asset/help/index_ja.htm");
        }
        else {
            mHelpView.loadUrl("file:///android_asset/help/index.htm");
        }
    }
}
