/*
 * Shows four switches that mirror flags held on the App object, and saves each change both to App
 * and to the SharedPreferences config file. The switches are filled from App in onCreate and again
 * in onResume, and one shared listener handles all four toggles. onStop sends a disconnect
 * broadcast when neither the main screen nor this screen is on top.
 */
package com.tallerel.okincomfortbed.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import com.tallerel.okincomfortbed.R;
import com.tallerel.okincomfortbed.util.App;
import com.tallerel.okincomfortbed.util.Constants;

public class OptionsActivity extends FragmentActivity {

	/**
	 * Intent action that onStop broadcasts; a receiver has to register for exactly this string to
	 * get it.
	 */
	public final static String ACTION_DISCONNECT = "com.tallerel.comfortfurniture.ACTION_DISCONNECT";

	private static final String TAG = OptionsActivity.class.getSimpleName();

	private ImageButton backBtn;
	private ImageView topImage;
	private App globalVariables;

	// Switches
	private Switch switchFeedbackOn;
	private Switch switchActuator1On;
	private Switch switchActuator2On;
	private Switch switchInstallationOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_options);

		// 创建返回按钮图片的点击事件
		backBtn = findViewById(R.id.settings_back);
		// The back image closes this screen and returns to the one that opened it.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OptionsActivity.this.finish();
			}
		});

		// The cast works only if the manifest declares App as the application class; otherwise it
		// throws ClassCastException.
		globalVariables = ((App) getApplication());
		switchFeedbackOn = findViewById(R.id.switchFeedbackOn);
		switchActuator1On = findViewById(R.id.switchActuator1On);
		switchActuator2On = findViewById(R.id.switchActuator2On);
		// The layout id is spelled switchInstallaitonOn, and the listener's case must use that
		// same spelling to match.
		switchInstallationOn = findViewById(R.id.switchInstallaitonOn);

		// Set the status of switches according to app global variables
		switchFeedbackOn.setChecked(globalVariables.isFeedBack());
		switchActuator1On.setChecked(globalVariables.isActuator1On());
		switchActuator2On.setChecked(globalVariables.isActuator2On());
		switchInstallationOn.setChecked(globalVariables.isInstallationOn());

		// Set on checkedChange listeners
		CheckedChangeListener checkedChangeListener = new CheckedChangeListener();
		// Listeners are attached only after the first setChecked calls, so filling in the switches
		// in onCreate writes nothing to preferences.
		switchFeedbackOn.setOnCheckedChangeListener(checkedChangeListener);
		switchActuator1On.setOnCheckedChangeListener(checkedChangeListener);
		switchActuator2On.setOnCheckedChangeListener(checkedChangeListener);
		switchInstallationOn.setOnCheckedChangeListener(checkedChangeListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, " onDestroy ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, " onStop ");
		// Either screen being on top counts as foreground. Going from this screen back to the main
		// one stops this activity while main is on top, so nothing is sent; pressing Home leaves
		// neither on top, so the disconnect broadcast is sent.
		boolean isRunningInForeground = (Constants.isTopActivity(getApplicationContext(), Constants.MAIN_ACTIVITY)
				|| Constants.isTopActivity(getApplicationContext(), Constants.OPTIONS_ACTIVITY));
		if (!isRunningInForeground) {
			Intent intent = new Intent(ACTION_DISCONNECT);
			sendBroadcast(intent);
		}
	}

	/**
	 * Reloads the switches because App flags may change while this screen is paused. With
	 * listeners attached, setChecked on a changed value calls onCheckedChanged, which writes the
	 * same value back to preferences.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Refresh the switches from the app global variables
		switchFeedbackOn.setChecked(globalVariables.isFeedBack());
		switchActuator1On.setChecked(globalVariables.isActuator1On());
		switchActuator2On.setChecked(globalVariables.isActuator2On());
		switchInstallationOn.setChecked(globalVariables.isInstallationOn());
	}

	/**
	 * One instance serves all four switches and picks the flag from the view id.
	 */
	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Get SharedPreferences
			SharedPreferences mSharedPreferences = getSharedPreferences(Constants.CONFIG_FILE_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = mSharedPreferences.edit();

			// Switch
			switch (buttonView.getId()) {
				// Each case sets the in-memory App flag and the matching preference key together,
				// so the two stay in step.
				case R.id.switchFeedbackOn:
					globalVariables.setFeedBack(isChecked);
					editor.putBoolean(Constants.IS_FEED_BACK, isChecked);
					break;

				case R.id.switchActuator1On:
					globalVariables.setActuator1On(isChecked);
					editor.putBoolean(Constants.IS_ACTUATOR1_ON, isChecked);
					break;

				case R.id.switchActuator2On:
					globalVariables.setActuator2On(isChecked);
					editor.putBoolean(Constants.IS_ACTUATOR2_ON, isChecked);
					break;

				case R.id.switchInstallaitonOn:
					globalVariables.setInstallationOn(isChecked);
					editor.putBoolean(Constants.IS_INSTALLATION_ON, isChecked);
					break;
			}
			// commit writes to disk synchronously before returning, so the toggle is stored before
			// the next event is handled.
			editor.commit();
		}
	}

	/**
	 * Treats the action-bar home item as a back press; other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				return true;
			}
		return super.onOptionsItemSelected(item);
	}
}
