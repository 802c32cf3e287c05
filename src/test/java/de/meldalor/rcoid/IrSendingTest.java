/*
 * Checks how an IR code travels from the send dialog or from the IR thread's command lists to a
 * sender. The possible senders are the emitter seen through ShadowConsumerIrManager, a network
 * device reached on a local DeviceServer, or the HTC SDK on an HTC One M7. Each test starts
 * MainActivity and feeds codes through the dialog, through irdaServiceThreat.oneShotCommand,
 * through the perma fields or with an "irHw=<id>;" prefix. It then polls with waitFor while the
 * thread works in parallel. The emitter list is static, so @Before clears it and turns the emitter
 * on, and @After closes the server and tells the thread to end.
 */
package de.meldalor.rcoid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.htc.circontrol.CIRControl;
import com.htc.htcircontrol.HtcIrData;

import de.meldalor.rcoid.stubs.DeviceServer;
import de.meldalor.rcoid.stubs.ShadowConsumerIrManager;
import de.meldalor.rcoid.stubs.ShadowConsumerIrManager.Transmission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class IrSendingTest {

    /**
     * The frequency 38000 comes first, followed by four durations counted in carrier cycles; the
     * rejected inputs in eachCodeCheckResultShowsItsMessage each break one part of this shape.
     */
    static final String CODE = "38000,38,76,38,76";
    /** CODE in microseconds: 38 carrier cycles at 38 kHz are 1000 µs */
    static final int[] CODE_MICROS = {1000, 2000, 1000, 2000};

    /**
     * This is a static list on the shadow, so it outlives each test and start() has to clear it.
     */
    private final List<Transmission> transmissions = ShadowConsumerIrManager.transmissions;
    private DeviceServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Every test begins with an emitter; the no-emitter test turns it off before it starts the
        // app.
        ShadowConsumerIrManager.hasEmitter = true;
        transmissions.clear();
        server = new DeviceServer("10.0.0.42");
    }

    @After
    public void end() {
        server.close();
        // Setting comeToEnd lets the IR thread's loop finish, as the join in
        // commandsQueuedFromSeveralThreadsAreAllKept relies on; it is skipped when no test started
        // the app.
        if (activity != null)
            activity.irdaServiceThreat.comeToEnd = true;
    }

    /** Runs the main looper until the condition holds: the IR thread works beside the test. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 s, so a condition that never holds fails through the assertion
        // instead of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs work posted to the main thread, such as visibility changes, between two
            // checks of the condition.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs whatever was posted just as the condition came true.
        ShadowLooper.idleMainLooper();
    }

    private void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Points the device at the loopback port and lists it, so each send leaves the app as a real
     * HTTP request.
     */
    private NetworkDevice addDevice(NetworkDevice device, int port) {
        device.ip.setIP("127.0.0.1");
        device.ipPort = port;
        activity.networkDevices.add(device);
        return device;
    }

    /**
     * The same dialog is reused for several sends in the first test, so the field is overwritten
     * each time.
     */
    private void send(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.edit_ircode)).setText(code);
        dialog.findViewById(R.id.button_send_ir).performClick();
    }

    @Test
    public void codeGoesToTheEmitterOrToTheDeviceThatSendsAllIr() {
        startApp();
        shadowOf(activity).clickMenuItem(R.id.menu_send_ir);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The "sendir,1:1,1," prefix before the code is accepted too, and the emitter receives
        // 38000 Hz with the durations turned into microseconds.
        send(dialog, "sendir,1:1,1," + CODE);
        waitFor(() -> transmissions.size() == 1);
        assertEquals(38000, transmissions.get(0).frequency);
        assertArrayEquals(CODE_MICROS, transmissions.get(0).pattern);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_irFeedback).getVisibility());
        // The feedback image stays visible until 100 ms of main-looper time have passed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.imageView_irFeedback).getVisibility());

        // With sendAllIR set, each kind receives the dialog code instead of the emitter, each in
        // its own request format.
        NetworkDevice[] kinds = {new Esp8266(), new JBMediaLightManagerPro(), new JBMediaLightManagerAir()};
        String[] requests = {
                "POST /ir?code=" + CODE,
                "POST /control?cmd=on&id=0&ir=a,14,a,14",
                "POST /control?cmd=on,typ,ir,seq,1,dta,14,28,14,28&id=0"};
        for (int i = 0; i < kinds.length; i++) {
            // Only one device is listed per round, so the request can only come from that kind.
            activity.networkDevices.clear();
            addDevice(kinds[i], server.getPort()).sendAllIR = true;
            send(dialog, CODE);
            // Requests pile up on the server, so round i waits for i + 1 of them.
            final int count = i + 1;
            waitFor(() -> server.requests.size() == count);
            assertEquals(requests[i], server.requests.get(i));
        }
        // The emitter saw only the first send: once a device sends all IR, dialog codes no longer
        // reach the emitter.
        assertEquals(1, transmissions.size());
    }

    @Test
    public void eachCodeCheckResultShowsItsMessage() {
        startApp();
        shadowOf(activity).clickMenuItem(R.id.menu_send_ir);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edit_ircode);
        // Each row pairs an input with the error message the field must show. 15999 and 80001 lie
        // just outside the accepted frequencies, and three durations fail the even check.
        Object[][] cases = {
                {"  ", R.string.ir_code_empty},
                {"38000,38,76", R.string.ir_code_too_short},
                {"38k,38,76,38,76", R.string.ir_code_no_number},
                {"38000,38,x,38,76", R.string.ir_code_no_number},
                {"15999,38,76,38,76", R.string.ir_code_frequency},
                {"80001,38,76,38,76", R.string.ir_code_frequency},
                {"38000,38,76,38", R.string.ir_code_even},
                {"38000,38,0,38,76", R.string.ir_code_zero}};
        for (Object[] c : cases) {
            send(dialog, (String) c[0]);
            assertEquals((String) c[0], activity.getString((Integer) c[1]), String.valueOf(field.getError()));
        }
        // None of the rejected codes was queued for the IR thread.
        assertTrue(activity.irdaServiceThreat.oneShotCommand.isEmpty());
        send(dialog, CODE);
        // A valid code clears the error left by the last rejected one.
        assertNull(field.getError());
        waitFor(() -> transmissions.size() == 1);
    }

    @Test
    public void prefixPicksTheSender() {
        startApp();
        NetworkDevice esp = addDevice(new Esp8266(), server.getPort());
        esp.sendAllIR = true;
        // "irHw=-1;" sends to the emitter even though the ESP sends all IR.
        activity.irdaServiceThreat.oneShotCommand.add("irHw=-1;" + CODE);
        waitFor(() -> transmissions.size() == 1);
        // A code put straight on the list without a prefix also goes to the emitter, unlike the
        // dialog sends in the first test.
        activity.irdaServiceThreat.oneShotCommand.add(CODE);
        waitFor(() -> transmissions.size() == 2);
        assertTrue(server.requests.isEmpty());

        esp.sendAllIR = false;
        // "irHw=<id>;" picks that device even with sendAllIR off, and the prefix does not appear
        // in the request.
        activity.irdaServiceThreat.oneShotCommand.add("irHw=" + esp.id + ";" + CODE);
        waitFor(() -> server.requests.size() == 1);
        assertEquals("POST /ir?code=" + CODE, server.requests.get(0));
        assertEquals(2, transmissions.size());
    }

    @Test
    public void pausesDelayTheNextCode() {
        startApp();
        // Each row holds a pause command and its minimum delay in ms; "0,5s" writes half a second
        // with a decimal comma, which gives 500 ms.
        String[][] pauses = {{"PauseMillis300", "300"}, {"Pause0,5s", "500"}};
        for (String[] pause : pauses) {
            transmissions.clear();
            // The start time is taken before the pause is queued, so the measured span covers the
            // whole pause.
            long start = System.nanoTime();
            activity.irdaServiceThreat.oneShotCommand.add(pause[0]);
            activity.irdaServiceThreat.oneShotCommand.add(CODE);
            waitFor(() -> transmissions.size() == 1);
            long millis = TimeUnit.NANOSECONDS.toMillis(transmissions.get(0).nanoTime - start);
            assertTrue(pause[0] + " took " + millis + " ms", millis >= Long.parseLong(pause[1]));
        }
    }

    @Test
    public void permaCodeAlternatesWithItsToggleCodeAndStopsWhenASendFails() throws Exception {
        startApp();
        IrdaServiceThreat thread = activity.irdaServiceThreat;
        // The toggle's 19 and 38 cycles at 38 kHz give 500 and 1000 µs, half of CODE's durations,
        // so the two patterns stay apart in the trace.
        thread.permaToggleCommand = "38000,19,38,19,38";
        thread.permaSendCommand = CODE;
        // The thread repeats the perma code in turn with the toggle code: transmissions 0 and 2
        // are CODE, and 1 and 3 are the toggle.
        waitFor(() -> transmissions.size() >= 4);
        thread.permaSendCommand = null;
        int[] toggleMicros = {500, 1000, 500, 1000};
        for (int i = 0; i < 4; i++)
            assertArrayEquals(i % 2 == 0 ? CODE_MICROS : toggleMicros, transmissions.get(i).pattern);

        thread.permaToggleCommand = "38000,19,38,19,38";
        // A frequency that is not a number makes the send fail, after which the thread clears both
        // perma fields.
        thread.permaSendCommand = "x,38,76,38,76";
        waitFor(() -> thread.permaSendCommand == null && thread.permaToggleCommand == null);

        // a device that queues nothing for the code leaves the sender running
        NetworkDevice url = addDevice(new NetworkDeviceUrl(), server.getPort());
        thread.permaSendCommand = "irHw=" + url.id + ";" + CODE;
        Thread.sleep(200);
        thread.permaSendCommand = null;
        int sent = transmissions.size();
        // A one-shot code still reaches the emitter, which shows the thread kept running.
        thread.oneShotCommand.add(CODE);
        waitFor(() -> transmissions.size() == sent + 1);
    }

    @Test
    public void commandsQueuedFromSeveralThreadsAreAllKept() throws Exception {
        startApp();
        IrdaServiceThreat sender = activity.irdaServiceThreat;
        // The thread is stopped and joined first, so nothing takes commands off the list while it
        // is being filled.
        sender.comeToEnd = true;
        sender.join();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // Four threads call networkHttpRequest at the same time, each one 10000 times.
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 10000; i++)
                    sender.networkHttpRequest("http://127.0.0.1/" + i);
            });
            threads[t].start();
        }
        for (Thread thread : threads)
            thread.join();
        // 4 × 10000 = 40000, so any add lost between the concurrent calls would show as a smaller
        // count.
        assertEquals(40000, sender.oneShotCommand.size());
    }

    @Test
    public void refusedRequestShowsTheNetworkErrorForFiveSeconds() throws Exception {
        startApp();
        int closedPort;
        // Binding port 0 gets a free loopback port, and closing the socket at once leaves a port
        // that refuses connections.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        addDevice(new Esp8266(), closedPort).sendAllIR = true;
        // irHw=0 reaches the ESP that sends all IR, and its request then fails.
        activity.irdaServiceThreat.oneShotCommand.add("irHw=0;" + CODE);
        TextView error = activity.findViewById(R.id.textView_networkError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().toString(), error.getText().toString().contains("ConnectException"));
        // At 4900 ms the error is still shown; 100 ms later, at 5 s, it is hidden.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, error.getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void htcOneM7HandsThePatternToTheHtcSdk() {
        // Marking the build as an HTC device m7 makes the thread send through its CIRControl
        // instead of the emitter.
        ShadowBuild.setManufacturer("HTC");
        ShadowBuild.setDevice("m7");
        startApp();
        CIRControl htc = activity.irdaServiceThreat.mHTCControl;
        activity.irdaServiceThreat.oneShotCommand.add(CODE);
        waitFor(() -> htc.transmitted.size() == 1);
        HtcIrData data = htc.transmitted.get(0);
        assertEquals(38000, data.frequency);
        // The HTC SDK receives the raw carrier-cycle counts, not the microseconds the emitter
        // gets.
        assertArrayEquals(new int[]{38, 76, 38, 76}, data.frame);
        assertTrue(transmissions.isEmpty());
    }

    @Test
    public void withoutEmitterOrNetworkSenderTheNoIrDialogShows() {
        // There is no emitter and no network device is listed, so irHw=0 has no sender.
        ShadowConsumerIrManager.hasEmitter = false;
        startApp();
        activity.irdaServiceThreat.oneShotCommand.add("irHw=0;" + CODE);
        // The alert is posted from the IR thread, so the test waits for it instead of checking at
        // once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.no_ir_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(transmissions.isEmpty());
    }
}
