/*
 * Robolectric tests of the control pages against BedStandIn beds: held-key repetition and release,
 * memory buttons on both bed types, picking a bed on the search screen, switching bed types, the
 * light, the disconnect broadcast, vibration feedback and restored options. keyCodes(bed) is
 * compared with lists of the codes MainActivity sends as four-byte frames. idleFor moves the main
 * looper's clock forward, so repeats and delayed tasks run without real waiting.
 */
package com.tallerel.okincomfortbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.tallerel.okincomfortbed.activity.BluetoothSearchActivity;
import com.tallerel.okincomfortbed.activity.MainActivity;
import com.tallerel.okincomfortbed.activity.OptionsActivity;
import com.tallerel.okincomfortbed.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import bed.BedStandIn;

public class BedLinkTest extends BedTestBase {

    private static void idleFor(long ms) {
        // Runs every main-looper task due within the span on Robolectric's clock instead of
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void holdingAMotorButtonRepeatsItsCodeUntilReleaseOrDragOffThenStops() {
        BedStandIn bed = pairedBed(false);
        MainActivity main = openMain(R.id.btnBedding2);
        View backUp = main.findViewById(R.id.bedBackUp);
        touch(backUp, MotionEvent.ACTION_DOWN, 1, 1);
        idleFor(250);
        touch(backUp, MotionEvent.ACTION_UP, 1, 1);
        // Down sends 1 at 0 ms and repeats at 100 and 200; 250 ms ends before the 300 ms repeat,
        // and release adds 0.
        assertEquals(Arrays.asList(1L, 1L, 1L, 0L), keyCodes(bed));

        bed.frames.clear();
        View footUp = main.findViewById(R.id.bedFootUp);
        touch(footUp, MotionEvent.ACTION_DOWN, 1, 1);
        touch(footUp, MotionEvent.ACTION_MOVE, -5, -5);
        idleFor(300);
        // Moving off the button to (-5, -5) ends the hold: one code 4, then 0, with no repeats
        // during the next 300 ms.
        assertEquals(Arrays.asList(4L, 0L), keyCodes(bed));
    }

    /** Waits for the memory page to enable its buttons again, which a background thread schedules. */
    private static void settle(View button) throws InterruptedException {
        // A real sleep gives the background thread time to post; idleFor then runs what it posted.
        // Stops after 100 rounds.
        for (int i = 0; i < 100 && !button.isEnabled(); i++) {
            Thread.sleep(10);
            idleFor(300);
        }
    }

    @Test
    public void jldpMemoryTapRecallsSecondTapStopsLongPressSaves() throws InterruptedException {
        BedStandIn bed = pairedBed(true);
        MainActivity main = openMain(R.id.btnBedding2);
        showPage(main, 1);
        View memoryA = main.findViewById(R.id.bedMemoryA);
        tap(memoryA);
        settle(memoryA);
        tap(memoryA);
        // The first tap sends the recall code and the second tap sends 0 to stop.
        assertEquals(Arrays.asList(0x01000008L, 0L), keyCodes(bed));

        bed.frames.clear();
        idleFor(500);
        touch(memoryA, MotionEvent.ACTION_DOWN, 1, 1);
        idleFor(1000);
        touch(memoryA, MotionEvent.ACTION_UP, 1, 1);
        // A 1000 ms hold sends one save code with no release 0, and the saved toast appears.
        assertEquals(Arrays.asList(0x20000008L), keyCodes(bed));
        assertEquals(app.getString(R.string.sav_memory_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cbMemoryHeldFiveSecondsConfirmsTheSaveWhileStillHeld() throws InterruptedException {
        pairedBed(false);
        MainActivity main = openMain(R.id.btnBedding2);
        showPage(main, 1);
        View memoryA = main.findViewById(R.id.bedMemoryA);
        touch(memoryA, MotionEvent.ACTION_DOWN, 1, 1);
        idleFor(1000);
        touch(memoryA, MotionEvent.ACTION_UP, 1, 1);
        idleFor(5000);
        // One second is too short for a CB save: no toast, even five seconds later.
        assertEquals(0, ShadowToast.shownToastCount());

        settle(memoryA);
        touch(memoryA, MotionEvent.ACTION_DOWN, 1, 1);
        idleFor(5300);
        // The toast appears while the button is still down, before the release below.
        assertEquals(app.getString(R.string.sav_memory_success), ShadowToast.getTextOfLatestToast());
        touch(memoryA, MotionEvent.ACTION_UP, 1, 1);
    }

    @Test
    public void bedPickedOnTheSearchScreenIsSavedAndConnectedOnReturn() {
        shadowOf(app).grantPermissions(Utils.PERMISSIONS);
        MainActivity main = openMain(R.id.btnBedding2);
        assertFalse(main.ismConnected());
        BedStandIn bed = new BedStandIn("Guest bed", "AA:BB:CC:DD:EE:01", true);

        main.findViewById(R.id.main_search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Main is stopped as it would be behind the search screen, so restart and resume run
        // onResume's autoconnect.
        mainController.pause().stop();
        BluetoothSearchActivity search = Robolectric.buildActivity(BluetoothSearchActivity.class, next).setup().get();
        bed.advertise();
        idle();
        ListView list = search.findViewById(R.id.devicefound);
        // The row view comes from the adapter because no layout pass has run.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(search.isFinishing());
        assertEquals("AA:BB:CC:DD:EE:01", config().getString("last_connected_address", null));
        // Picking stores the address as the last connected one and the bed's name keyed by that
        // address.
        assertEquals("Guest bed", config().getString("AA:BB:CC:DD:EE:01", null));

        mainController.restart().resume();
        idle();
        assertTrue(main.ismConnected() && main.isInit());
        // Resuming connected to the saved address; the bed was built with true and reports the
        // JLDP type.
        assertEquals("jldp_03", main.deviceType);
    }

    @Test
    public void bedTypeFollowsTheServiceAndPicksTheMassagePanelWhoseCancelledHoldStops() {
        MainActivity main = openMain(R.id.btnBedding2);
        showPage(main, 2);
        pairedBed(true);
        // The bed is paired after main opens, so the link comes only from this explicit call.
        main.autoConnectedBluetooth();
        idle();
        assertEquals("jldp_03", main.deviceType);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout3).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutcbtimer).getVisibility());

        main.disconnectBluetooth();
        BedStandIn cb = new BedStandIn("CB bed", "AA:BB:CC:DD:EE:02", false);
        // Writing the address directly makes the next autoConnectedBluetooth choose the CB bed.
        config().edit().putString("last_connected_address", cb.device.getAddress()).commit();
        main.autoConnectedBluetooth();
        idle();
        assertEquals("device_cb", main.deviceType);
        assertEquals(View.GONE, main.findViewById(R.id.linearLayout3).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutcbtimer).getVisibility());

        cb.frames.clear();
        View head = main.findViewById(R.id.bedHead);
        touch(head, MotionEvent.ACTION_DOWN, 1, 1);
        touch(head, MotionEvent.ACTION_CANCEL, 1, 1);
        idleFor(300);
        // CANCEL ends the repeat like UP: 2048 once, then 0.
        assertEquals(Arrays.asList(2048L, 0L), keyCodes(cb));
    }

    @Test
    public void jldpLightTurnsOnThenOff() {
        BedStandIn bed = pairedBed(true);
        MainActivity main = openMain(R.id.btnBedding2);
        showPage(main, 3);
        tap(main.findViewById(R.id.bedLight));
        tap(main.findViewById(R.id.bedLight));
        // Two taps toggle the light, each sending its own code.
        assertEquals(Arrays.asList(0x31000001L, 0x31000000L), keyCodes(bed));
    }

    @Test
    public void disconnectBroadcastDropsTheLinkAndNothingIsWrittenUntilAPressReconnects() {
        BedStandIn bed = pairedBed(false);
        MainActivity main = openMain(R.id.btnBedding2);
        assertTrue(main.isInit());
        app.sendBroadcast(new Intent(OptionsActivity.ACTION_DISCONNECT));
        idle();
        // close clears both flags.
        assertFalse(main.ismConnected() || main.isInit());

        View backUp = main.findViewById(R.id.bedBackUp);
        touch(backUp, MotionEvent.ACTION_UP, 1, 1);
        touch(backUp, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(bed.frames.isEmpty());
        // The press writes nothing because the service drops frames before init, but it starts a
        // reconnect, seen through isDiscovering.
        assertTrue(main.getmBluetoothLeService().isDiscovering);
        idle();
        // Once idle lets the connection finish, init is set again.
        assertTrue(main.isInit());
    }

    @Test
    public void aPressVibratesOnlyWithFeedbackOn() {
        pairedBed(false);
        MainActivity main = openMain(R.id.btnBedding2);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        touch(main.findViewById(R.id.bedBackUp), MotionEvent.ACTION_DOWN, 1, 1);
        // Feedback defaults to off, so a press does not vibrate.
        assertFalse(shadowOf(vibrator).isVibrating());
        touch(main.findViewById(R.id.bedBackUp), MotionEvent.ACTION_UP, 1, 1);

        // The switch is flipped on a separate options screen; main reads it on its next press.
        Robolectric.buildActivity(OptionsActivity.class).setup().get().findViewById(R.id.switchFeedbackOn).performClick();
        touch(main.findViewById(R.id.bedBackUp), MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void optionsSavedBeforeARestartAreBackInAppAndOnTheOptionsScreen() {
        OptionsActivity before = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        before.findViewById(R.id.switchFeedbackOn).performClick();
        before.findViewById(R.id.switchInstallaitonOn).performClick();
        // a new process starts with App's defaults
        app.setFeedBack(false);
        app.setInstallationOn(false);

        openMain(R.id.btnBedding2);
        assertTrue(app.isFeedBack() && app.isInstallationOn());
        // Options never switched on stay off after the reload.
        assertFalse(app.isActuator1On() || app.isActuator2On());
        OptionsActivity after = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        assertTrue(((Switch) after.findViewById(R.id.switchFeedbackOn)).isChecked());
        assertTrue(((Switch) after.findViewById(R.id.switchInstallaitonOn)).isChecked());
        assertFalse(((Switch) after.findViewById(R.id.switchActuator1On)).isChecked());
    }
}
