/*
 * Hosts the pager of bed-control pages and the alarm fragment, and sends every page's commands to
 * the bound BluetoothLeService. onCreate copies saved options into App, builds the pager,
 * registers the disconnect receiver and binds the service. Once bound, the activity becomes the
 * service's listener and connects to the last saved address; onResume tries again on each return.
 * Commands go out as four-byte key codes, sent once or repeated by a Handler while held, or as
 * short frames with a fixed first byte. Service callbacks hop to the UI thread, update App's alarm
 * or massage state, then broadcast so pages can redraw.
 */
package com.tallerel.okincomfortbed.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.tallerel.okincomfortbed.R;
import com.tallerel.okincomfortbed.adapter.BaseFragmentAdapter;
import com.tallerel.okincomfortbed.fragment.AlarmFragment;
import com.tallerel.okincomfortbed.service.BluetoothLeService;
import com.tallerel.okincomfortbed.util.App;
import com.tallerel.okincomfortbed.util.Constants;

import java.util.Calendar;

/**
 * The bed's remote: pages of bed controls, the alarm page, and the link to the chosen bed that
 * every page sends through.
 */
public class MainActivity extends FragmentActivity implements BluetoothLeService.Listener {

	/**
	 * Broadcast after onServiceFound has stored the new deviceType, so pages can show the panel
	 * for that bed type.
	 */
	public static final String ACTION_DEVICE_TYPE_CHANGE = "com.tallerel.okincomfortbed.DEVICE_TYPE_CHANGE";
	/**
	 * Broadcast after a massage frame's timer and intensity are stored in App.
	 */
	public static final String ACTION_MASSAGE = "com.tallerel.okincomfortbed.ACTION_MASSAGE";
	/**
	 * Broadcast after an alarm frame from the bed is stored in App.
	 */
	public static final String ALARM_ACTION = "com.tallerel.okincomfortbed.ALARM_ACTION";

	/** How often a held button's key code is sent again. */
	private static final long KEY_REPEAT_MS = 100;
	/** First bytes of the frames besides key codes; the README describes each. */
	private static final byte FRAME_TIME = (byte) 0xA1;
	/**
	 * Used both ways: turnOnAlarm and turnOffAlarm send it with hour, minute, type and repeat, and
	 * onDataReceived parses five-byte replies that start with it.
	 */
	private static final byte FRAME_ALARM = (byte) 0xA2;
	/**
	 * One-byte request; any reply is handled as a FRAME_ALARM frame.
	 */
	private static final byte FRAME_QUERY_ALARM = (byte) 0xA3;
	/**
	 * Only parsed here, never sent: a three-byte frame of timer and intensity.
	 */
	private static final byte FRAME_MASSAGE = (byte) 0xA4;

	/**
	 * Set early in onCreate and never cleared, so it refers to the most recently created screen.
	 */
	private static MainActivity instance;

	public App app;
	/**
	 * Starts as the CB type until onServiceFound replaces it; turnOffAlarm chooses its frame from
	 * this value.
	 */
	public String deviceType = Constants.DEVICE_CB;
	private BluetoothLeService mBluetoothLeService;
	private final Handler handler = new Handler();
	/**
	 * The code repeatKey resends; it is set only through setContinueKeyCode.
	 */
	private long continueKeyCode;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments restored by super.onCreate look the screen up through getInstance.
		instance = this;
		app = (App) getApplication();
		// Each saved option defaults to off, and the view selection to null, when it was never
		// saved.
		SharedPreferences sp = getSharedPreferences(Constants.CONFIG_FILE_NAME, MODE_PRIVATE);
		app.setFeedBack(sp.getBoolean(Constants.IS_FEED_BACK, false));
		app.setActuator1On(sp.getBoolean(Constants.IS_ACTUATOR1_ON, false));
		app.setActuator2On(sp.getBoolean(Constants.IS_ACTUATOR2_ON, false));
		app.setInstallationOn(sp.getBoolean(Constants.IS_INSTALLATION_ON, false));
		app.setViewSelection(sp.getString(Constants.VIEW_SELECTION, null));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		BaseFragmentAdapter adapter = new BaseFragmentAdapter(getSupportFragmentManager());
		adapter.setViewSelection(app.getViewSelection());
		// Only the bedding-4 selection gets a fifth page; any other value, including null, gets
		// four.
		adapter.setCount(Constants.VIEW_BEDDING_4.equals(app.getViewSelection()) ? 5 : 4);
		((ViewPager) findViewById(R.id.main_pager)).setAdapter(adapter);

