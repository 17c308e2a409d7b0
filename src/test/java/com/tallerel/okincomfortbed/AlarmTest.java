/*
 * Robolectric tests that drive the alarm and massage UI and check the exact frames a BedStandIn
 * bed receives. pairedBed(true) gives a JLDP bed and pairedBed(false) a CB bed; bed.frames records
 * each write in order and bed.send delivers a notification to the app. Each step is followed by
 * idle() before its results are asserted. locked checks that the hour and minute wheels and the
 * repeat and type rows are disabled together, which is how the alarm page shows an active alarm.
 */
package com.tallerel.okincomfortbed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.tallerel.okincomfortbed.activity.AlarmRepeatActivity;
import com.tallerel.okincomfortbed.activity.AlarmWakeUpActivity;
import com.tallerel.okincomfortbed.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import bed.BedStandIn;

public class AlarmTest extends BedTestBase {

    private static MainActivity openAlarm(MainActivity main) {
        main.findViewById(R.id.main_alarm).performClick();
        idle();
        return main;
    }

    private static boolean locked(MainActivity main) {
        View hour = main.findViewById(R.id.alarm_picker_hour);
        View minute = main.findViewById(R.id.alarm_picker_minute);
        boolean wheels = !hour.isEnabled() && !minute.isEnabled()
                && main.findViewById(R.id.alarm_mask_picker).getVisibility() == View.VISIBLE;
        boolean rows = !main.findViewById(R.id.alarm_layout_repeat).isClickable()
                && !main.findViewById(R.id.alarm_layout_type).isClickable();
        // Fails the test if the wheels and rows disagree, so a half-locked page cannot pass.
        assertEquals(wheels, rows);
        return wheels;
    }

    /** Drags a wheel up by the given number of rows. */
    private static void drag(View wheel, int rows) {
        // Treats the wheel as five rows; max(1, ...) keeps a nonzero step when the view has no
        // measured height.
        float row = Math.max(1, wheel.getHeight() / 5f);
        // Presses three rows down and drags up by rows*row; with 40-pixel rows a 7-row drag goes
        // from y 120 to y -160.
        touch(wheel, MotionEvent.ACTION_DOWN, 10, 3 * row);
        touch(wheel, MotionEvent.ACTION_MOVE, 10, 3 * row - rows * row);
        touch(wheel, MotionEvent.ACTION_UP, 10, 3 * row - rows * row);
    }

    @Test
    public void cbSwitchOnSendsTimeAlarmAndQueryAndTheAnswerLocksTheAlarmUntilSwitchedOff() {
        BedStandIn bed = pairedBed(false);
        MainActivity main = openAlarm(openMain(R.id.btnBedding2));
        assertFalse(locked(main));
        drag(main.findViewById(R.id.alarm_picker_hour), 7);
        drag(main.findViewById(R.id.alarm_picker_minute), 30);
        bed.frames.clear();

        main.findViewById(R.id.alarm_btn_switch).performClick();
        idle();
        // Switching on writes three frames: time, alarm, query. The time bytes depend on the
        // clock, so frame 0 is checked only for its lead byte and length.
        assertEquals(3, bed.frames.size());
        assertEquals((byte) 0xA1, bed.frames.get(0)[0]);
        assertEquals(5, bed.frames.get(0).length);
        // Dragging 7 and 30 rows from the start gives 07:30, with type and repeat still 0.
        assertArrayEquals(new byte[]{(byte) 0xA2, 7, 30, 0, 0}, bed.frames.get(1));
        assertArrayEquals(new byte[]{(byte) 0xA3}, bed.frames.get(2));
        assertTrue(locked(main));

        main.findViewById(R.id.alarm_btn_switch).performClick();
        idle();
        // The off frame is at index 4, after one more frame at index 3; a CB bed gets all zeros.
        assertArrayEquals(new byte[]{(byte) 0xA2, 0, 0, 0, 0}, bed.frames.get(4));
        assertFalse(locked(main));

        main.onBackPressed();
        idle();
        // Back pops the alarm fragment, since MainActivity added it to the back stack.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.main_alarm_container));
    }

