// Stand-in for the Flyme UI toolkit's flyme.support.v7.app.WebViewActivity (not served): an activity showing
// one WebView that loads the URL of its intent's data.
package flyme.support.v7.app;

import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        if (getIntent() != null && getIntent().getData() != null) {
            webView.loadUrl(getIntent().getData().toString());
        }
    }

    public WebView getWebView() {
        return webView;
    }
}
