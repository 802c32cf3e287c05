/*
 * Covers the network device list: adding one device of each kind, editing names, addresses and
 * ports, and marking an ESP8266 as all-IR and standard sender. These are checked again in a second
 * activity started after the first is destroyed. Other tests cover the IP and URL field checks in
 * the three edit dialogs and the lookup of the sending device with its fallback to the standard
 * sender. They also cover loading a device file that is too new or damaged, which leaves a
 * restarted activity without devices and with a toast.
 */
package de.meldalor.rcoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NetworkDevicesTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the ESP8266 dialog looks for the ESP's access point: there is none on this port
        activity.myApp.ESPApAddress = "127.0.0.1:1";
    }

    @After
    public void end() {
        // Open dialogs are dismissed and the looper idled before the IR thread is stopped.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            dialog.dismiss();
        ShadowLooper.idleMainLooper();
        activity.irdaServiceThreat.comeToEnd = true;
    }

    private Dialog editDialog(ListView listView, int position) {
        // A short tap on a row opens that device's edit dialog.
        listView.performItemClick(null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void addEditMarkAsStandardAndFindThemAfterRestart() {
        shadowOf(activity).clickMenuItem(R.id.menu_network_devices);
        Dialog list = ShadowDialog.getLatestDialog();
        ListView listView = list.findViewById(R.id.listView1);
        // Add-dialog items 0 to 3 give LightManager Pro, LightManager Air, ESP8266 and URL device,
        // the order the restart check expects.
        for (int kind = 0; kind < 4; kind++) {
            list.findViewById(R.id.button_add).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
        }
        assertEquals(4, listView.getAdapter().getCount());

        String[] names = {"Pro", "Air", "Esp", "Url"};
        for (int i = 0; i < 4; i++) {
            Dialog edit = editDialog(listView, i);
            ((EditText) edit.findViewById(R.id.edit_name)).setText(names[i]);
            ((EditText) edit.findViewById(R.id.edit_ip)).setText("10.0.0." + (i + 1));
            ((EditText) edit.findViewById(R.id.edit_ipport)).setText(String.valueOf(8080 + i));
            // The ESP8266 is ticked to send all IR and made the standard sender; the button is
            // disabled once it is the standard.
            if (i == 2) {
                ((CheckBox) edit.findViewById(R.id.checkBox_send_ir)).setChecked(true);
                assertTrue(edit.findViewById(R.id.button_def_as_std).isEnabled());
                edit.findViewById(R.id.button_def_as_std).performClick();
                assertFalse(edit.findViewById(R.id.button_def_as_std).isEnabled());
            }
            edit.dismiss();
        }
        // The third line of a row lists the device's marks joined by ", ".
        TextView marks = listView.getAdapter().getView(2, null, listView).findViewById(R.id.line3);
        assertEquals(activity.getString(R.string.send_all_ir) + ", " + activity.getString(R.string.standard_ir_sender),
                marks.getText().toString());
        long espId = activity.networkDevices.get(2).id;
        // Destroying the activity lets the next activity read the devices and the standard sender
        // back.
        controller.pause().stop().destroy();

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        Class<?>[] kinds = {JBMediaLightManagerPro.class, JBMediaLightManagerAir.class, Esp8266.class, NetworkDeviceUrl.class};
        assertEquals(4, restarted.networkDevices.size());
        for (int i = 0; i < 4; i++) {
            NetworkDevice device = restarted.networkDevices.get(i);
            assertSame(kinds[i], device.getClass());
            assertEquals(names[i], device.name);
            assertEquals("10.0.0." + (i + 1), device.ip.getIP());
            assertEquals(8080 + i, device.ipPort);
            assertEquals(i == 2, device.sendAllIR);
        }
        // The standard sender comes back with the same kind, id and name.
        assertSame(Esp8266.class, restarted.globalIrSenderDevice.getClass());
        assertEquals(espId, restarted.globalIrSenderDevice.id);
        assertEquals("Esp", restarted.globalIrSenderDevice.name);
    }

    @Test
    public void invalidIpOrUrlShowsTheFieldError() {
        ListView listView = new ListView(activity);
        // the three edit dialogs: the base one (URL device), LightManager's and the ESP8266's
        for (NetworkDevice device : new NetworkDevice[]{new NetworkDeviceUrl(), new JBMediaLightManagerAir(), new Esp8266()}) {
            activity.networkDevices.add(device);
            device.showEditDeviceDialog(activity, listView);
            Dialog edit = ShadowDialog.getLatestDialog();
            EditText ip = edit.findViewById(R.id.edit_ip);
            EditText url = edit.findViewById(R.id.edit_url);
            // Three parts, a part over 255, five parts and letters are all refused, and the device
            // keeps no IP.
            for (String invalid : new String[]{"10.0.0", "10.0.0.256", "10.0.0.1.2", "a.b.c.d"}) {
                ip.setText(invalid);
                assertEquals(invalid, activity.getString(R.string.noValidIP), String.valueOf(ip.getError()));
                assertNull(device.ip.getIP());
            }
            // 255 is accepted as the top value of a part.
            ip.setText("10.0.0.255");
            assertNull(ip.getError());
            assertEquals("10.0.0.255", device.ip.getIP());

            // A URL with a path is refused, and dnsUrl stays null.
            url.setText("http://example.org/path");
            assertEquals(activity.getString(R.string.noValidUrl), String.valueOf(url.getError()));
            assertNull(device.dnsUrl);
            // The accepted host is lower-cased before it is stored.
            url.setText("http://Example.org");
            assertNull(url.getError());
            assertEquals("http://example.org", device.dnsUrl);
            edit.dismiss();
        }
    }

    @Test
    public void sendingDeviceFallsBackToTheStandardSender() {
        // 0 means that no listed device sends all IR and that no standard sender is set.
        assertEquals(0, activity.getNetworkDeviceSendingAllId());
        Esp8266 listed = new Esp8266();
        activity.networkDevices.add(listed);
        JBMediaLightManagerPro standard = new JBMediaLightManagerPro();
        activity.globalIrSenderDevice = standard;

        // Without a listed device that sends all IR, the standard sender's id is used;
        // getNetworkDevice finds the standard sender too, although it is not in the list.
        assertEquals(standard.id, activity.getNetworkDeviceSendingAllId());
        assertSame(standard, activity.getNetworkDevice(standard.id));
        assertSame(listed, activity.getNetworkDevice(listed.id));
        // A listed device that sends all IR takes priority over the standard sender.
        listed.sendAllIR = true;
        assertEquals(listed.id, activity.getNetworkDeviceSendingAllId());
        activity.resetSendAllIr();
        assertFalse(listed.sendAllIR);

        // Without a standard sender the id falls back to 0, and the former standard device is no
        // longer found.
        activity.globalIrSenderDevice = null;
        assertEquals(0, activity.getNetworkDeviceSendingAllId());
        assertNull(activity.getNetworkDevice(standard.id));
    }

    /**
     * The file layout is the format version, then the device count, then each device written with
     * its kind number.
     */
    private void writeDeviceFile(int version, int kind) throws Exception {
        try (ObjectOutputStream oos = new ObjectOutputStream(activity.openFileOutput(MainActivity.NETWORK_DEVICES_FILE, 0))) {
            oos.writeInt(version);
            oos.writeInt(1);
            new NetworkDeviceUrl().writeToFile(oos, kind);
        }
    }

    private void assertStartsWithoutDevices(int message) {
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(restarted.networkDevices.isEmpty());
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooNewOrDamagedFileGivesItsExceptionAndNoDevices() throws Exception {
        // One version above FILE_VERSION is refused with FileToNewException, and a new activity
        // then starts empty and shows file_too_new.
        writeDeviceFile(MainActivity.FILE_VERSION + 1, NetworkDevice.NET_DEV_URL);
        assertThrows(FileToNewException.class, () -> activity.readNetworkDevices(MainActivity.NETWORK_DEVICES_FILE));
        assertStartsWithoutDevices(R.string.file_too_new);

        // Kind 9 is not a known kind, so the record counts as damaged.
        writeDeviceFile(MainActivity.FILE_VERSION, 9);
        assertThrows(FileDemagedException.class, () -> activity.readNetworkDevices(MainActivity.NETWORK_DEVICES_FILE));

        // Bytes that are not an object stream at all also count as damaged.
        try (FileOutputStream out = activity.openFileOutput(MainActivity.NETWORK_DEVICES_FILE, 0)) {
            out.write("no device file".getBytes());
        }
        assertThrows(FileDemagedException.class, () -> activity.readNetworkDevices(MainActivity.NETWORK_DEVICES_FILE));
        assertStartsWithoutDevices(R.string.file_damaged);
    }
}
