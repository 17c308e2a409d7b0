/*
 * Start screen with three buttons, each choosing one of three bed layouts. A click starts
 * MainActivity with a fade, then stores the chosen layout constant in App and in the config
 * preferences under VIEW_SELECTION.
 */
package com.tallerel.okincomfortbed.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.tallerel.okincomfortbed.R;
import com.tallerel.okincomfortbed.util.App;
import com.tallerel.okincomfortbed.util.Constants;

public class SelectViewActivity extends Activity {

	public static final String TAG = SelectViewActivity.class.getSimpleName();

	private ImageButton btnBedding2;
	private ImageButton btnBedding3;
	private ImageButton btnBedding4;

	/**
	 * Application object that holds the current view selection for the other screens.
	 */
	protected App app = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_view);

		app = (App) getApplication();

		btnBedding2 = findViewById(R.id.btnBedding2);
		btnBedding3 = findViewById(R.id.btnBedding3);
		btnBedding4 = findViewById(R.id.btnBedding4);

		ButtonListener buttonListener = new ButtonListener();
		btnBedding2.setOnClickListener(buttonListener);
		btnBedding3.setOnClickListener(buttonListener);
		btnBedding4.setOnClickListener(buttonListener);
	}

	/**
	 * One listener for the three buttons; it maps the clicked id to a layout constant.
	 */
	class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Read the shared preferences.
			SharedPreferences mSharedPreferences = getSharedPreferences(Constants.CONFIG_FILE_NAME,
					MODE_PRIVATE);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			// Stays null when the id matches none of the three cases.
			String viewSelection = null;
			switch (v.getId()) {
				case R.id.btnBedding2:
					viewSelection = Constants.VIEW_BEDDING_2;
					break;
				case R.id.btnBedding3:
					viewSelection = Constants.VIEW_BEDDING_3;
					break;
				case R.id.btnBedding4:
					viewSelection = Constants.VIEW_BEDDING_4;
					break;
			}
			// Go to main activity
			Intent mIntent = new Intent(SelectViewActivity.this, MainActivity.class);
			SelectViewActivity.this.startActivity(mIntent);
			SelectViewActivity.this.overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			// Set app variable and save the app configuration
			app.setViewSelection(viewSelection);
			editor.putString(Constants.VIEW_SELECTION, viewSelection);
			editor.commit();
		}
	}

}
