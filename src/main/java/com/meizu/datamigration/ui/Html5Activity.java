/*
 * Full-screen page that hosts a web view built in code and loads a URL taken from a string
 * resource, with the action bar hidden. The web view is created in onCreate, handles back presses
 * by stepping through its own history before closing the activity, and is torn down in onDestroy.
 */
package com.meizu.datamigration.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.meizu.datamigration.meizu.R;

import app.action.ui.MigrationBaseActivity;

import flyme.support.v7.app.ActionBar;

public class Html5Activity extends MigrationBaseActivity {

    private RecycleWebView mWebView;
    private FrameLayout mContentLayout;
    private long mLastBackTime;

    ActionBar mActionBar;

    @Override
    public void initActionBar() {
         mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.hide();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        initActionBar();
        mContentLayout = (FrameLayout) findViewById(R.id.web_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Built with the application context and added to web_layout in code rather than declared
        // in the layout.
        mWebView = new RecycleWebView(getApplicationContext());
        mWebView.setLayoutParams(params);
        mContentLayout.addView(mWebView);
        mWebView.setWebChromeClient(new ProgressChromeClient());
        String phoneRecycleUrl = getResources().getString(R.string.phone_recycle_url);
        mWebView.loadUrl(phoneRecycleUrl);
    }

    public class ProgressChromeClient extends RecycleWebView.ChromeClientBase {

        /**
         * Only passes progress on to the base client's handling.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
    @Override
    public void onDestroy() {
        if(mWebView!=null) {
            // The current page is replaced with an empty one and the history cleared before the
            // view is detached and destroyed; the field is then nulled so the teardown runs once.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first and finishes the activity only when there is none left;
        // the key is consumed either way and the press time is recorded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }else {
                finish();
            }
            mLastBackTime = System.currentTimeMillis();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