    @Test
    public void jldpSwitchOffSendsTheOutOfRangeTimeAndTheAnswerWithHour24ReadsAsOff() {
        BedStandIn bed = pairedBed(true);
        MainActivity main = openAlarm(openMain(R.id.btnBedding2));
        // An alarm frame from the bed locks the page on its own, with no switch press.
        bed.send(new byte[]{(byte) 0xA2, 6, 45, 0, 0});
        idle();
        assertTrue(locked(main));
        bed.frames.clear();
        main.findViewById(R.id.alarm_btn_switch).performClick();
        idle();
        // The JLDP off frame carries hour 24 and minute 60, and App's alarm hour then reads 24
        // while the page shows unlocked.
        assertArrayEquals(new byte[]{(byte) 0xA2, 24, 60, 0, 0}, bed.frames.get(0));
        assertEquals(24, app.getAlarmHour());
        assertFalse(locked(main));
    }

    @Test
    public void massageStateMarksItsTimerImageAndOtherFramesAreIgnored() {
        BedStandIn bed = pairedBed(false);
        MainActivity main = openMain(R.id.btnBedding2);
        showPage(main, 2);
        bed.send(new byte[]{(byte) 0xA4, 2});
        bed.send(new byte[]{(byte) 0x55, 1, 2});
        idle();
        // A two-byte 0xA4 frame and a frame with an unknown lead byte both fail onDataReceived's
        // checks, so the timer stays 0.
        assertEquals(0, app.getMassageTimer());

        bed.send(new byte[]{(byte) 0xA4, 2, 5});
        idle();
        // Timer value 2 marks the 20-minute image and leaves the 10-minute one plain; intensity 5
        // shows as progress 50.
        assertEquals(R.drawable.btn20minb, drawableOf(main, R.id.img20min));
        assertEquals(R.drawable.btn10min, drawableOf(main, R.id.img10min));
        assertEquals(50, ((SeekBar) main.findViewById(R.id.intensitySeekBar)).getProgress());
    }

    private static int drawableOf(MainActivity main, int id) {
        // Compares resource ids, taken from Robolectric's record of which resource each drawable
        // was created from.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void repeatDaysAndWakeUpTypeGoOutWithTheNextSwitchOn() {
        BedStandIn bed = pairedBed(false);
        MainActivity main = openAlarm(openMain(R.id.btnBedding2));

        main.findViewById(R.id.alarm_layout_repeat).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built from the intent main actually started, so whatever that intent carries reaches the
        // repeat screen.
        ActivityController<AlarmRepeatActivity> repeat = Robolectric.buildActivity(AlarmRepeatActivity.class, intent).setup();
        ListView days = repeat.get().findViewById(R.id.alarm_repeat_list);
        days.performItemClick(null, 1, 1);
        // Rows 1 and 5 are picked; they show up below as bits 2 and 32 of the repeat byte.
        days.performItemClick(null, 5, 5);
        repeat.pause();

        main.findViewById(R.id.alarm_layout_type).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        ActivityController<AlarmWakeUpActivity> type = Robolectric.buildActivity(AlarmWakeUpActivity.class, intent).setup();
        ((ListView) type.get().findViewById(R.id.alarm_wake_list)).performItemClick(null, 3, 3);
        type.pause();

        bed.frames.clear();
        main.findViewById(R.id.alarm_btn_switch).performClick();
        // Index 1 is the alarm frame, after the time frame; hour and minute stay 0 since no wheel
        // moved, and the repeat byte is 0x80 plus 2 plus 32, which is 0xA2.
        assertArrayEquals(new byte[]{(byte) 0xA2, 0, 0, 1, (byte) (0x80 | 2 | 32)}, bed.frames.get(1));
    }
}
