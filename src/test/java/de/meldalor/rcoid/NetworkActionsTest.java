/*
 * Drives the network devices against a local DeviceServer: the long-tap action dialog, the
 * LightManager configuration list, radio code generation, request spacing, routing outside the
 * home WiFi and ESP8266 setup. @Before starts MainActivity and points the ESP access-point address
 * at the server, so the setup dialog's calls land there too. Every device gets the loopback
 * address and the server's port. Requests leave through the IR thread, and the server records each
 * one as "METHOD /path" for the tests to compare after waitFor. @After dismisses the dialogs
 * before it ends the thread and closes the server.
 */
package de.meldalor.rcoid;

import static de.meldalor.rcoid.IrSendingTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import de.meldalor.rcoid.stubs.DeviceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkActionsTest {

    private DeviceServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The address given here is what espSetupLogsTheEspIntoTheWifiAndFillsItsAddress later
        // expects in the device's IP field.
        server = new DeviceServer("10.0.0.42");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ESP setup dialog looks for the access point at this address, so its calls reach the
        // same server.
        activity.myApp.ESPApAddress = "127.0.0.1:" + server.getPort();
    }

    @After
    public void end() {
        // Open dialogs are dismissed and their posted work is run while the server is still up.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            dialog.dismiss();
        ShadowLooper.idleMainLooper();
        activity.irdaServiceThreat.comeToEnd = true;
        server.close();
    }

    /**
     * The method is generic, so a test gets the device back with its own type, as the ESP setup
     * test does with Esp8266.
     */
    private <T extends NetworkDevice> T addDevice(T device) {
        device.ip.setIP("127.0.0.1");
        device.ipPort = server.getPort();
        activity.networkDevices.add(device);
        return device;
    }

    /** Long tap on a device of the "Network devices" list. */
    private Dialog actionDialog(int position) {
        shadowOf(activity).clickMenuItem(R.id.menu_network_devices);
        ListView listView = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        // Calls the long-click listener directly with a null view; both position and id are the
        // list index.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Spinner selections are delivered through the main looper, so the looper is idled before the
     * dialog reads them.
     */
    private static void select(Dialog dialog, int spinner, int position) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void longTapActionAndSendReachTheDevice() {
        addDevice(new Esp8266());
        addDevice(new NetworkDeviceUrl());
        Dialog action = actionDialog(0);
        // On an ESP8266 the action button opens the GPIO dialog.
        action.findViewById(R.id.button_action).performClick();
        Dialog gpio = ShadowDialog.getLatestDialog();
        // Spinner position 5 is GPIO5, and On writes value=1 into the parameter, with three
        // description lines shown in the action dialog.
        select(gpio, R.id.spinnerESP, 5);
        gpio.findViewById(R.id.button_on).performClick();
        assertEquals("out?gpio=5&value=1", text(action, R.id.edit_param));
        assertEquals(Arrays.asList("Digital output", "GPIO5", "On"),
                Arrays.asList(text(action, R.id.line1), text(action, R.id.line2), text(action, R.id.line3)));
        // Sending posts the parameter as the path, which gives "POST /out?gpio=5&value=1".
        action.findViewById(R.id.button_send).performClick();
        waitFor(() -> server.requests.size() == 1);
        assertEquals("POST /out?gpio=5&value=1", server.requests.get(0));

        // the URL device's parameter is typed by hand
        Dialog urlAction = actionDialog(1);
        urlAction.findViewById(R.id.button_action).performClick();
        ((EditText) urlAction.findViewById(R.id.edit_param)).setText("lamp?state=on");
        // The typed text goes out unchanged as the request path.
        urlAction.findViewById(R.id.button_send).performClick();
        waitFor(() -> server.requests.size() == 2);
        assertEquals("POST /lamp?state=on", server.requests.get(1));
    }

    @Test
    public void lightManagerListsTheActionsOfItsConfiguration() {
        addDevice(new JBMediaLightManagerPro());
        Dialog action = actionDialog(0);
        // LightManager devices hide the radio section that ESP8266 devices use in the radio test.
        assertEquals(View.GONE, action.findViewById(R.id.layout_rf).getVisibility());
        // The action button fetches /config.xml from the device and fills the list only after
        // parsing, which is why the test waits for the adapter.
        action.findViewById(R.id.button_action).performClick();
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        waitFor(() -> actions.getAdapter() != null);
        assertEquals("GET /config.xml", server.requests.get(0));
        // The expected rows are line1, line2 and line3. They hold a scene with an empty third
        // line, the lamp's on, off and 50% commands, and the TV's infrared entry.
        String[][] rows = {
                {"Scene 1", "Evening", ""},
                {"Living room", "Lamp", "on"},
                {"Living room", "Lamp", "off"},
                {"Living room", "Lamp", "50%"},
                {"Living room", "TV", "Infrared"}};
        assertEquals(rows.length, actions.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            Map<?, ?> row = (Map<?, ?>) actions.getAdapter().getItem(i);
            assertEquals(Arrays.asList(rows[i]), Arrays.asList(row.get("line1"), row.get("line2"), row.get("line3")));
        }
        // Row 1 is the lamp's "on" command.
        actions.performItemClick(null, 1, 1);
        // Choosing a row writes its command as the parameter and its name into line2.
        assertEquals("cmd=typ,it,did,0001,aid,1,acmd,1", text(action, R.id.edit_param));
        assertEquals("Lamp", text(action, R.id.line2));
        action.findViewById(R.id.button_send).performClick();
        waitFor(() -> server.requests.size() == 2);
        // LightManager requests go to /control? followed by the parameter.
        assertEquals("POST /control?cmd=typ,it,did,0001,aid,1,acmd,1", server.requests.get(1));
    }

    /**
     * Repeats a pulse group count times, which keeps long runs of equal groups short to write.
     */
    private static String times(String symbol, int count) {
        return symbol.repeat(count);
    }

    @Test
    public void radioCodesOfTheFiveProtocols() {
        addDevice(new Esp8266());
        Dialog action = actionDialog(0);
        // The button reads "generate" until a code is inserted and "edit" after that; cancel turns
        // it back.
        TextView generate = action.findViewById(R.id.button_generate);
        EditText repeats = action.findViewById(R.id.edit_rf_repeats);
        EditText gap = action.findViewById(R.id.edit_rf_gap);
        String[] codes = new String[5];
        // These are the gaps each protocol writes into the gap field when its code is inserted, in
        // the order of the protocol spinner.
        String[] gaps = {"10000", "11000", "11000", "9500", "12400"};

        // z and o are the two pulse groups that protocol 0's code is built from. The code starts
        // with a 275,3025 pair, has 1 + 24 + 7 = 32 groups, and ends with "275,1".
        String z = "275,275,275,1375,", o = "275,1375,275,275,";
        codes[0] = "275,3025," + o + times(z, 24) + o + z + o + z + z + o + o + "275,1";
        // Protocols 1, 2 and 3 use four-value groups, and each of their codes has 12 groups before
        // its closing pair.
        z = "370,1110,370,1110,";
        o = "370,1110,1110,370,";
        codes[1] = z + o + z + z + o + z + z + z + z + o + o + o + "370,1";
        z = "375,1125,375,1125,";
        o = "375,1125,1125,375,";
        codes[2] = o + o + z + z + z + z + o + z + times(o, 4) + "375,1";
        z = "300,900,300,900,";
        o = "300,900,900,300,";
        codes[3] = o + z + o + z + z + z + o + o + z + z + z + o + "300,1";
        // Protocol 4 uses two-value groups: 1 + 18 + 5 = 24 groups before the closing "400,1".
        z = "400,1200,";
        o = "1200,400,";
        codes[4] = o + times(z, 18) + o + o + z + z + o + "400,1";

        for (int protocol = 0; protocol < 5; protocol++) {
            // Each round opens a fresh radio dialog from the generate button.
            generate.performClick();
            Dialog radio = ShadowDialog.getLatestDialog();
            select(radio, R.id.spinner_RF_Protocol, protocol);
            switch (protocol) {
                case 0: // address 0x2000001, channel 3
                    ((EditText) radio.findViewById(R.id.editText26BitAdr)).setText("2000001");
                    select(radio, R.id.spinner_RF_Channel, 3);
                    break;
                case 1: // house code C, channel 2
                    select(radio, R.id.spinner_RF_Hauscode_IT, 2);
                    select(radio, R.id.spinner_RF_Channel_IT, 1);
                    break;
                case 2: // house code D, channel 5
                    select(radio, R.id.spinner_RF_Hauscode_IT_Bell, 3);
                    select(radio, R.id.spinner_RF_Channel_IT_Bell, 4);
                    break;
                case 3: // house code 5, channel 6, on
                    select(radio, R.id.spinner_RF_Hauscode_Heitech, 5);
                    select(radio, R.id.spinner_RF_Channel_Heitech, 6);
                    ((Switch) radio.findViewById(R.id.switchOnOrOffHeitech)).setChecked(true);
                    break;
                case 4: // address 0x80001, channel 9
                    ((EditText) radio.findViewById(R.id.editText20BitAdrEV1527)).setText("80001");
                    select(radio, R.id.spinner_RF_Channel_EV1527, 9);
                    break;
            }
            // Insert writes the generated code, the repeats and the gap into the action dialog.
            radio.findViewById(R.id.button_insert).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("protocol " + protocol, codes[protocol], text(action, R.id.edit_rf_code));
            // Repeats is 9 for every protocol.
            assertEquals("9", repeats.getText().toString());
            assertEquals(gaps[protocol], gap.getText().toString());
            assertEquals(activity.getString(R.string.edit), generate.getText().toString());

            // The radio send posts the code, repeats and gap as query parameters.
            action.findViewById(R.id.button_send_rf).performClick();
            final int count = protocol + 1;
            waitFor(() -> server.requests.size() == count);
            assertEquals("POST /rf?code=" + codes[protocol] + "&repeats=9&gap=" + gaps[protocol], server.requests.get(protocol));
        }

        // With 0 repeats and an empty gap, the request carries only the code.
        repeats.setText("0");
        gap.setText("");
        action.findViewById(R.id.button_send_rf).performClick();
        waitFor(() -> server.requests.size() == 6);
        assertEquals("POST /rf?code=" + codes[4], server.requests.get(5));

        // cancel gives the signal back as it was: the old address and code come again
        generate.performClick();
        Dialog radio = ShadowDialog.getLatestDialog();
        ((EditText) radio.findViewById(R.id.editText20BitAdrEV1527)).setText("fffff");
        // The test send uses the typed address: the sent code begins with 20 of protocol 4's
        // "1200,400," groups.
        radio.findViewById(R.id.button_testsend).performClick();
        waitFor(() -> server.requests.size() == 7);
        assertTrue(server.requests.get(6).startsWith("POST /rf?code=" + times("1200,400,", 20)));
        // Cancel throws away the typed address instead of keeping it.
        radio.findViewById(R.id.button_cancle).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.generate), generate.getText().toString());
        generate.performClick();
        radio = ShadowDialog.getLatestDialog();
        // The dialog opens again with the address last inserted, 80001, and inserts the same code
        // as before.
        assertEquals("80001", text(radio, R.id.editText20BitAdrEV1527));
        radio.findViewById(R.id.button_insert).performClick();
        assertEquals(codes[4], text(action, R.id.edit_rf_code));
    }

    @Test
    public void lightManagersSpaceRadioRequestsAndAirCutsLongParameters() throws Exception {
        IrdaServiceThreat thread = activity.irdaServiceThreat;
        thread.comeToEnd = true;
        // With the thread stopped and joined, queued entries stay in oneShotCommand, so their
        // order and contents can be read.
        thread.join();
        String url = "http://127.0.0.1:" + server.getPort() + "/control?";

        JBMediaLightManagerPro pro = addDevice(new JBMediaLightManagerPro());
        pro.sendHttpRequest(thread, "cmd=typ,it,did,0001,aid,1,acmd,1");
        // lastSendTimeMillis holds the time at which the device's last request is due to go out.
        long firstSent = pro.lastSendTimeMillis;
        Thread.sleep(20);
        pro.sendHttpRequest(thread, "cmd=typ,it,did,0001,aid,1,acmd,0");
        // the second request goes out when the first one's 450 ms are over
        assertEquals(firstSent + 450, pro.lastSendTimeMillis);
        // The three entries are the first URL, a pause and the second URL.
        assertEquals(3, thread.oneShotCommand.size());
        assertEquals(url + "cmd=typ,it,did,0001,aid,1,acmd,0", thread.oneShotCommand.get(2));
        String pause = thread.oneShotCommand.get(1);
        assertTrue(pause, pause.startsWith("PauseMillis"));
        // The 11 characters of "PauseMillis" are cut off before the number is parsed, and the
        // number must lie between 1 and 450.
        long millis = Long.parseLong(pause.substring(11));
        assertTrue(pause, millis > 0 && millis <= 450);

        thread.oneShotCommand.clear();
        // The Air cuts an 1100-character parameter down to its first 1021 characters after
        // "control?".
        addDevice(new JBMediaLightManagerAir()).sendHttpRequest(thread, "x".repeat(1100));
        assertEquals(url + "x".repeat(1021), thread.oneShotCommand.get(0));
    }

    private void connectTo(String ssid) {
        // The shadow WifiManager gets a connection whose SSID the devices compare with their ssid
        // field.
        WifiManager wifi = (WifiManager) activity.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void outsideTheHomeWifiTheExternalRouteIsCalled() throws Exception {
        // A second server receives the requests sent over the external route given by dnsUrl and
        // dnsPort.
        try (DeviceServer external = new DeviceServer("10.0.0.42")) {
            for (NetworkDevice device : new NetworkDevice[]{new Esp8266(), new NetworkDeviceUrl(), new JBMediaLightManagerAir()}) {
                addDevice(device);
                device.ssid = "Home";
                device.otherRoute = true;
                device.dnsUrl = "http://127.0.0.1";
                device.dnsPort = external.getPort();
                connectTo("Elsewhere");
                // While connected to another WiFi, the request goes to the external route; back on
                // "Home", it goes to the device's own address.
                device.sendHttpRequest(activity.irdaServiceThreat, "a=1");
                connectTo("Home");
                device.sendHttpRequest(activity.irdaServiceThreat, "a=2");
            }
            // Each server gets one request per device, in device order, and the Air's requests
            // carry the control? prefix on both routes.
            waitFor(() -> external.requests.size() == 3 && server.requests.size() == 3);
            assertEquals(Arrays.asList("POST /a=1", "POST /a=1", "POST /control?a=1"), external.requests);
            assertEquals(Arrays.asList("POST /a=2", "POST /a=2", "POST /control?a=2"), server.requests);
        }
    }

    @Test
    public void espSetupLogsTheEspIntoTheWifiAndFillsItsAddress() {
        Esp8266 esp = addDevice(new Esp8266());
        // Opening the edit dialog starts polling the ESP access point at ESPApAddress.
        esp.showEditDeviceDialog(activity, new ListView(activity));
        Dialog edit = ShadowDialog.getLatestDialog();
        waitFor(() -> text(edit, R.id.textView_status).equals(activity.getString(R.string.ESPfound)));
        // The "found" state opens the fields for the WiFi name and password.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_enter_pass).getVisibility());

        ((EditText) edit.findViewById(R.id.edit_ESPSSID)).setText("Home");
        ((EditText) edit.findViewById(R.id.edit_ESPPass)).setText("secret & more");
        // The name and password are sent form-encoded in GET /setting, so "secret & more" becomes
        // secret+%26+more.
        edit.findViewById(R.id.buttonSetESPpass).performClick();
        waitFor(() -> text(edit, R.id.edit_ip).equals("10.0.0.42"));
        // The address the server reports ends up both in the IP field and in the device.
        assertEquals("10.0.0.42", esp.ip.getIP());
        // the thread may show "found" once more before the logged-in state reaches the screen
        waitFor(() -> text(edit, R.id.textView_status).equals(activity.getString(R.string.ESPloggedin)));
        assertTrue(server.requests.contains("GET /setting?ssid=Home&pass=secret+%26+more"));

        // After login the ESP is reset and the password fields are hidden again.
        waitFor(() -> server.requests.contains("GET /reset"));
        waitFor(() -> edit.findViewById(R.id.layout_enter_pass).getVisibility() == View.GONE);
    }
}
