/*
 * Holds the app-wide state that screens and views share through public fields: key, orientation,
 * mode and RC6 start-block constants, LIRC, RC5 and RC6 code parameters, scale and rotation
 * values, click counters and a colour list. The current mode is private and changes only through
 * setMode. When a MainActivity is attached as Context, setMode updates that activity's mode bar
 * and wires its close and pause buttons. It then stores the mode and invalidates the current key
 * field view so its draw can show the grid or rotation marker. registerColor builds the palette
 * offered when picking a colour. logD routes debug output through one switch.
 */
package de.meldalor.rcoid;

import android.app.Application;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.ArrayList;

public class myApplication extends Application {

	public static final int KEY_POWER = 0;
	public static final int KEY_MENU = 1;
	public static final int KEY_BACK = 2;
	public static final int KEY_HOME = 3;
	public static final int KEY_VOL_UP = 4;
	public static final int KEY_VOL_DOWN = 5;

	public static final int PORTRAIT = 0;
	public static final int LANDSCAPE = 1;
	public static final int PORTRAIT_REVERSE = 2;

	public static final int MODE_NORMAL = 1;
	public static final int MODE_EDIT = 2;
	public static final int MODE_DEL = 3;
	public static final int MODE_COPY = 4;
	public static final int MODE_BRING_TO_FRONT = 5;
	public static final int MODE_BRING_IN_BACK = 6;
	public static final int MODE_RECORD_MAKRO = 7;
	public static final int MODE_RECORD_KEY = 8;
	public static final int MODE_PICK_ROTATION_POINT = 9;

	public static final int RC6_21BIT = 0;
	public static final int RC6_37BIT = 1;

	/**
	 * Static, so it affects logD for the whole process and needs no instance.
	 */
	public static boolean DEVELOPMENT;

	/**
	 * Pixel sizes are divided by this; RasterLayout uses it for grid spacing, stroke widths and
	 * marker size, so a value of 0 would break those divisions.
	 */
	public float ResolutionDivisor;

	/**
	 * When null, setMode only stores the mode and touches no views.
	 */
	public MainActivity Context = null;
	public int orientation = PORTRAIT;
	public int landscape_height_pixels = 0;

	/**
	 * Read by RasterLayout.draw on every redraw to choose between grid, rotation marker or no
	 * overlay.
	 */
	private int mode = MODE_NORMAL;
	public int lastChoosenColor = Color.RED;
	public boolean file_changed = false;
	public RcGrafik clipboard = null;
	public NetworkDevice clipboardNetworkDevice = null;
    public int DisplayOffsetX = 0;
    public int DisplayOffsetY = 0;

    public boolean hapticFeedback = true;
    public boolean opticalFeedback = true;
    public boolean showAnimationOnLoad = true;
	public boolean hideNavBar = true;
	
	public int LIRC_RAW_Freq = 38000;
	public boolean LIRCConverter_used = false;
	public int LIRC_Freq = 38000;
	public boolean LIRC_Const_Leght = false;
	public int LIRC_HeaderOnTime = 9000;
	public int LIRC_HeaderOffTime = 4500;
	public int LIRC_OneOnTime = 560;
	public int LIRC_OneOffTime = 1690;
	public int LIRC_ZeroOnTime = 560;
	public int LIRC_ZeroOffTime = 565;
	public int LIRC_Ptrail = 560;
	public int LIRC_Repeats = 0;
	public int LIRC_gap = 90000;
	public BigInteger LIRC_toggle_mask = BigInteger.ZERO;
	public int LIRC_toggle_bit = 0;
	public int LIRC_PredataBits = 16;
	public BigInteger LIRC_Predata = BigInteger.ZERO;
	public int LIRC_DataBits = 32;
	public BigInteger LIRC_Data = BigInteger.ZERO;
	public int LIRC_PostDataBits = 16;
	public BigInteger LIRC_PostData = BigInteger.ZERO;
	public boolean LIRC_SwitchPtrail = true;
	public boolean LIRC_SwitchHeader = false;
	public boolean LIRC_SwitchPredata = false;
	public boolean LIRC_SwitchPostdata = false;
    // Daten für RC5
    public int RC5_Data = 0x3000;
    // Daten für RC6
    public boolean RC6_LIRC_Compatible = false;
    public int RC6_Startblock = RC6_21BIT;
    public long RC6_Data = 0x110000;
    public int RC6_DataBits = 8;
    public int RC6_PreDataBits = 13;

	// Daten für Empfangen über ESPmanager:
	public int ESPRecPos = 0;
	public boolean ESPAdvancedRec = false;
	// Adresse des ESP in seinem eigenen Access Point (Einrichtung), wahlweise mit Port
	public String ESPApAddress = "192.168.0.1";

