// Stand-in for the Flyme UI toolkit's flyme.support.v7.app.ActionBar (not served): the AppCompat action bar
// of the activity, handed on to androidx, plus the toolkit's access to the decor overlay layout.
package flyme.support.v7.app;

import android.view.View;

import flyme.support.v7.widget.ActionBarOverlayLayout;

public class ActionBar extends androidx.appcompat.app.ActionBar {
    private final androidx.appcompat.app.ActionBar bar;
    private final View decorContent;

    /** bar: the activity's AppCompat action bar; decorContent: the layout holding the bar and the content. */
    public ActionBar(androidx.appcompat.app.ActionBar bar, View decorContent) {
        this.bar = bar;
        this.decorContent = decorContent;
    }

    /** The decor layout that holds the bar and the content. */
    public ActionBarOverlayLayout getOverlayLayout() {
        return new ActionBarOverlayLayout(decorContent);
    }

    @Override
    public void setCustomView(android.view.View p0) {
        bar.setCustomView(p0);
    }

    @Override
    public void setCustomView(android.view.View p0, androidx.appcompat.app.ActionBar.LayoutParams p1) {
        bar.setCustomView(p0, p1);
    }

    @Override
    public void setCustomView(int p0) {
        bar.setCustomView(p0);
    }

    @Override
    public void setIcon(int p0) {
        bar.setIcon(p0);
    }

    @Override
    public void setIcon(android.graphics.drawable.Drawable p0) {
        bar.setIcon(p0);
    }

    @Override
    public void setLogo(int p0) {
        bar.setLogo(p0);
    }

    @Override
    public void setLogo(android.graphics.drawable.Drawable p0) {
        bar.setLogo(p0);
    }

    @Override
    public void setListNavigationCallbacks(android.widget.SpinnerAdapter p0, androidx.appcompat.app.ActionBar.OnNavigationListener p1) {
        bar.setListNavigationCallbacks(p0, p1);
    }

    @Override
    public void setSelectedNavigationItem(int p0) {
        bar.setSelectedNavigationItem(p0);
    }

    @Override
    public int getSelectedNavigationIndex() {
        return bar.getSelectedNavigationIndex();
    }

    @Override
    public int getNavigationItemCount() {
        return bar.getNavigationItemCount();
    }

    @Override
    public void setTitle(java.lang.CharSequence p0) {
        bar.setTitle(p0);
    }

    @Override
    public void setTitle(int p0) {
        bar.setTitle(p0);
    }

    @Override
    public void setSubtitle(java.lang.CharSequence p0) {
        bar.setSubtitle(p0);
    }

    @Override
    public void setSubtitle(int p0) {
        bar.setSubtitle(p0);
    }

    @Override
    public void setDisplayOptions(int p0) {
        bar.setDisplayOptions(p0);
    }

    @Override
    public void setDisplayOptions(int p0, int p1) {
        bar.setDisplayOptions(p0, p1);
    }

    @Override
    public void setDisplayUseLogoEnabled(boolean p0) {
        bar.setDisplayUseLogoEnabled(p0);
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean p0) {
        bar.setDisplayShowHomeEnabled(p0);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean p0) {
        bar.setDisplayHomeAsUpEnabled(p0);
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean p0) {
        bar.setDisplayShowTitleEnabled(p0);
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean p0) {
        bar.setDisplayShowCustomEnabled(p0);
    }

    @Override
    public void setBackgroundDrawable(android.graphics.drawable.Drawable p0) {
        bar.setBackgroundDrawable(p0);
    }

    @Override
    public android.view.View getCustomView() {
        return bar.getCustomView();
    }

    @Override
    public java.lang.CharSequence getTitle() {
        return bar.getTitle();
    }

    @Override
    public java.lang.CharSequence getSubtitle() {
        return bar.getSubtitle();
    }

    @Override
    public int getNavigationMode() {
        return bar.getNavigationMode();
    }

    @Override
    public void setNavigationMode(int p0) {
        bar.setNavigationMode(p0);
    }

    @Override
    public int getDisplayOptions() {
        return bar.getDisplayOptions();
    }

    @Override
    public androidx.appcompat.app.ActionBar.Tab newTab() {
        return bar.newTab();
    }

    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab p0) {
        bar.addTab(p0);
    }

    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab p0, boolean p1) {
        bar.addTab(p0, p1);
    }

    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab p0, int p1) {
        bar.addTab(p0, p1);
    }

    @Override
    public void addTab(androidx.appcompat.app.ActionBar.Tab p0, int p1, boolean p2) {
        bar.addTab(p0, p1, p2);
    }

    @Override
    public void removeTab(androidx.appcompat.app.ActionBar.Tab p0) {
        bar.removeTab(p0);
    }

    @Override
    public void removeTabAt(int p0) {
        bar.removeTabAt(p0);
    }

    @Override
    public void removeAllTabs() {
        bar.removeAllTabs();
    }

    @Override
    public void selectTab(androidx.appcompat.app.ActionBar.Tab p0) {
        bar.selectTab(p0);
    }

    @Override
    public androidx.appcompat.app.ActionBar.Tab getSelectedTab() {
        return bar.getSelectedTab();
    }

    @Override
    public androidx.appcompat.app.ActionBar.Tab getTabAt(int p0) {
        return bar.getTabAt(p0);
    }

    @Override
    public int getTabCount() {
        return bar.getTabCount();
    }

    @Override
    public int getHeight() {
        return bar.getHeight();
    }

    @Override
    public void show() {
        bar.show();
    }

    @Override
    public void hide() {
        bar.hide();
    }

    @Override
    public boolean isShowing() {
        return bar.isShowing();
    }

    @Override
    public void addOnMenuVisibilityListener(androidx.appcompat.app.ActionBar.OnMenuVisibilityListener p0) {
        bar.addOnMenuVisibilityListener(p0);
    }

    @Override
    public void removeOnMenuVisibilityListener(androidx.appcompat.app.ActionBar.OnMenuVisibilityListener p0) {
        bar.removeOnMenuVisibilityListener(p0);
    }

    @Override
    public void setHomeAsUpIndicator(android.graphics.drawable.Drawable p0) {
        bar.setHomeAsUpIndicator(p0);
    }

    @Override
    public void setHomeAsUpIndicator(int p0) {
        bar.setHomeAsUpIndicator(p0);
    }

    @Override
    public void setHomeButtonEnabled(boolean p0) {
        bar.setHomeButtonEnabled(p0);
    }

    @Override
    public void setElevation(float p0) {
        bar.setElevation(p0);
    }

    @Override
    public float getElevation() {
        return bar.getElevation();
    }

    @Override
    public android.content.Context getThemedContext() {
        return bar.getThemedContext();
    }

    @Override
    public void setShowHideAnimationEnabled(boolean p0) {
        bar.setShowHideAnimationEnabled(p0);
    }

    @Override
    public void setHomeActionContentDescription(int p0) {
        bar.setHomeActionContentDescription(p0);
    }

    @Override
    public void setHomeActionContentDescription(java.lang.CharSequence p0) {
        bar.setHomeActionContentDescription(p0);
    }
    @Override
    public void setSplitBackgroundDrawable(android.graphics.drawable.Drawable p0) {
        bar.setSplitBackgroundDrawable(p0);
    }

    @Override
    public void setStackedBackgroundDrawable(android.graphics.drawable.Drawable p0) {
        bar.setStackedBackgroundDrawable(p0);
    }

}
