package com.tallerel.okincomfortbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.tallerel.okincomfortbed.activity.MainActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import bed.BedStandIn;

public class BedLinkTest extends BedTestBase {

    @Test
    public void holdingAMotorButtonRepeatsItsCodeUntilReleaseThenStops() {
        BedStandIn bed = pairedBed(false);
        MainActivity main = openMain(R.id.btnBedding2);
        assertTrue(main.isInit());
        View backUp = main.findViewById(R.id.bedBackUp);

        touch(backUp, MotionEvent.ACTION_DOWN, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        touch(backUp, MotionEvent.ACTION_UP, 1, 1);
        List<Long> codes = keyCodes(bed);
        assertEquals(Arrays.asList(1L, 1L, 1L, 0L), codes);
    }
}
