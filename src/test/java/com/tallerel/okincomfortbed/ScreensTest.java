/*
 * These tests drive the app's screens through Robolectric on top of BedTestBase's host, which
 * turns Bluetooth on and binds the link service. Each test builds an activity, clicks views, list
 * rows or menu items, then checks what reached App, the "innova_config" preferences, the started
 * intents, list adapters, toasts and dialogs.
 */
package com.tallerel.okincomfortbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tallerel.okincomfortbed.activity.AlarmRepeatActivity;
import com.tallerel.okincomfortbed.activity.AlarmWakeUpActivity;
import com.tallerel.okincomfortbed.activity.BluetoothSearchActivity;
import com.tallerel.okincomfortbed.activity.MainActivity;
import com.tallerel.okincomfortbed.activity.OptionsActivity;
import com.tallerel.okincomfortbed.activity.SelectViewActivity;
import com.tallerel.okincomfortbed.fragment.BedFourButtonFragment;
import com.tallerel.okincomfortbed.fragment.BedSixButtonThreeMotorFragment;
import com.tallerel.okincomfortbed.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import bed.BedStandIn;

public class ScreensTest extends BedTestBase {

    @Test
    public void choosingEachBedSavesItsLayoutAndOpensTheMainScreen() {
        SelectViewActivity select = Robolectric.buildActivity(SelectViewActivity.class).setup().get();
        int[] buttons = {R.id.btnBedding2, R.id.btnBedding3, R.id.btnBedding4};
        String[] views = {"bedding2", "bedding3", "bedding4"};
        // One choice screen serves all three buttons. getNextStartedActivity removes the intent it
        // returns, so each pass sees only the start its own click caused.
        for (int i = 0; i < buttons.length; i++) {
            select.findViewById(buttons[i]).performClick();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(select).getNextStartedActivity().getComponent().getClassName());
            assertEquals(views[i], config().getString("viewSelection", null));
            assertEquals(views[i], app.getViewSelection());
        }
    }

    @Test
    public void mainScreenShowsThePagesOfTheChosenBed() {
        MainActivity main = openMain(R.id.btnBedding4);
        assertEquals(5, ((ViewPager) main.findViewById(R.id.main_pager)).getAdapter().getCount());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof BedFourButtonFragment);

        // openMain builds a new choice screen and a new main screen, so the second check does not
        // read the pager of the first screen.
        main = openMain(R.id.btnBedding3);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.main_pager)).getAdapter().getCount());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof BedSixButtonThreeMotorFragment);
    }

    @Test
    public void optionSwitchesLandInAppAndConfig() {
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        // Each switch is clicked once from its starting state, and the next lines expect all four
        // to be on after it.
        for (int id : new int[]{R.id.switchFeedbackOn, R.id.switchActuator1On, R.id.switchActuator2On, R.id.switchInstallaitonOn}) {
            options.findViewById(id).performClick();
        }
        assertTrue(app.isFeedBack() && app.isActuator1On() && app.isActuator2On() && app.isInstallationOn());
        for (String key : new String[]{"isFeedBack", "isActuator1On", "isActuator2On", "isInstallationOn"}) {
            assertTrue(key, config().getBoolean(key, false));
        }
        options.findViewById(R.id.switchActuator2On).performClick();
        // The default of true makes this fail unless "isActuator2On" was actually written as
        // false, not just left unset.
        assertFalse(app.isActuator2On() || config().getBoolean("isActuator2On", true));
    }

    @Test
    public void repeatTapsToggleWeekdayBitsAndSetBit7() {
        ActivityController<AlarmRepeatActivity> controller = Robolectric.buildActivity(AlarmRepeatActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.alarm_repeat_list);
        // Day 5 is tapped twice, so its bit is set and then cleared again. performItemClick passes
        // the day as both position and id.
        for (int day : new int[]{1, 3, 5, 5}) {
            list.performItemClick(null, day, day);
        }
        // The repeat value is read only after pause, so the check depends on the screen saving it
        // by then.
        controller.pause();
        // Day d maps to bit d: day 1 gives 2 and day 3 gives 8; day 5's 32 is gone after its
        // second tap. With bit 7 this is 0x80 | 2 | 8 = 138.
        assertEquals(0x80 | 2 | 8, app.getRepeat());
        // Building fresh row views from the adapter shows whether each row's mark follows the
        // saved bits: Monday's is visible and Friday's, tapped twice, is not.
        View monday = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, monday.findViewById(R.id.alarm_setting_item_arrow).getVisibility());
        View friday = list.getAdapter().getView(5, null, list);
        assertEquals(View.INVISIBLE, friday.findViewById(R.id.alarm_setting_item_arrow).getVisibility());
    }

    @Test
    public void wakeUpRowsMapToTypes0231() {
        int[] types = {0, 2, 3, 1};
        for (int row = 0; row < types.length; row++) {
            // A new screen for each row keeps the rows from affecting each other. pause comes
            // before the check, as in the repeat test.
            ActivityController<AlarmWakeUpActivity> controller = Robolectric.buildActivity(AlarmWakeUpActivity.class).setup();
            ((ListView) controller.get().findViewById(R.id.alarm_wake_list)).performItemClick(null, row, row);
            controller.pause();
            assertEquals(types[row], app.getAlarmType());
        }
    }

    @Test
    public void deviceListShowsTheSavedNameBeforeTheReportedOneAndNodataWithoutAName() {
        // Granting the permissions before setup lets the search screen start scanning without
        // asking for them.
        shadowOf(app).grantPermissions(Utils.PERMISSIONS);
        BedStandIn named = new BedStandIn("Bed 1", "AA:BB:CC:DD:EE:01", false);
        BedStandIn unnamed = new BedStandIn(null, "AA:BB:CC:DD:EE:02", false);
        // The saved name is stored under the device address. It has to win over the name the
        // device reports, "Bed 1".
        config().edit().putString("AA:BB:CC:DD:EE:01", "Bedroom").commit();
        BluetoothSearchActivity search = Robolectric.buildActivity(BluetoothSearchActivity.class).setup().get();
        // advertise only answers scans that are already running, so it must come after setup. idle
        // then runs the list updates that were posted.
        named.advertise();
        unnamed.advertise();
        idle();
        ListView list = search.findViewById(R.id.devicefound);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bedroom", name(list, 0));
        assertEquals(app.getString(R.string.nodata), name(list, 1));
    }

    /**
     * Builds a new row view for the given position and returns the text of its name field.
     */
    private static String name(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.device_name)).getText().toString();
    }

    @Test
    public void onOffItemTurnsARunningAdapterOffAndARefusedPromptIsNotReopenedOnReturn() {
        ActivityController<BluetoothSearchActivity> screen = Robolectric.buildActivity(BluetoothSearchActivity.class).setup();
        BluetoothSearchActivity search = screen.get();
        // No permissions were granted here, so setup asks for them. That request is kept and later
        // compared by identity.
        ShadowActivity.PermissionsRequest asked = shadowOf(search).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // The result was a denial, so the resume must not ask again. The assertSame below proves
        // that no newer request replaced the first one.
        screen.pause().resume();
        assertSame(asked, shadowOf(search).getLastRequestedPermission());
        shadowOf(search).getNextStartedActivityForResult(); // the permission dialog

        shadowOf(app).grantPermissions(Utils.PERMISSIONS);
        // The host turned the adapter on, so this first menu tap turns it off and a dialog
        // appears.
        shadowOf(search).clickMenuItem(R.id.menu_bt_on_off);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With the adapter off, the same menu item asks the system to enable it. The request is
        // cancelled below, which shows a toast.
        shadowOf(search).clickMenuItem(R.id.menu_bt_on_off);
        Intent ask = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(search).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.please_activate_bt), ShadowToast.getTextOfLatestToast());
        // After the cancelled request, resuming must not start the enable request again. Only the
        // bluetooth_setting view asks a second time.
        screen.pause().resume();
        assertNull(shadowOf(search).getNextStartedActivityForResult());
        search.findViewById(R.id.bluetooth_setting).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(search).getNextStartedActivityForResult().intent.getAction());
    }
}
