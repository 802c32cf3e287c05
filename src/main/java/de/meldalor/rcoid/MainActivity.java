/*
 * Runs the remote's main screen: it loads the network devices and the standard IR sender from
 * private files when created, starts the IR thread and shows its feedback, and saves the device
 * list again on pause if it changed. The options menu switches the shared mode in myApp, and the
 * key panel and the edit menu group follow that mode. Dialogs built here edit the device list,
 * send IR codes or network requests through the IR thread, pick the panel background and read the
 * Wi-Fi SSID after the location permission is granted. The device files are written and read in
 * one fixed order: version, count, then each device starting with its kind.
 */
package de.meldalor.rcoid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start of the app: shows the key panel, runs the IR thread and keeps the network devices.
 */
public class MainActivity extends Activity {

    /**
     * Version of the device files. The reading constructors of the devices know the versions up
     * to this one.
     */
    static final int FILE_VERSION = 5;
    /**
     * Both files share one format; the standard sender file holds a list of at most one device,
     * and onCreate uses only its first entry.
     */
    static final String NETWORK_DEVICES_FILE = "networkdevices.dat";
    static final String GLOBAL_IR_SENDER_FILE = "globalirsender.dat";
    /**
     * Request code that onRequestPermissionsResult matches, so that only the location request this
     * class makes updates the SSID button.
     */
    private static final int REQUEST_LOCATION = 1;
    /**
     * Stripped from the start of a typed IR code before it is queued; for example "sendir,1:1,1,X"
     * is queued as "irHw=0;X".
     */
    private static final String SENDIR_PREFIX = "sendir,1:1,1,";

