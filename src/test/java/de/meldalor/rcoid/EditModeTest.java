/*
 * Robolectric tests for the main activity's edit features: the edit menu and the mode bar, macro
 * pauses, rotation-point picking, choosing the background colour, and the helpers behind them.
 * Each test builds a fresh activity, which starts the IR thread, and stops that thread afterwards
 * by setting its end flag. The checks read real pixels from drawn views, send touch events
 * straight to views, and click menu items through the activity shadow.
 */
package de.meldalor.rcoid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Native graphics mode makes drawing onto a Bitmap produce real pixels, which the grid, marker and
 * gradient checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditModeTest {

    private MainActivity activity;
    private myApplication app;
    private RasterLayout panel;

    @Before
    public void start() {
        // setup takes the activity through its full start, so onCreate runs, loads the device
        // files and starts the IR thread.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = activity.myApp;
        panel = activity.getCurrentTastenfeld();
    }

    @After
    public void end() {
        // Without this the IR thread started by onCreate would keep running after the test.
        activity.irdaServiceThreat.comeToEnd = true;
    }

    private Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether a pixel shows the colour: a thin line covers its pixels only in part */
    private static boolean shows(Bitmap bitmap, int x, int y, int color) {
        int pixel = bitmap.getPixel(x, y);
        // Matches when the pixel is mostly opaque and each of red, green and blue is within 7 of
        // the target, allowing for the blending at a thin line's edges.
        return Color.alpha(pixel) > 128 && Math.abs(Color.red(pixel) - Color.red(color)) < 8
                && Math.abs(Color.green(pixel) - Color.green(color)) < 8 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 8;
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent; the listeners under test react to it alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void editModeBarModesRotationPointAndBackgroundColour() {
        int raster = activity.getColor(R.color.raster);
        int gridX = panel.getRasterXOffset();
        // In normal mode no grid line is drawn at the grid's x offset; in edit mode both a
        // vertical line and the horizontal line one spacing below the y offset appear.
        assertFalse(shows(draw(panel), gridX, 5, raster));
        menu(R.id.menu_edit);
        assertEquals(myApplication.MODE_EDIT, app.getMode());
        assertTrue(shows(draw(panel), gridX, 5, raster));
        assertTrue(shows(draw(panel), 5, panel.getRasterYOffset() + panel.getRasterY(), raster));

        View bar = activity.findViewById(R.id.Layout_CloseMode);
        TextView label = activity.findViewById(R.id.textView_CurrentMode);
        View pause = activity.findViewById(R.id.button_05Pause);
        View close = activity.findViewById(R.id.imageButton_CloseMode);
        // Each row holds the menu id, the mode it must set and the string the bar label must show.
        int[][] barModes = {
                {R.id.menu_del_element, myApplication.MODE_DEL, R.string.action_del_element},
                {R.id.menu_bring_to_front, myApplication.MODE_BRING_TO_FRONT, R.string.bring_to_front},
                {R.id.menu_bring_in_back, myApplication.MODE_BRING_IN_BACK, R.string.bring_in_back},
                {R.id.menu_record_makro, myApplication.MODE_RECORD_MAKRO, R.string.RecordingMakro}};
        for (int[] mode : barModes) {
            menu(mode[0]);
            assertEquals(mode[1], app.getMode());
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(activity.getString(mode[2]), label.getText().toString());
            boolean makro = mode[1] == myApplication.MODE_RECORD_MAKRO;
            // Only macro recording shows the pause button on the bar.
            assertEquals(makro ? View.VISIBLE : View.GONE, pause.getVisibility());
            if (makro) {
                pause.performClick();
                pause.performClick();
                // Each pause click adds -1, a half-second pause, to the macro made fresh by the
                // menu item.
                assertEquals(Arrays.asList(-1, -1), activity.rcGrafikRecordingMakro.MakroList);
            }
            close.performClick();
            // Closing the bar always returns to edit mode, not normal.
            assertEquals(myApplication.MODE_EDIT, app.getMode());
            assertEquals(View.GONE, bar.getVisibility());
        }

        menu(R.id.menu_pick_rotation_point);
        // Picking the rotation point does not use the bar.
        assertEquals(View.GONE, bar.getVisibility());
        touch(panel, 100, 120);
        assertEquals(100, app.rot_X);
        assertEquals(120, app.rot_Y);
        Bitmap marked = draw(panel);
        // The marker is drawn in orange at the touched point, and the grid is not drawn in this
        // mode.
        assertTrue(shows(marked, 100, 120, activity.getColor(R.color.orange)));
        assertFalse(shows(marked, gridX, 5, raster));

        menu(R.id.menu_background_color);
        // Runs the queued main-thread work so the picker dialog is shown and its views exist.
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        View square = picker.findViewById(R.id.colorView1);
        View hue = picker.findViewById(R.id.hueView1);
        // both take their size on the first draw; a device draws each view on a canvas of its own size
        draw(square);
        draw(hue);
        // The test expects these touches on the colour square and the hue strip, with the alpha
        // bar at 55, to give pure green with alpha 200.
        touch(square, square.getWidth(), 0);
        touch(hue, hue.getWidth() / 3f, 5);
        ((SeekBar) picker.findViewById(R.id.seekBar1)).setProgress(55);
        picker.findViewById(R.id.btn_new_color).performClick();
        ShadowLooper.idleMainLooper();

        int green = Color.argb(200, 0, 255, 0);
        // Confirming the colour closes the picker.
        assertFalse(picker.isShowing());
        assertEquals(green, panel.getBackgroundcolor());
        // The background is a gradient from the same green fully transparent to the chosen colour,
        // so the bottom row of the panel is strongly green.
        assertArrayEquals(new int[]{0x0000ff00, green}, ((GradientDrawable) panel.getBackground()).getColors());
        int bottom = draw(panel).getPixel(panel.getWidth() / 2, panel.getHeight() - 1);
        assertTrue(Integer.toHexString(bottom), Color.alpha(bottom) > 150 && Color.green(bottom) > 200 && Color.red(bottom) < 50);
        assertEquals(green, app.lastChoosenColor);
        // The list of used colours gets the opaque form of the chosen colour, not the alpha-200
        // value.
        assertEquals(Arrays.asList(0xff00ff00), app.ColorArray);
    }

    @Test
    public void registerColorKeepsEachOpaqueColourOnce() {
        app.registerColor(0x00123456);
        app.registerColor(Color.WHITE);
        app.registerColor(Color.BLACK);
        app.registerColor(0x80000000);
        app.registerColor(0x80123456);
        app.registerColor(0xff123456);
        app.registerColor(0xff654321);
        // Of seven calls only two entries remain, in the order first seen: the test expects
        // transparent, white and black to be skipped and a semi-transparent colour to count as its
        // opaque form, so 0xff123456 is not added twice.
        assertEquals(Arrays.asList(0xff123456, 0xff654321), app.ColorArray);
    }

    @Test
    public void rasterSettersRefuseSmallSpacingsAndWrapOffsets() {
        // Spacings below 10 are refused, while 10 and 50 are accepted and read back.
        assertFalse(panel.setRasterX(9));
        assertFalse(panel.setRasterY(9));
        assertTrue(panel.setRasterX(10));
        assertTrue(panel.setRasterY(50));
        assertEquals(10, panel.getRasterX());
        assertEquals(50, panel.getRasterY());

        // A negative offset is wrapped by the spacing: -25 with spacing 10 is expected back as 5,
        // and -20 with spacing 50 as 30. The zero cases pin the exact value for each axis.
        panel.setRasterXOffset(-25);
        assertEquals(5, panel.getRasterXOffset());
        panel.setRasterXOffset(0);
        assertEquals(10, panel.getRasterXOffset());
        panel.setRasterYOffset(-20);
        assertEquals(30, panel.getRasterYOffset());
        panel.setRasterYOffset(0);
        assertEquals(0, panel.getRasterYOffset());
    }

    @Test
    public void seekBarStepsAreTenthsOfTheRawRange() {
        MySeekBar seekBar = new MySeekBar(activity);
        seekBar.setMax2(5);
        // The seek bar works on a raw range ten times the logical one, so a logical maximum of 5
        // gives a raw maximum of 50.
        assertEquals(50, seekBar.getMax());
        seekBar.setProgress2(3);
        assertEquals(30, seekBar.getProgress());
        seekBar.setProgress(34);
        // Raw progress is rounded to the nearest tenth with halves going up: 34 gives 3 and 35
        // gives 4.
        assertEquals(3, seekBar.getProgress2());
        seekBar.setProgress(35);
        assertEquals(4, seekBar.getProgress2());
    }
}
