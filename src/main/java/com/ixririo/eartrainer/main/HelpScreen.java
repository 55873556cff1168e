package com.ixririo.eartrainer.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the help text on how to use the trainer.
 */
public class HelpScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_screen);
	}
}