    /**
     * Shared application state: the current mode, the rotation point, colours and the file_changed
     * flag that onPause checks.
     */
    public myApplication myApp;
    IrdaServiceThreat irdaServiceThreat;
    /** The element whose macro is being recorded. */
    RcGrafik rcGrafikRecordingMakro;
    /** The standard IR sender: a copy of the device that was defined as standard. */
    NetworkDevice globalIrSenderDevice;
    /**
     * Its order is the order of the rows in the device dialog, and list clicks index it by row
     * position. onCreate replaces it with what the file gives.
     */
    ArrayList<NetworkDevice> networkDevices = new ArrayList<>();
    /**
     * The key panel; the rest of the app reaches it through getCurrentTastenfeld.
     */
    private RasterLayout tastenfeld;
    /**
     * Remembered by getLocationPermission so that the permission callback, which comes later,
     * knows which button gets the SSID.
     */
    private Button ssidButton;
    private ImageView irFeedback;
    private ImageView networkFeedback;
    private TextView networkError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application must be of type myApplication, or this cast throws.
        myApp = (myApplication) getApplication();
        myApp.Context = this;
        // Die Zeichengrößen beziehen sich auf einen Bildschirm mit 720 Pixeln Breite
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Uses the shorter side so that turning the screen does not change the scale; for example
        // a 1080 by 1920 screen gives 720 / 1080 ≈ 0.667.
        myApp.ResolutionDivisor = 720f / Math.min(metrics.widthPixels, metrics.heightPixels);
        setContentView(R.layout.activity_main);
        tastenfeld = (RasterLayout) findViewById(R.id.tastenfeld);
        // Sets the panel's starting values before any touch or drawing can use them.
        tastenfeld.setDefaultValues();
        irFeedback = (ImageView) findViewById(R.id.imageView_irFeedback);
        networkFeedback = (ImageView) findViewById(R.id.imageView_networkFeedback);
        networkError = (TextView) findViewById(R.id.textView_networkError);
        tastenfeld.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Im Modus "Drehpunkt wählen" setzt ein Druck auf das Tastenfeld den Drehpunkt
                if (myApp.getMode() != myApplication.MODE_PICK_ROTATION_POINT)
                    return false;
                // The rotation point is kept in panel coordinates, since getX and getY are
                // relative to the touched view.
                myApp.rot_X = (int) event.getX();
                myApp.rot_Y = (int) event.getY();
                // Redraws the panel so the new rotation point shows at once.
                tastenfeld.invalidate();
                return true;
            }
        });

        // A failed read has already shown a toast and gives an empty list, so the activity goes on
        // without devices.
        networkDevices = loadNetworkDevices(NETWORK_DEVICES_FILE);
        ArrayList<NetworkDevice> standard = loadNetworkDevices(GLOBAL_IR_SENDER_FILE);
        // No file, an empty file or an unreadable file all leave the standard sender null.
        globalIrSenderDevice = standard.isEmpty() ? null : standard.get(0);

        irdaServiceThreat = new IrdaServiceThreat(this);
        // Der Thread meldet sich ohne Prüfung beim Handler: er muss vor dem Start gesetzt sein
        irdaServiceThreat.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The handler is tied to the main looper, so showFeedback changes the views on the
                // UI thread even though the messages come from the IR thread.
                showFeedback(msg);
            }
        };
        irdaServiceThreat.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared only after a write succeeds, so a failed save is tried again at the
        // next pause. If the file could not be read, the list is empty, and the next save after a
        // change writes over that file.
        if (myApp.file_changed && saveNetworkDevices(NETWORK_DEVICES_FILE, networkDevices))
            myApp.file_changed = false;
    }

    @Override
    protected void onDestroy() {
        // The same flag is set by the tests when they end; it is set before the activity is torn
        // down.
        irdaServiceThreat.comeToEnd = true;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every mode except normal counts as editing, including the bar modes and rotation-point
        // picking, so the edit group stays visible in all of them.
        boolean editing = myApp.getMode() != myApplication.MODE_NORMAL;
        menu.findItem(R.id.menu_edit).setChecked(editing);
        menu.setGroupVisible(R.id.group_edit, editing);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // Toggles between normal and edit. From any other mode, such as delete, a press
                // returns straight to normal.
                myApp.setMode(myApp.getMode() == myApplication.MODE_NORMAL ? myApplication.MODE_EDIT : myApplication.MODE_NORMAL);
                // Makes onPrepareOptionsMenu run again, so the check mark and the edit group
                // follow the new mode. The other items do not need this because they leave the
                // mode outside normal.
                invalidateOptionsMenu();
                return true;
            case R.id.menu_del_element:
                myApp.setMode(myApplication.MODE_DEL);
                return true;
            case R.id.menu_bring_to_front:
                myApp.setMode(myApplication.MODE_BRING_TO_FRONT);
                return true;
            case R.id.menu_bring_in_back:
                myApp.setMode(myApplication.MODE_BRING_IN_BACK);
                return true;
            case R.id.menu_record_makro:
                // Die Pausentaste der Leiste fügt dem neuen Makro ihre Pausen hinzu
                rcGrafikRecordingMakro = new RcGrafik();
                myApp.setMode(myApplication.MODE_RECORD_MAKRO);
                return true;
            case R.id.menu_pick_rotation_point:
                myApp.setMode(myApplication.MODE_PICK_ROTATION_POINT);
                return true;
            case R.id.menu_background_color:
                showBackgroundColorDialog();
                return true;
            case R.id.menu_network_devices:
                showNetworkDevicesDialog();
                return true;
            case R.id.menu_send_ir:
                showSendIrDialog();
                return true;
        }
        // Items not handled here go to the framework.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows what the IR thread reports: an IR code or a network request is being sent, or a
     * request failed.
     */
    private void showFeedback(Message msg) {
        switch (msg.what) {
            case IrdaServiceThreat.SHOW_FEEDBACK:
                irFeedback.setVisibility(View.VISIBLE);
                break;
            case IrdaServiceThreat.HIDE_FEEDBACK:
                irFeedback.setVisibility(View.GONE);
                break;
            case IrdaServiceThreat.SHOW_NETWORK_FEEDBACK:
                networkFeedback.setVisibility(View.VISIBLE);
                break;
            case IrdaServiceThreat.SHOW_NETWORK_ERROR:
                // obj must be a String for this message, or the cast throws.
                networkError.setText((String) msg.obj);
                networkError.setVisibility(View.VISIBLE);
                break;
            // Hides the network icon and the error text together, so an error stays visible until
            // this message comes.
            case IrdaServiceThreat.HIDE_NETWORK_FEEDBACK:
                networkFeedback.setVisibility(View.GONE);
                networkError.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * One field for an IR code. A good code goes to the IR thread, which sends it through the
     * network IR sender if there is one, else through the phone's emitter.
     */
    void showSendIrDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dlg_send_ir);
        dialog.setTitle(R.string.send_ir_code);
        final EditText editCode = (EditText) dialog.findViewById(R.id.edit_ircode);
        dialog.findViewById(R.id.button_send_ir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs on the trimmed text before the prefix is removed, so the whole
                // typed code, prefix included, must pass irdaCodeCheck.
                String code = editCode.getText().toString().trim();
                int check = IrdaServiceThreat.irdaCodeCheck(code);
                if (check != IrdaServiceThreat.CODEFINE) {
                    editCode.setError(getString(irCodeErrorMessage(check)));
                    return;
                }
                editCode.setError(null);
                if (code.startsWith(SENDIR_PREFIX))
                    code = code.substring(SENDIR_PREFIX.length());
                // The dialog stays open, so several codes can be sent in a row. Each one is only
                // queued here; the IR thread picks it up.
                irdaServiceThreat.oneShotCommand.add("irHw=0;" + code);
            }
        });
        dialog.show();
    }

    /**
     * Maps a check result to its error text. Every result without its own case, including any
     * value not listed, gets the ir_code_zero text.
     */
    private static int irCodeErrorMessage(int check) {
        switch (check) {
            case IrdaServiceThreat.CODEISEMPTY:
                return R.string.ir_code_empty;
            case IrdaServiceThreat.CODEWRONG:
                return R.string.ir_code_too_short;
            case IrdaServiceThreat.CODENONUMBER:
                return R.string.ir_code_no_number;
            case IrdaServiceThreat.CODEFREQUENZ:
                return R.string.ir_code_frequency;
            case IrdaServiceThreat.CODELASTMUSTBEOFF:
                return R.string.ir_code_even;
            default:
                return R.string.ir_code_zero;
        }
    }

    //############# Dateien der Netzwerkgeräte ###################################################

    /**
     * Reads a device file: the file version, the count, then each device, which starts with its
     * kind. A missing file gives an empty list.
     */
    ArrayList<NetworkDevice> readNetworkDevices(String fileName) throws FileToNewException, FileDemagedException {
        // A missing file is normal on the first start, so it gives an empty list and not an error.
        ArrayList<NetworkDevice> devices = new ArrayList<>();
        if (!getFileStreamPath(fileName).exists())
            return devices;
        // The stream is closed however the block ends.
        try (ObjectInputStream ois = new ObjectInputStream(openFileInput(fileName))) {
            int version = ois.readInt();
            // Older versions are accepted and passed to each device constructor, which reads the
            // fields that version has. Only a newer file is refused.
            if (version > FILE_VERSION)
                throw new FileToNewException(fileName + ": version " + version);
            int count = ois.readInt();
            // A count of 0 gives an empty list. If any device fails, the exception is thrown and
            // the devices read before it are dropped.
            for (int i = 0; i < count; i++) {
                int kind = ois.readInt();
                // The kind int that comes before each device picks the class that reads the rest
                // of that device's record.
                switch (kind) {
                    case NetworkDevice.NET_DEV_JBMLMPRO:
                        devices.add(new JBMediaLightManagerPro(ois, version));
                        break;
                    case NetworkDevice.NET_DEV_JBMLMAIR:
                        devices.add(new JBMediaLightManagerAir(ois, version));
                        break;
                    case NetworkDevice.NET_DEV_ESP8266:
                        devices.add(new Esp8266(ois, version));
                        break;
                    case NetworkDevice.NET_DEV_URL:
                        devices.add(new NetworkDeviceUrl(ois, version));
                        break;
                    default:
                        throw new FileDemagedException(fileName + ": unknown device kind " + kind);
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            // Read and class errors are all reported as a damaged file, with the cause attached.
            throw new FileDemagedException(fileName, e);
        }
        return devices;
    }

    /**
     * Writes in the order readNetworkDevices reads: version, count, then each device. Each
     * device's record must begin with its kind int, since the reader reads that first to pick the
     * class.
     */
    void writeNetworkDevices(String fileName, List<NetworkDevice> devices) throws IOException {
        try (ObjectOutputStream oos = new ObjectOutputStream(openFileOutput(fileName, MODE_PRIVATE))) {
            oos.writeInt(FILE_VERSION);
            oos.writeInt(devices.size());
            for (NetworkDevice device : devices)
                device.writeToFile(oos);
        }
    }

    /**
     * Reads a device file and tells the user when it cannot be read; the app then goes on without
     * its devices.
     */
    private ArrayList<NetworkDevice> loadNetworkDevices(String fileName) {
        // Turns both file errors into a toast and an empty list, so callers never see an
        // exception.
        try {
            return readNetworkDevices(fileName);
        } catch (FileToNewException e) {
            Toast.makeText(this, R.string.file_too_new, Toast.LENGTH_LONG).show();
        } catch (FileDemagedException e) {
            Toast.makeText(this, R.string.file_damaged, Toast.LENGTH_LONG).show();
        }
        return new ArrayList<>();
    }

    /**
     * Writes a device file and tells the user when it cannot be written.
     */
    private boolean saveNetworkDevices(String fileName, List<NetworkDevice> devices) {
        // Returns whether the write succeeded, so onPause clears file_changed only after a real
        // save.
        try {
            writeNetworkDevices(fileName, devices);
            return true;
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.file_not_saved) + "\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public void saveGlobalIrSender() {
        // Deleting the file when there is no standard sender makes the next onCreate find no file
        // and leave the field null.
        if (globalIrSenderDevice == null)
            deleteFile(GLOBAL_IR_SENDER_FILE);
        else
            saveNetworkDevices(GLOBAL_IR_SENDER_FILE, Collections.singletonList(globalIrSenderDevice));
    }

    //############# Netzwerkgeräte ###################################################

    public void resetSendAllIr() {
        // Clears the flag on every device in the list. The standard sender copy is not in the
        // list, so its own flag is left as it is.
        for (NetworkDevice device : networkDevices)
            device.sendAllIR = false;
    }

    /**
     * The id of the device that sends all IR codes, else the id of the standard IR sender, else 0.
     */
    public long getNetworkDeviceSendingAllId() {
        // The first flagged device wins if more than one is flagged. The result is 0 only when no
        // device is flagged and there is no standard sender.
        for (NetworkDevice device : networkDevices)
            if (device.sendAllIR)
                return device.id;
        if (globalIrSenderDevice != null)
            return globalIrSenderDevice.id;
        return 0;
    }

    /**
     * The device of the list with that id, else the standard IR sender when the id is its own.
     */
    public NetworkDevice getNetworkDevice(long id) {
        // The list is searched first, so a device in the list wins over the standard sender copy
        // with the same id. The result is null when neither matches.
        for (NetworkDevice device : networkDevices)
            if (device.id == id)
                return device;
        if (globalIrSenderDevice != null && globalIrSenderDevice.id == id)
            return globalIrSenderDevice;
        return null;
    }

    /**
     * The list of the network devices: a tap edits a device, the add button creates one of the
     * chosen kind.
     */
    void showNetworkDevicesDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.dlg_just_a_list);
        dialog.setTitle(R.string.network_devices);
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.hdpi_symbol_device_network);
        final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
        Button buttonAdd = (Button) dialog.findViewById(R.id.button_add);
        buttonAdd.setVisibility(View.VISIBLE);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the kind first; the new device is added with its default values and is
                // edited later from the list.
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.add_device)
                        .setItems(R.array.device_kinds, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface kindDialog, int which) {
                                // Die Einträge stehen in der Reihenfolge der Gerätearten
                                switch (which + 1) {
                                    case NetworkDevice.NET_DEV_JBMLMPRO:
                                        networkDevices.add(new JBMediaLightManagerPro());
                                        break;
                                    case NetworkDevice.NET_DEV_JBMLMAIR:
                                        networkDevices.add(new JBMediaLightManagerAir());
                                        break;
                                    case NetworkDevice.NET_DEV_ESP8266:
                                        networkDevices.add(new Esp8266());
                                        break;
                                    default:
                                        networkDevices.add(new NetworkDeviceUrl());
                                }
                                // Marks the list as changed so onPause saves it; the rebuilt rows
                                // show the new device at once.
                                myApp.file_changed = true;
                                fillNetworkDeviceList(listView);
                            }
                        })
                        .show();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes networkDevices directly. This works because
                // fillNetworkDeviceList builds the rows in list order.
                networkDevices.get(position).showEditDeviceDialog(MainActivity.this, listView);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press sends requests from the device instead of editing it, and returning
                // true keeps the tap from firing as well.
                showActionDialog(networkDevices.get(position));
                return true;
            }
        });
        fillNetworkDeviceList(listView);
        dialog.show();
    }

    /**
     * Sends a request to a device: the device's own dialog ("Action") makes the parameter, or it
     * is typed by hand. A device that can send radio codes also gets a radio code, made in the
     * dialog of its RadioSignal.
     */
    void showActionDialog(final NetworkDevice device) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.dlg_net_device_action);
        dialog.setTitle(device.name);
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.hdpi_symbol_device_network);
        final EditText editParam = (EditText) dialog.findViewById(R.id.edit_param);
        final TextView line1 = (TextView) dialog.findViewById(R.id.line1);
        final TextView line2 = (TextView) dialog.findViewById(R.id.line2);
        final TextView line3 = (TextView) dialog.findViewById(R.id.line3);
        dialog.findViewById(R.id.button_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device fills the parameter field and the three text lines from its own
                // dialog.
                device.generateParam(MainActivity.this, editParam, line1, line2, line3);
            }
        });
        dialog.findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever is in the parameter field, as generated or typed, through the IR
                // thread.
                device.sendHttpRequest(irdaServiceThreat, editParam.getText().toString());
            }
        });
        // The radio section is hidden unless the device can send radio codes, and only then are
        // its buttons wired.
        if (device.isAbleToSendRf()) {
            // Each action dialog gets a fresh RadioSignal, so nothing carries over between
            // dialogs. The repeats and gap fields start from its default values.
            final RadioSignal radioSignal = new RadioSignal(0);
            final EditText editCode = (EditText) dialog.findViewById(R.id.edit_rf_code);
            final EditText editRepeats = (EditText) dialog.findViewById(R.id.edit_rf_repeats);
            final EditText editGap = (EditText) dialog.findViewById(R.id.edit_rf_gap);
            final Button buttonGenerate = (Button) dialog.findViewById(R.id.button_generate);
            editRepeats.setText(Integer.toString(radioSignal.repeats));
            editGap.setText(Integer.toString(radioSignal.gap));
            dialog.findViewById(R.id.layout_rf).setVisibility(View.VISIBLE);
            buttonGenerate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radioSignal.showGeneratDlg(editCode, editRepeats, editGap, MainActivity.this, device, buttonGenerate);
                }
            });
            dialog.findViewById(R.id.button_send_rf).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The signal is rebuilt from the three fields on every send, so manual edits
                    // after generating are what is sent.
                    radioSignal.setCode(editCode.getText().toString());
                    radioSignal.repeats = numberIn(editRepeats);
                    radioSignal.gap = numberIn(editGap);
                    device.sendHttpRequest(irdaServiceThreat, radioSignal.getParam());
                }
            });
        }
        dialog.show();
    }

    /** The number in a number field; an empty field counts as 0. */
    private static int numberIn(EditText field) {
        String text = field.getText().toString();
        // Only an empty field is mapped to 0; any other text goes to Integer.parseInt as it is, so
        // "12" gives 12.
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    public void fillNetworkDeviceList(ListView listView) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (NetworkDevice device : networkDevices) {
            Map<String, Object> row = new HashMap<>();
            row.put("line1", device.name);
            row.put("line2", device.ip.getIP() + ":" + device.ipPort);
            // The third line lists the marks; a device that sends all codes and is also the
            // standard sender shows both, joined by a comma.
            String marks = device.sendAllIR ? getString(R.string.send_all_ir) : "";
            // The standard sender is compared by id because the field holds a copy of the device,
            // not the same object as the list entry.
            if (globalIrSenderDevice != null && globalIrSenderDevice.id == device.id)
                marks += (marks.isEmpty() ? "" : ", ") + getString(R.string.standard_ir_sender);
            row.put("line3", marks);
            // The icon tells IR-capable devices apart from plain network devices.
            row.put("icon", device.isAbleToSendIr() ? R.drawable.netdeviceir : R.drawable.gfx_symbol_device_network);
            rows.add(row);
        }
        // The key arrays and the view id arrays are matched by position, so the two must keep the
        // same order.
        listView.setAdapter(new SimpleAdapter(this, rows, R.layout.list_item_icon_text,
                new String[]{"line1", "line2", "line3", "icon"},
                new int[]{R.id.line1, R.id.line2, R.id.line3, R.id.icon}));
    }

    //############# WLAN ###################################################

    /**
     * The SSID of the Wi-Fi the phone is connected to, or null when it cannot be read.
     */
    public String getSSID() {
        String ssid = irdaServiceThreat.getSSID();
        // The thread's text for an unknown SSID is treated like no SSID, so callers only ever get
        // a real name or null.
        if (ssid == null || ssid.equals(getString(R.string.unknown_ssid)))
            return null;
        return ssid;
    }

    /**
     * Asks for the location permission that Android wants before it tells the SSID. Once it is
     * granted, the button shows the SSID.
     */
    public void getLocationPermission(Button button) {
        ssidButton = button;
        // Below API 23 there are no runtime permissions, so the SSID is shown at once.
        if (Build.VERSION.SDK_INT < 23
                || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            showSsidOnButton();
        else
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied or cancelled request (empty results) leaves the button as it was.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            showSsidOnButton();
    }

    private void showSsidOnButton() {
        String ssid = getSSID();
        // The button becomes visible only when there is a real SSID to show on it.
        if (ssid != null && ssidButton != null) {
            ssidButton.setText(ssid);
            ssidButton.setVisibility(View.VISIBLE);
        }
    }

    //############# Tastenfeld und Modi ###################################################

    public RasterLayout getCurrentTastenfeld() {
        return tastenfeld;
    }

    public void leaveMakroRecordMode() {
        // Returns to edit mode, not normal, so the user can keep editing after recording.
        myApp.setMode(myApplication.MODE_EDIT);
    }

    /**
     * Picks the background colour of the key panel, with transparency.
     */
    void showBackgroundColorDialog() {
        // The listener sets the panel background, remembers the colour as the last one chosen and
        // adds it to the list of used colours. The true argument turns on transparency in the
        // picker.
        ColorPickerDialog2 dialog = new ColorPickerDialog2(this, new ColorPickerDialog2.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                tastenfeld.setBackgroundColor(color);
                myApp.lastChoosenColor = color;
                myApp.registerColor(color);
            }
        }, tastenfeld.getBackgroundcolor(), myApp.lastChoosenColor, true, myApp.ColorArray);
        // Der Dialog sucht seine Views in onCreate: der Inhalt muss vor show() gesetzt sein
        dialog.setContentView(R.layout.dlg_color_picker);
        // The dialog is shown without waiting; the listener does the work when a colour is chosen.
        dialog.setTitle(R.string.background_color);
        dialog.show();
    }

    public void showNoIrDialog() {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.no_ir_title)
                .setMessage(R.string.no_ir_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
