package com.meizu.datamigration.backup.ui;

import android.os.Bundle;

import flyme.support.v7.app.WebViewActivity;

public class PolicyWebAct extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Text zoom is fixed at 100 percent.
        getWebView().getSettings().setTextZoom(100);
    }
}
