/*
 * Final confirmation screen whose finish button and back area both close the activity. Taps for
 * which the base class's isRapidClick returns true are ignored. The back icon image comes from a
 * theme helper's back-icon resource.
 */
package com.meizu.datamigration.capture;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.meizu.datamigration.meizu.R;

import app.action.ui.MigrationBaseActivity;
import app.router.RouterNavigator;

public class InstallApp4ThirdActivity extends MigrationBaseActivity implements View.OnClickListener {
    private Button finishButton;

    private View backLayout;
    private ImageView backIcon;

    @Override
    public void onClick(View v) {
        // Checked before the id dispatch, so a rapid repeat tap on either control does nothing.
        if (isRapidClick()) {
            return;
        }
        if (v.getId() == R.id.btn_install_finish) {
            finish();
        } else if (v.getId() == R.id.layout_back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_4_third);
        initActionBar();

        finishButton = findViewById(R.id.btn_install_finish);
        finishButton.setOnClickListener(this);

        backIcon = findViewById(R.id.iv_back);
        // The icon resource is resolved at creation from the theme helper, not from the layout.
        backIcon.setImageResource(com.ixnelia.obmevo.common.widget.theme.BxThemeValuesKt.getBackIconResId());

        backLayout = findViewById(R.id.layout_back);
        backLayout.setOnClickListener(this);
    }
}
