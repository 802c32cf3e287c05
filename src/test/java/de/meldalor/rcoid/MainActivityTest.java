/*
 * Starts MainActivity fully and checks that the key panel is laid out and shown, that the app
 * object holds the activity and a positive resolution divisor, that close mode is hidden and that
 * the IR thread runs.
 */
package de.meldalor.rcoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsKeyPanelAndRunsIrThread() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        RasterLayout panel = activity.getCurrentTastenfeld();
        assertNotNull(panel);
        assertSame(panel, activity.findViewById(R.id.tastenfeld));
        assertTrue(panel.isShown());
        assertTrue(panel.getWidth() > 0);
        assertSame(activity, activity.myApp.Context);
        assertTrue(activity.myApp.ResolutionDivisor > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.Layout_CloseMode).getVisibility());
        assertTrue(activity.irdaServiceThreat.isAlive());

        // Tearing the activity down through pause, stop and destroy is what sets comeToEnd on the
        // IR thread.
        controller.pause().stop().destroy();
        assertTrue(activity.irdaServiceThreat.comeToEnd);
    }
}
