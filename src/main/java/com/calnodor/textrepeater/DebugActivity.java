/*
 * Builds its whole view in code, with no layout resource: one text view wrapped in a scroll view,
 * so a long report can be scrolled.
 */
package com.calnodor.textrepeater;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the crash report that SketchApplication puts into the "error" extra.
 */
public class DebugActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		TextView error_text = new TextView(this);
		error_text.setText(getIntent().getStringExtra("error"));
		// Lets the report text be copied.
		error_text.setTextIsSelectable(true);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(error_text);
		setContentView(scroll);
	}
}
