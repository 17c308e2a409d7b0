/*
 * Scans for Bluetooth LE devices and lets the user pick one to remember as the bed to connect to.
 * handleBtRefresh is the entry point: checkPermission checks runtime permissions and, on API 23
 * and above, location services, then checks that Bluetooth is on. Each failed check opens a prompt
 * and returns false. Once every check passes, scanLeDevice(true) runs a legacy LE scan for
 * SCAN_PERIOD, and its callback adds each new device to arraySource, which BAdapter displays.
 * onResume retries the refresh each time the screen returns, and the refused flag skips one retry
 * after a denial. Tapping a device saves it in SharedPreferences, calls disconnectBluetooth on
 * MainActivity's instance, stops the scan and finishes.
 */
package com.tallerel.okincomfortbed.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import com.tallerel.okincomfortbed.R;
import com.tallerel.okincomfortbed.adapter.BAdapter;
import com.tallerel.okincomfortbed.util.Constants;
import com.tallerel.okincomfortbed.util.CustomToast;
import com.tallerel.okincomfortbed.util.Utils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * Activity for handling bluetooth connection.
 */
public class BluetoothSearchActivity extends Activity implements AdapterView.OnItemClickListener {

    private BAdapter bleAdapter = null;
    /**
     * List behind BAdapter. The scan callback hops to the UI thread before changing it, because
     * the adapter must be notified there.
     */
    private ArrayList<BluetoothDevice> arraySource = null;
    private static final String TAG = BluetoothSearchActivity.class.getSimpleName();
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * In milliseconds; used as the postDelayed delay.
     */
    private static final long SCAN_PERIOD = 5000; //Stop scanning after 5 seconds.

    private ListView listdevicefound;
    private Button BtConnect;
    private Button BtReload;
    private BluetoothAdapter mBA;