		findViewById(R.id.main_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, BluetoothSearchActivity.class));
			}
		});
		findViewById(R.id.main_options).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, OptionsActivity.class));
			}
		});
		findViewById(R.id.main_alarm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back stack entry makes Back remove the alarm page instead of closing the
				// activity.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.main_alarm_container, new AlarmFragment())
						.addToBackStack(null).commit();
			}
		});

		// Undone by unregisterReceiver in onDestroy.
		registerReceiver(disconnectReceiver, new IntentFilter(OptionsActivity.ACTION_DISCONNECT));
		// Binding is asynchronous, so mBluetoothLeService stays null until onServiceConnected;
		// every use checks for that.
		bindService(new Intent(this, BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the search screen: connect to the bed chosen there.
		autoConnectedBluetooth();
	}

	@Override
	protected void onDestroy() {
		// Stops a key that is still repeating, so no write is posted after the screen is gone.
		handler.removeCallbacks(repeatKey);
		unregisterReceiver(disconnectReceiver);
		// Unbinding makes the service's onUnbind close the bed link.
		unbindService(serviceConnection);
		super.onDestroy();
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			mBluetoothLeService.setListener(MainActivity.this);
			// Covers the first start, where onResume ran before the service was bound and so had
			// nothing to connect with.
			autoConnectedBluetooth();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// All callers check mBluetoothLeService for null, so this only stops further writes.
			mBluetoothLeService = null;
		}
	};

	private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			disconnectBluetooth();
		}
	};

	public BluetoothLeService getmBluetoothLeService() {
		return mBluetoothLeService;
	}

	public boolean ismConnected() {
		// True once the GATT link is up, which can be before the bed's characteristics are found.
		return mBluetoothLeService != null && mBluetoothLeService.isConnected();
	}

	public boolean isInit() {
		// True only after the characteristics were found, the point from which the service accepts
		// writes.
		return mBluetoothLeService != null && mBluetoothLeService.isInit();
	}

	/** Connects to the last chosen bed unless a link is up or being made. */
	public void autoConnectedBluetooth() {
		// isDiscovering blocks a second attempt while one is in flight; connect would otherwise
		// close that attempt and start over.
		if (mBluetoothLeService == null || ismConnected() || mBluetoothLeService.isDiscovering) {
			return;
		}
		String address = getSharedPreferences(Constants.CONFIG_FILE_NAME, MODE_PRIVATE)
				.getString(Constants.LAST_CONNECTED_ADDRESS, null);
		// Without a saved address, as before any bed was picked on the search screen, nothing
		// connects.
		if (address != null) {
			mBluetoothLeService.connect(address);
		}
	}

	public void disconnectBluetooth() {
		// Cancels repeating first, so a held key does not keep writing to the closed link.
		handler.removeCallbacks(repeatKey);
		if (mBluetoothLeService != null) {
			mBluetoothLeService.close();
		}
	}

	public void vibrate() {
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
	}

	/** Writes a frame; nothing is written while the link is not ready. */
	private void write(byte[] frame) {
		// The service drops frames until its init flag is set, so only the unbound case is handled
		// here.
		if (mBluetoothLeService != null) {
			mBluetoothLeService.write(frame);
		}
	}

	/** Sends a key code once, as its four bytes, most significant first. */
	public void sendSingleMessage(long code) {
		// Only the low 32 bits go out; for example 0x31000001 is sent as 31 00 00 01, and code 0
		// as four zero bytes.
		write(new byte[]{(byte) (code >> 24), (byte) (code >> 16), (byte) (code >> 8), (byte) code});
	}

	/** Sends the key code now and again every KEY_REPEAT_MS until buttonUp. */
	public void setContinueKeyCode(long code) {
		continueKeyCode = code;
		// Removing first keeps two repeat loops from running at once when a key is pressed without
		// a release; run() then sends immediately and schedules the next send.
		handler.removeCallbacks(repeatKey);
		repeatKey.run();
	}

	public void buttonUp() {
		handler.removeCallbacks(repeatKey);
		// Zero tells the bed the key was let go; it is sent even when nothing was repeating.
		sendSingleMessage(0);
	}

	private final Runnable repeatKey = new Runnable() {
		@Override
		public void run() {
			sendSingleMessage(continueKeyCode);
			// Reposts itself, so the loop ends only through removeCallbacks.
			handler.postDelayed(this, KEY_REPEAT_MS);
		}
	};

	public void setCurrentTime() {
		Calendar now = Calendar.getInstance();
		// Calendar numbers Sunday as 1, so subtracting one gives Sunday 0 through Saturday 6,
		// followed by hour, minute and second.
		write(new byte[]{FRAME_TIME, (byte) (now.get(Calendar.DAY_OF_WEEK) - 1),
				(byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)});
	}

	public void turnOnAlarm() {
		// Each App value is cut to its low byte, so only 0 to 255 survives unchanged.
		write(new byte[]{FRAME_ALARM, (byte) app.getAlarmHour(), (byte) app.getAlarmMin(),
				(byte) app.getAlarmType(), (byte) app.getRepeat()});
	}

	/** A jldp_03 bed reads an out-of-range time as off, other beds all zeros. */
	public void turnOffAlarm() {
		if (Constants.DEVICE_JLDP.equals(deviceType)) {
			write(new byte[]{FRAME_ALARM, 24, 60, 0, 0});
		} else {
			write(new byte[]{FRAME_ALARM, 0, 0, 0, 0});
		}
	}

	public void queryAlarm() {
		write(new byte[]{FRAME_QUERY_ALARM});
	}

	@Override
	public void onServiceFound(final String type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Set on the UI thread so pages that read deviceType after the broadcast see the
				// new value.
				deviceType = type;
				sendBroadcast(new Intent(ACTION_DEVICE_TYPE_CHANGE));
			}
		});
	}

	@Override
	public void onDataReceived(final byte[] data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Frames are recognised only by length and first byte; anything else, such as a
				// two-byte massage frame, is ignored. Masking keeps bytes above 127 positive, so a
				// raw -56 becomes 200.
				if (data.length == 5 && data[0] == FRAME_ALARM) {
					app.setAlarmHour(data[1] & 0xFF);
					app.setAlarmMin(data[2] & 0xFF);
					app.setAlarmType(data[3] & 0xFF);
					app.setRepeat(data[4] & 0xFF);
					sendBroadcast(new Intent(ALARM_ACTION));
				} else if (data.length == 3 && data[0] == FRAME_MASSAGE) {
					app.setMassageTimer(data[1] & 0xFF);
					app.setMassageIntensity(data[2] & 0xFF);
					sendBroadcast(new Intent(ACTION_MASSAGE));
				}
			}
		});
	}
}
