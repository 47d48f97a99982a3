/*
 * Shows the FAQ screen: it inflates the layout, sets up the action bar and title, and keeps the
 * faq_container view group in a public field.
 */
package com.meizu.datamigration.capture;

import android.os.Bundle;
import android.view.ViewGroup;

import com.meizu.datamigration.meizu.R;

import app.action.ui.MigrationBaseActivity;

public class FaqActivity extends MigrationBaseActivity {
	
	public ViewGroup faqContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.migration_faq_layout);
		initActionBar();
		setTitle(getString(R.string.migration_faq));
		faqContainer = (ViewGroup) findViewById(R.id.faq_container);
	}
	
}
