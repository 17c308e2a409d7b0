package com.tallerel.okincomfortbed;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.tallerel.okincomfortbed.activity.MainActivity;
import com.tallerel.okincomfortbed.activity.SelectViewActivity;
import com.tallerel.okincomfortbed.service.BluetoothLeService;
import com.tallerel.okincomfortbed.util.App;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import bed.BedStandIn;

/**
 * Plays the host: Bluetooth on, and the link service bound as Android would bind it. Helpers open
 * the app from its launcher and drive its views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class BedTestBase {
    protected App app;
    /** The main screen openMain started, for tests that move it through its lifecycle. */
    protected ActivityController<MainActivity> mainController;

    @Before
    public void host() {
        app = (App) RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
    }

    protected SharedPreferences config() {
        return app.getSharedPreferences("innova_config", 0);
    }

    /** A bed the app connected to in an earlier session. */
    protected BedStandIn pairedBed(boolean jldp) {
        BedStandIn bed = new BedStandIn("Bed", "00:11:22:33:44:55", jldp);
        config().edit().putString("last_connected_address", bed.device.getAddress()).commit();
        return bed;
    }

    /** Taps a bed on the launcher's choice screen and starts the main screen it asks for. */
    protected MainActivity openMain(int beddingButton) {
        SelectViewActivity select = Robolectric.buildActivity(SelectViewActivity.class).setup().get();
        select.findViewById(beddingButton).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        idle();
        return mainController.get();
    }

    protected static void showPage(MainActivity main, int page) {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(page, false);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    /** The key codes among the frames the bed received. */
    protected static List<Long> keyCodes(BedStandIn bed) {
        List<Long> codes = new ArrayList<>();
        for (byte[] f : bed.frames) {
            if (f.length == 4) {
                codes.add((f[0] & 0xFFL) << 24 | (f[1] & 0xFF) << 16 | (f[2] & 0xFF) << 8 | (f[3] & 0xFF));
            }
        }
        return codes;
    }
}
