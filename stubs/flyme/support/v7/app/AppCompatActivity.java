// Stand-in for the Flyme UI toolkit's flyme.support.v7.app.AppCompatActivity (not served): the androidx
// AppCompatActivity, whose support action bar is the toolkit's ActionBar.
package flyme.support.v7.app;

import android.view.View;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    private ActionBar actionBar;
    private androidx.appcompat.app.ActionBar wrappedBar;

    @Override
    public ActionBar getSupportActionBar() {
        androidx.appcompat.app.ActionBar bar = super.getSupportActionBar();
        if (bar == null) {
            return null;
        }
        if (actionBar == null || wrappedBar != bar) {
            wrappedBar = bar;
            View decorContent = findViewById(androidx.appcompat.R.id.decor_content_parent);
            actionBar = new ActionBar(bar, decorContent != null ? decorContent : getWindow().getDecorView());
        }
        return actionBar;
    }

    /** Options of the window's UI, e.g. ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW. */
    public void setUiOptions(int uiOptions) {
        getWindow().setUiOptions(uiOptions);
    }
}