	public double ScaleFaktorX = 100;
	public double ScaleFactorY = 100;
	public boolean ScaleProportional = true;
	
	public boolean enableKeyOverload = false;

	public int move_Dist = 0;
	
	public float rot_Angle = 90;
	public int rot_X = -10000;
	public int rot_Y = -10000;

	/* Daten zum Knopf prellen */
	public int ButtonClickedInTheLast500ms = 0;
	public int ButtonPrellt = 0;
	public int ButtonHolding500ms = 0;

	public int[] keyIDarray = {0, 0, 0, 0, 0, 0};

	public int lvNetIndex;
	public int lvindex;
	public int lvNetTop;
	public int lvtop;
	/* Daten für Pickcolor */
	public ArrayList<Integer> ColorArray = new ArrayList<Integer>();


	public void registerColor(int c) {
		// Colours with an alpha of 0 are ignored; any other alpha is raised to full, so 0x80FF0000
		// is stored as 0xFFFF0000 and counts as the same colour.
		if ((c & 0xff000000) == 0) return;
		c |= 0xff000000;
		if (c != Color.WHITE && c != Color.BLACK && ColorArray.contains(c) == false)
			ColorArray.add(c);
	}

	public void ClearColors() {
		ColorArray.clear();
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int newmode) {
		// Only Layout_Ads is null-checked; the other four views must exist in the activity's
		// layout whenever Context is set.
		if (Context != null) {
			RelativeLayout Layout_Ads = (RelativeLayout) Context.findViewById(R.id.Layout_Ads);
			RelativeLayout layout_CloseMode = (RelativeLayout) Context.findViewById(R.id.Layout_CloseMode);
			TextView TV_CurrentMode = (TextView) Context.findViewById(R.id.textView_CurrentMode);
			ImageButton IB_CloseMode = (ImageButton) Context.findViewById(R.id.imageButton_CloseMode);
			Button Button_05Pause = (Button) Context.findViewById(R.id.button_05Pause);

			// Modus Bearbeiten und normal beenden sich über die anderen Knöpfe!
			if (newmode == MODE_EDIT || newmode == MODE_NORMAL || newmode == MODE_RECORD_KEY || newmode == MODE_COPY || newmode == MODE_PICK_ROTATION_POINT) {
				if (Layout_Ads != null) Layout_Ads.setVisibility(View.VISIBLE);
				layout_CloseMode.setVisibility(View.GONE);
			} else {
				if (Layout_Ads != null) Layout_Ads.setVisibility(View.GONE);

				// Every other mode shows the close bar and hides the pause button; only macro
				// recording turns the pause button back on below.
				layout_CloseMode.setVisibility(View.VISIBLE);
				Button_05Pause.setVisibility(View.GONE);

				switch (newmode) {
					case MODE_DEL:
						TV_CurrentMode.setText(getString(R.string.action_del_element));
						break;
					case MODE_BRING_TO_FRONT:
						TV_CurrentMode.setText(getString(R.string.bring_to_front));
						break;
					case MODE_BRING_IN_BACK:
						TV_CurrentMode.setText(getString(R.string.bring_in_back));
						break;
					case MODE_RECORD_MAKRO:
						TV_CurrentMode.setText(getString(R.string.RecordingMakro));
						Button_05Pause.setVisibility(View.VISIBLE);
						break;
				}

				// Each call replaces the earlier click listener, so the close button always ends
				// the mode set last: delete and reorder modes return to MODE_EDIT, and macro
				// recording leaves through the activity.
				if (newmode == MODE_DEL || newmode == MODE_BRING_TO_FRONT || newmode == MODE_BRING_IN_BACK) {
					IB_CloseMode.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setMode(MODE_EDIT);
						}
					});
				} else if (newmode == MODE_RECORD_MAKRO) {
					IB_CloseMode.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Context.leaveMakroRecordMode();
						}
					});

					Button_05Pause.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The pause button adds -1 to the macro being recorded.
							Context.rcGrafikRecordingMakro.MakroList.add(-1);
						}
					});
				}
			}

			// The mode is stored before the redraw is posted, so the next draw reads the new mode.
			// postInvalidate also works off the UI thread.
			mode = newmode;
            Context.getCurrentTastenfeld().postInvalidate();
		} else mode = newmode;
	}

	// Log.d Funktion, nur aktiv wenn DEVELOPMENT gesetzt ist
	public static void logD(String message) {
		// Null messages are dropped as well.
		if ((message == null) || (DEVELOPMENT == false)) return;
		Log.d("RCoid", message);
	}
	
}