    private ImageButton backBtn;
    private ImageButton refreshBtn;
    private Handler mHandler;
    /**
     * True from startLeScan until the scan stops. It decides whether the refresh menu item is
     * shown and whether onPause and onItemClick must stop the scan.
     */
    protected boolean btSearching = false;
    /**
     * Set when the user refuses to enable Bluetooth or denies a permission. The next onResume
     * reads it and clears it.
     */
    protected boolean refused = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetoothsearch);
        backBtn=findViewById(R.id.bluetooth_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshBtn=findViewById(R.id.bluetooth_setting);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBtRefresh();
            }
        });

        // Created on the main thread, so the delayed stop in scanLeDevice runs there and may touch
        // views.
        mHandler = new Handler();
        setProgressBarIndeterminateVisibility(false);

        BluetoothManager mgr = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // handleBtRefresh and handleBtOnOff return early if this adapter is null.
        mBA = mgr.getAdapter();

        listdevicefound = findViewById(R.id.devicefound);
        listdevicefound.setOnItemClickListener(this);
        arraySource = new ArrayList<BluetoothDevice>();
        bleAdapter = new BAdapter(this, arraySource);
        listdevicefound.setAdapter(bleAdapter);
    }


    // scan device
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // onLeScan can arrive off the UI thread. The contains check drops repeated
                    // advertisements from the same device, since BluetoothDevice equality compares
                    // addresses.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!arraySource.contains(device)) {
                                arraySource.add(device);
                            }
                            bleAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };

    private void scanLeDevice(final boolean enable) {

        /* check whether BT is enabled */
        if (!mBA.isEnabled()) {
            return;
        }

        if (enable) {
            refreshBtn.setVisibility(View.INVISIBLE);
            // Ends the scan after SCAN_PERIOD (5000 ms) and shows the refresh button again. Each
            // start posts its own stop, and that stop is not removed when the scan ends earlier.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btSearching=false;
                    mBA.stopLeScan(mLeScanCallback);
                    refreshBtn.setVisibility(View.VISIBLE);
                    invalidateOptionsMenu();
                }
            }, SCAN_PERIOD);

            setProgress(Window.PROGRESS_END);
            setProgressBarIndeterminateVisibility(true);
            btSearching=true;
            mBA.startLeScan(mLeScanCallback);
        } else {
            btSearching=false;
            mBA.stopLeScan(mLeScanCallback);
        }
        // Rebuilds the menu, so onCreateOptionsMenu shows or hides the refresh item according to
        // the new btSearching value.
        invalidateOptionsMenu();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after the enable-Bluetooth, permission
        // and location settings prompts, so a scan starts once all checks pass. The return right
        // after a refused prompt asks nothing again; the refresh button still does.
        if (refused) {
            refused = false;
        } else {
            handleBtRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Emptying the list here means the screen fills again from a fresh scan when onResume
        // refreshes.
        arraySource.clear();
        bleAdapter.notifyDataSetChanged();
        if (btSearching) {
            scanLeDevice(false);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // This runs before onResume, so a refusal sets refused in time for that onResume to skip
        // rescanning. After RESULT_OK, that onResume starts the scan.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_CANCELED) {
                CustomToast.showToast(getBaseContext(), R.string.please_activate_bt, 1000);
                refused = true;
                Log.d(TAG, "拒绝打开蓝牙");
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "打开蓝牙");
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 2333 is the request code that requestPermission uses.
        if (requestCode == 2333) {
            // Each denied permission sets refused and opens its own dialog, so two denials show
            // two stacked dialogs.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.common_tip));
                    builder.setMessage(getString(R.string.common_permission_tip));
                    builder.setNegativeButton(
                            getString(R.string.common_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.show();
                }
            }
        }
    }

    /**
     * pop up user to enable the system location service
     * the code exec only when the Android SDK_INT is 23 or above
     */
    public void requestLocation(){

        // OK only closes the dialog. Settings opens the system location settings, and the onResume
        // on return runs the checks again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.common_tip));
        builder.setMessage(getString(R.string.common_location_tip));
        builder.setNegativeButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(getString(R.string.common_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                locationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(locationIntent);
            }
        });
        builder.show();
    }


    /**user tap on one of the listview item to connect*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes arraySource directly, because BAdapter was built on this same list.
        BluetoothDevice cur = arraySource.get(position);
        if (cur == null) return;

        SharedPreferences sharedPreferences =
                getSharedPreferences(Constants.CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The address goes under a fixed key as the last connection. The address is also used as a
        // key holding the device name.
        editor.putString(Constants.LAST_CONNECTED_ADDRESS, cur.getAddress());

        //disconnect from the current connection if exists
        MainActivity.getInstance().disconnectBluetooth();

        // The name is written only when none is stored yet for this address, so the first saved
        // name is kept.
        if (StringUtils.isEmpty(sharedPreferences.getString(cur.getAddress(), ""))) {
            editor.putString(cur.getAddress(), cur.getName());
        }
        // commit writes synchronously, so both values are stored before finish returns to the
        // previous screen.
        editor.commit();

        // Stops the scan here because onPause only stops it when btSearching is still true, and
        // this clears it first.
        if (btSearching) {
            mBA.stopLeScan(mLeScanCallback);
            btSearching = false;
        }

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Bluetooth on/off, refresh, and the home arrow (which acts as back) are handled here;
        // other items go to the superclass.
        if (id == R.id.menu_bt_on_off) {
            handleBtOnOff();
            return true;
        }
        if (id == R.id.menu_bt_refresh) {
            handleBtRefresh();
            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_bt_refresh);
        // Hides refresh while a scan runs; scanLeDevice calls invalidateOptionsMenu so this reruns
        // when the state changes.
        menuItem.setVisible(!btSearching);
        if (!btSearching) {
            setProgressBarIndeterminateVisibility(false);
        }
        return ret;
    }

    public void onClick(View v) {
        if (v == BtConnect) {
            handleBtOnOff();
        }
        if (v == BtReload) {
            handleBtRefresh();
        }
    }

    private boolean checkPermission() {
        //如果系统版本不低于 API 23，检查权限问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限问题
            if (Utils.lacksPermissions(this, Utils.PERMISSIONS)) {
                requestPermission(Utils.PERMISSIONS);
                return false;
            }

            //检查地理位置服务是否开启
            try {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Either the GPS provider or the network provider being enabled is enough.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    requestLocation();
                    return false;
                }
            } catch (Exception e) {
                // Any exception while checking location counts as a failed check, and no prompt is
                // shown.
                return false;
            }
        }

        if (!mBA.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return false;
        }

        return true;
    }


    /**
     * 动态请求权限*/
    public void requestPermission(String[] per){
        // The result arrives in onRequestPermissionsResult under the same code, 2333.
        ActivityCompat.requestPermissions(this,per,2333);
    }

    protected void handleBtOnOff() {

        if (mBA == null) {
            return;
        }

        // Acts as a toggle. When Bluetooth is off it asks the user to enable it; when on, it
        // clears the list, shows a notice and turns the adapter off.
        if (!mBA.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            arraySource.clear();
            bleAdapter.notifyDataSetChanged();
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.bt_going_off)
                    .setNeutralButton(android.R.string.ok, null);
            dialog.show();

            mBA.disable();
        }
    }

    protected void handleBtRefresh() {

        if (mBA == null) {
            return;
        }

        // Scanning starts only after every check passes; otherwise the prompt that was opened
        // leads back through onResume.
        if(checkPermission()){
            scanLeDevice(true);
        }

    }

}
