/*
 * Runs a background thread that sends infrared codes and HTTP requests queued by the activity. The
 * constructor probes the device once and stores a hardware kind in IrdaHardwareID. SendIRCode
 * switches on that kind to choose a reflective system service, the CIRControl library or
 * ConsumerIrManager, unless a network device known to MainActivity takes the code instead. Callers
 * add items to oneShotCommand or set permaSendCommand and permaToggleCommand, and run polls these
 * until comeToEnd is set. Progress is reported through messages posted to the shared handler, and
 * the passed context must be a MainActivity.
 */
package de.meldalor.rcoid;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import com.htc.circontrol.CIRControl;
import com.htc.htcircontrol.HtcIrData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class IrdaServiceThreat extends Thread {

    /**
     * Values for Message.what sent to handler, so the UI can show or hide the optical and network
     * indicators.
     */
    final static int SHOW_FEEDBACK = 1;
    final static int HIDE_FEEDBACK = 0;
    final static int SHOW_NETWORK_ERROR = 2;
    final static int SHOW_NETWORK_FEEDBACK = 3;
    final static int HIDE_NETWORK_FEEDBACK = 4;

    /**
     * Public hardware kinds. IrdaHardwareID keeps NO_IRDA_HARDWARE when the constructor finds no
     * emitter.
     */
    final static int NO_IRDA_HARDWARE = 0;
    final static int HTC_IRDA_HARDWARE = 2;

    /**
     * Results of irdaCodeCheck, ordered by the first failing check and not by severity.
     */
    final static int CODEFINE = 0;
    final static int CODEWRONG = 1;
    final static int CODEFREQUENZ = 2;
    final static int CODELASTMUSTBEOFF = 3;
    final static int CODENONUMBER = 4;
    final static int CODEIMPULSE0 = 5;
    final static int CODEISEMPTY = 6;

    /**
     * Private hardware kinds. Together with the two above they form the full set of cases handled
     * by the switch in SendIRCode.
     */
    private static final int SGS4_IR_BLASTER = 1;
    private static final int KITKAT_IRDA_HARDWARE = 3;
    private static final int KITKAT_LIFETAB_IRDA_HARDWARE = 4;
    private static final int LOLYPOP_IRDA_HARDWARE = 5;
    private ConsumerIrManager androidIrManager = null;


    //for HTC One M7 (GSM) the following value is 2
    int IrdaHardwareID = 0;
    public CIRControl mHTCControl = null;
    private myApplication myApp;
    private Method writeIrda = null;
    private Object irdaService = null;
    /**
     * Stop flag polled by run on each pass. Setting it to true ends the loop after the current
     * command.
     */
    volatile Boolean comeToEnd = false;
    /**
     * Set from outside. Feedback methods skip optical messages while it is null.
     */
    Handler handler = null;
    private Context context = null;
    /**
     * Only changes the idle sleep in run from 20 ms to 200 ms. Queued commands still run while it
     * is set.
     */
    boolean pause = false;
    /**
     * FIFO queue of IR codes, pause tokens and URLs. It is synchronized because callers add items
     * from other threads while run reads and removes the head.
     */
    final List<String> oneShotCommand = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Repeated on every pass of run until cleared. When permaToggleCommand is also set, run
     * alternates between the two codes.
     */
    String permaSendCommand = null;
    String permaToggleCommand = null;
    /**
     * True when the next perma pass must send permaToggleCommand instead of permaSendCommand.
     */
    private boolean togglePermaCode = false;


    /**
     * Detection order matters: the first kind that succeeds returns, so a device matching several
     * checks gets the earliest one.
     */
    IrdaServiceThreat(Context context) {
        myApp = (myApplication) ((MainActivity) context).getApplication();
        this.context = context;
        try {
            // Any failure here, such as no service named "irda" or no write_irsend(String) method,
            // falls through to the next probe.
            irdaService = myApp.getSystemService("irda");
            writeIrda = irdaService.getClass().getMethod("write_irsend", String.class);
            //for SGS4 IR blaster
            IrdaHardwareID = SGS4_IR_BLASTER;
            return;

        } catch (Exception ignore) {
        }
        try {
            // The else branch throws only to reach the shared catch. The same catch also covers
            // the CIRControl class being absent at runtime.
            if ("HTC".equals(android.os.Build.MANUFACTURER) && "m7".equals(Build.DEVICE)) {
                mHTCControl = new CIRControl(context, mHTCHandler);
                mHTCControl.start();
                IrdaHardwareID = HTC_IRDA_HARDWARE;    //for HTC One M7
                return;
            } else
                throw new NoClassDefFoundError();
        } catch (NoClassDefFoundError ignore) {
        }
        try {

            androidIrManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            // Without an emitter the constructor returns with IrdaHardwareID still
            // NO_IRDA_HARDWARE.
            if (androidIrManager == null || !androidIrManager.hasIrEmitter())
                return;
            String manufacturerAndModel = Build.MANUFACTURER + " " + Build.MODEL;
            if (manufacturerAndModel.equals("LENOVO LIFETAB_S785X")
                    || manufacturerAndModel.equals("LENOVO LIFETAB_S1033X")
                    || manufacturerAndModel.equals("LENOVO LIFETAB_S1034X")
                    || manufacturerAndModel.equals("LENOVO LIFETAB_S831X")

                    ) {
                IrdaHardwareID = KITKAT_LIFETAB_IRDA_HARDWARE;
                return;
            }
            // For API 19 only the first digit after the last dot of the release decides. "4.4" has
            // a single dot, so KITKAT. "4.4.2" gives 2, so KITKAT. "4.4.4" gives 4, so LOLYPOP,
            // which converts patterns to microseconds.
            if (Build.VERSION.SDK_INT == 19) {
                //do work for your 4.4 device here
                int lastpoint = Build.VERSION.RELEASE.lastIndexOf(".");

                if (lastpoint == Build.VERSION.RELEASE.indexOf("."))
                    IrdaHardwareID = KITKAT_IRDA_HARDWARE;
                else {
                    int subRel = Integer.valueOf(Build.VERSION.RELEASE.substring(lastpoint + 1, lastpoint + 2));
                    if (subRel < 3) IrdaHardwareID = KITKAT_IRDA_HARDWARE;
                    else IrdaHardwareID = LOLYPOP_IRDA_HARDWARE;
                }
            } else {
                IrdaHardwareID = LOLYPOP_IRDA_HARDWARE;
            }
        } catch (NoClassDefFoundError ignore) {
        }
    }

    /**
     * Checks a comma-separated code: the frequency first, then an odd count of positive durations.
     * Example: "38000,10,20,30" has 4 tokens and returns CODELASTMUSTBEOFF, while
     * "38000,10,20,30,40" returns CODEFINE.
     */
    static int irdaCodeCheck(String ircode) {
        ircode = ircode.trim();
        // Strips this exact 13-character prefix, so the remaining checks see only the frequency
        // and the durations.
        if ((ircode.indexOf("sendir,1:1,1,")) == 0) {
            ircode = ircode.substring(13);
        }
        if (ircode.equals(""))
            return CODEISEMPTY;
        String s[] = ircode.split(",");


        // Fewer than 4 tokens is rejected before any number is parsed.
        if (s.length < 4) return CODEWRONG;
        try {
            int j = Integer.parseInt(s[0]);
            // The first token is the carrier frequency and must lie within 16000 to 80000
            // inclusive.
            if (j < 16000 || j > 80000)
                return CODEFREQUENZ;
        } catch (NumberFormatException e) {
            return CODENONUMBER;
        }
        // The frequency plus an even number of durations makes the token count odd. An even count
        // means the last on-pulse has no following off-time.
        if (s.length % 2 == 0) return CODELASTMUSTBEOFF;
        for (int i = 1; i < s.length; i++) {
            try {
                int j = Integer.parseInt(s[i]);
                if (j <= 0) return CODEIMPULSE0;
            } catch (NumberFormatException e) {
                return CODENONUMBER;
            }

        }

        return CODEFINE;
    }
    
    /**
     * Returns null when Wi-Fi is off, the manager is missing, or no access point is joined
     * (network id -1). Otherwise it returns the SSID without surrounding quotes.
     */
    public String getSSID() {
        Context context = myApp;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null == wifiManager || !wifiManager.isWifiEnabled()) {
            myApplication.logD("wifiManager.isWifiEnabled() = false");
            return null;
        } else {
            myApplication.logD("wifiManager.isWifiEnabled() = true");
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info.getNetworkId() == -1) {
            myApplication.logD("info.getNetworkId() == -1 und info.getSSID()=" + info.getSSID());
            return null; // Not connected to an access point
        }
        String ssid = info.getSSID();
        // The SSID may be reported surrounded by quotes
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            // Unquote it (remove leading and trailing quote).
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Returns true only when the given SSID equals the current one. If the platform reports
     * "<unknown ssid>", it shows a toast and returns false.
     */
    public boolean isInWiFi(String SSID) {
        if (SSID == null) {
            myApplication.logD("isInWiFi(ssid) returns false because ssid  == null");
            return false; // null SSID
        }

        String currentSSID = getSSID();
        if (currentSSID == null) {
            myApplication.logD("isInWiFi(ssid) returns false because currentSsid == null");
            return false; // Not connected to an access point
        }
        if (currentSSID.equals("<unknown ssid>")) {
            myApplication.logD("SSID konnte nicht ermittelt werden");
            Toast(context.getString(R.string.unknownssid));
            return false;
        } else {
            myApplication.logD("isInWiFi(ssid) compares ssid " + SSID + " with currentSsid " + currentSSID + " and returns " + SSID.equals(currentSSID));
            return SSID.equals(currentSSID); // request issued from a specific access point?
        }
    }

    /**
     * Toasts must be shown on the UI thread, so the call is posted through the activity because
     * this method runs on the worker thread.
     */
    void Toast(final String message) {
        ((MainActivity) context).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns false for an empty code, a bad frequency, a failed reflective call or no hardware. A
     * true result does not always mean a signal left the device.
     */
    private boolean SendIRCode(String code) {

        if (code == null || code.equals("")) {
            return false;
        }
        // An optional "irHw=<id>;" prefix selects a network device. "irHw=0;" keeps the activity's
        // send-all id, "irHw=-1;" and a missing prefix use 0, and "irHw=5;38000,..." uses id 5
        // with code "38000,...".
        long irHw = ((MainActivity) context).getNetworkDeviceSendingAllId();

        if (code.startsWith("irHw=0;")) {
            code = code.substring(7);
        } else if (code.startsWith("irHw=-1;")) {
            irHw = 0;
            code = code.substring(8);
        } else if (code.startsWith("irHw=")) {
            irHw = Long.parseLong(code.substring(5, code.indexOf(';')));
            code = code.substring(code.indexOf(';') + 1);
        } else {
            irHw = 0;
        }

        // When a network device exists for the id, the local hardware is skipped. The method
        // returns true even if the device was busy and the code was not sent.
        if (((MainActivity) context).getNetworkDevice(irHw) != null) {
            if (!((MainActivity) context).getNetworkDevice(irHw).isBusy()) {
                synchronized (oneShotCommand) {
                    ((MainActivity) context).getNetworkDevice(irHw).sendIR(this, code);
                    //move the last queued command to the second position
                    if (oneShotCommand.size() > 1) {
                        // Moves the newest queued item to index 1, just after the head that run is
                        // currently processing. Example: [A,B,C] becomes [A,C,B].
                        oneShotCommand.add(1, oneShotCommand.get(oneShotCommand.size() - 1));
                        oneShotCommand.remove(oneShotCommand.size() - 1);
                    }
                }
            }
            return true;
        }
        switch (IrdaHardwareID) {
            case SGS4_IR_BLASTER:
                // Each loop adds two "1" tokens after the frequency until at least 9 tokens exist.
                // "38000,10,20" becomes "38000,1,1,1,1,1,1,10,20". A 4-token code grows to 10
                // because tokens are added in pairs.
                ArrayList<String> newCode_tokenList = new ArrayList<>(Arrays.asList(code.split(",")));

                // pad with "1" entries after the frequency until at least 9 values are present
                while (newCode_tokenList.size() < 9) {
                    newCode_tokenList.add(1, "1");
                    newCode_tokenList.add(1, "1");
                    code = newCode_tokenList.get(0);
                    for (int i = 1; i < newCode_tokenList.size(); i++) {
                        code += ",";
                        code += newCode_tokenList.get(i);
                    }
                }

                try {
                    writeIrda.invoke(irdaService, code);
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                    return false;
                }
                break;

            case HTC_IRDA_HARDWARE:
                myApplication.logD("IrdaServiceThreat.SendIrCode:  IrdaHardwareID = HTC_IRDA_HARDWARE Code=" + code);
                if (mHTCControl != null) {
                    if (!mHTCControl.isStarted())
                        mHTCControl.start();
                    int timeOutCounter = 0;
                    // Waits up to 100 polls of 10 ms, about one second, for CIRControl to report
                    // started. If it never starts, nothing is sent and the method still returns
                    // true.
                    while (!mHTCControl.isStarted() && timeOutCounter < 100) {
                        timeOutCounter++;
                        try {
                            sleep(10);
                            myApplication.logD("Warte auf mHTCControl.isStarted()");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }


                    if (mHTCControl.isStarted()) {
                        String s[] = code.split(",");
                        // The frequency is token 0, and every later token becomes a pattern entry.
                        int patterns[] = new int[s.length - 1];
                        for (int i = 1; i < s.length; i++)
                            patterns[i - 1] = Integer.parseInt(s[i]);
                        HtcIrData irdata = new HtcIrData(1, Integer.parseInt(s[0]), patterns);

                        mHTCControl.transmitIRCmd(irdata, true);
                        // Blocks for the computed duration of the code plus 150 ms, so the next
                        // command does not overlap this transmission.
                        long time = (long) timeToSend(code);
                        int distance = 150;
                        try {
                            sleep(time + distance);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    }
                }
                break;

            case KITKAT_IRDA_HARDWARE:
            case KITKAT_LIFETAB_IRDA_HARDWARE:
            case LOLYPOP_IRDA_HARDWARE:
                String values[] = code.split(",");
                int frequ = 0;
                try {
                    frequ = Integer.parseInt(values[0]);
                } catch (NumberFormatException e) {
                    e.fillInStackTrace();
                    return false;
                }

                int patterns[];
                // On these model strings the pattern is one entry longer than the token count.
                // patterns[0] and patterns[1] are 1, and the durations fill indexes 2 onward.
                if (Build.MODEL.contains("SM-G920") || Build.MODEL.contains("SM-G925")) {
                    // On SM-G920/SM-G925 the pattern gets '1', '1' prepended
                    patterns = new int[values.length + 1];
                    patterns[0] = 1;
                    patterns[1] = 1;
                    for (int i = 1; i < values.length; i++)
                        patterns[i + 1] = Integer.parseInt(values[i]);
                } else {
                    patterns = new int[values.length - 1];
                    for (int i = 1; i < values.length; i++)
                        patterns[i - 1] = Integer.parseInt(values[i]);
                }
                // On HTC devices replace a short final pause (<10) with a longer one (2000)
                if ("HTC".equals(android.os.Build.MANUFACTURER) && (patterns[patterns.length - 1] < 10)) {
                    patterns[patterns.length - 1] = 2000;
                }
                if ("HUAWEI".equals(android.os.Build.MANUFACTURER) && (patterns[patterns.length - 1] < 10)) {
                    patterns[patterns.length - 1] = 760;
                }

                for (int i = 0; i < patterns.length; i++) {
                    // Only LOLYPOP and LIFETAB convert, and a final entry of 9 or less is left
                    // unconverted. Example at 38000 Hz: 76 becomes 76*1000000/38000 = 2000.
                    // KITKAT_IRDA_HARDWARE passes counts unchanged.
                    if ((IrdaHardwareID == LOLYPOP_IRDA_HARDWARE
                            || IrdaHardwareID == KITKAT_LIFETAB_IRDA_HARDWARE)
                            && (i != patterns.length - 1 || patterns[i] > 9)
                            ) {
                        /*
                         * ConsumerIrManager.transmit() takes pulse lengths in microseconds,
                         * while the codes count carrier cycles, so convert using the frequency.
                         */
                        float tempPattern = patterns[i];
                        tempPattern = tempPattern * 1000000 / frequ;
                        patterns[i] = Math.round(tempPattern);
                    }

                }
                try {
                    androidIrManager.transmit(frequ, patterns);
                } catch (SecurityException | IllegalArgumentException | UnsupportedOperationException e) {
                    e.printStackTrace();
                    // The error toast is posted only while the activity is still alive, so no
                    // toast is attached to a finishing or destroyed activity.
                    if (myApp != null && !((MainActivity) context).isFinishing() && !((MainActivity) context).isDestroyed()) {
                        ((MainActivity) context).runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(context, myApp.getString(R.string.error_sending_ir_signal) + "\n" + e.getMessage(), Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }
                //Pause sending after command IF last number in patterns is < 10 (Pause).
                if (patterns[patterns.length - 1] < 10)
                    try {
                        sleep((long) timeToSend(code) + 40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                break;
            case NO_IRDA_HARDWARE:
            default:
                try {
                    // When no emitter is available, the activity's dialog is shown instead of
                    // sending.
                    if (!((MainActivity) context).isFinishing() && !((MainActivity) context).isDestroyed()) {
                        ((MainActivity) context).runOnUiThread(new Runnable() {

                            public void run() {
                                ((MainActivity) context).showNoIrDialog();

                            }
                        });
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                return false;
        }
        return true;
    }

    /**
     * Returns the total duration in milliseconds of all durations counted in carrier cycles, or 0
     * if parsing fails. At 38000 Hz one cycle is 1/38 ms, so "38000,10,20" gives 30/38, about 0.79
     * ms.
     */
    private double timeToSend(String code) {
        try {
            String values[] = code.split(",");
            int frequ = Integer.parseInt(values[0]);
            double cycleMillis = 1. / (frequ / 1000.);
            double timeToSend = 0;
            for (int i = 1; i < values.length; i++) {
                timeToSend += Integer.parseInt(values[i]) * cycleMillis;
            }
            return timeToSend;//millisecond
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return 0;
    }

    /**
     * Each pass handles at most one queued item, then one perma send, and sleeps only when no
     * perma command is active. Perma repetition is therefore paced by SendIRCode itself.
     */
    public void run() {

        while (!comeToEnd) {
            if (oneShotCommand.size() != 0) {
                // Pause tokens sleep on this thread, delaying later queued items by 500 ms or by
                // the given count.
                if (oneShotCommand.get(0).equals("Pause0,5s")) {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (oneShotCommand.get(0).startsWith("PauseMillis")) {
                    try {
                        // The number follows the 11-character "PauseMillis" token.
                        // "PauseMillis250" sleeps 250 ms.
                        sleep(Long.valueOf(oneShotCommand.get(0).substring(11)));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else if (oneShotCommand.get(0).startsWith("http://")) {
                    gimmeNetworkFeedback();
                    // The network indicator is hidden here only on success. On failure,
                    // gimmeErrorFeedback hides it after 5 seconds.
                    if (sendNetworkAction(oneShotCommand.get(0)))
                        hideNetworkFeedback();
                } else {
                    gimmeFeedback();
                    SendIRCode(oneShotCommand.get(0));
                }
                // The head is removed only after it has been processed, so callers adding items
                // meanwhile do not disturb it.
                oneShotCommand.remove(0);
            }
            if (permaSendCommand != null && !permaSendCommand.equals("")) {
                gimmeFeedback();

                if (togglePermaCode) {
                    SendIRCode(permaToggleCommand);
                    togglePermaCode = false;
                } else {
                    // A failed send clears both perma commands, which stops repetition and ends
                    // toggling.
                    if (!SendIRCode(permaSendCommand)) {
                        permaSendCommand = null;
                        permaToggleCommand = null;
                    }
                    if (permaToggleCommand != null) {
                        togglePermaCode = true;
                    }
                }
            } else {
                // Clears a pending toggle so that a later perma command starts with
                // permaSendCommand.
                togglePermaCode = false;

                if (pause) {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            }

        }
    }


    /**
     * Passed to CIRControl. It defines no message handling of its own.
     */
    private static Handler mHTCHandler = new Handler() {
    };

    /**
     * Vibrates for 50 ms and shows the optical indicator, with the hide message posted 100 ms
     * later.
     */
    private void gimmeFeedback() {
        if (myApp.hapticFeedback)
            vibrate(50);
        if (myApp.opticalFeedback && handler != null) {
            Message message = handler.obtainMessage();
            message.what = IrdaServiceThreat.SHOW_FEEDBACK;
            handler.sendMessage(message);

            handler.postDelayed(new Runnable() {
                public void run() {
                    Message message1 = handler.obtainMessage();
                    message1.what = IrdaServiceThreat.HIDE_FEEDBACK;
                    handler.sendMessage(message1);
                }
            }, 100);
        }

    }

    /**
     * Unlike gimmeFeedback, this leaves the indicator shown. It is hidden by hideNetworkFeedback
     * or by the error path.
     */
    private void gimmeNetworkFeedback() {
        if (myApp.hapticFeedback)
            vibrate(50);
        if (myApp.opticalFeedback && handler != null) {
            Message message = handler.obtainMessage();
            message.what = IrdaServiceThreat.SHOW_NETWORK_FEEDBACK;
            handler.sendMessage(message);
        }
    }

    private void hideFeedback() {
        Message message = handler.obtainMessage();
        message.what = IrdaServiceThreat.HIDE_FEEDBACK;
        handler.sendMessage(message);
    }

    /**
     * Does not check handler for null, so handler must be set before a network action succeeds.
     */
    private void hideNetworkFeedback() {
        Message message = handler.obtainMessage();
        message.what = IrdaServiceThreat.HIDE_NETWORK_FEEDBACK;
        handler.sendMessage(message);
    }

    /**
     * Shows the error text, then hides the network indicator after 5000 ms.
     */
    private void gimmeErrorFeedback(String errorText) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = errorText;
            message.what = IrdaServiceThreat.SHOW_NETWORK_ERROR;
            handler.sendMessage(message);

            handler.removeCallbacks(null);

            handler.postDelayed(new Runnable() {
                public void run() {
                    Message message1 = handler.obtainMessage();
                    message1.what = IrdaServiceThreat.HIDE_NETWORK_FEEDBACK;
                    handler.sendMessage(message1);
                }
            }, 5000);
        }
    }

    /**
     * Queues the URL behind any pending items. run sends it as a POST when it reaches the head.
     */
    void networkHttpRequest(String url) {
        oneShotCommand.add(url);
    }

    /**
     * Sends a POST with an empty form body, using a 3-second connect timeout and a 30-second read
     * timeout. The response is read fully but not used, and true means no exception occurred.
     */
    private boolean sendNetworkAction(String address) {
        URL url;
        myApplication.logD("irdaServiceThreat HTTP POST " + address);
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            gimmeErrorFeedback(e.toString());
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setConnectTimeout(3 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.flush();
            writer.close();

            InputStreamReader reader = new InputStreamReader(
                    connection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder responseBody = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                responseBody.append(line).append("\n");
            }
            reader.close();
            bufferedReader.close();

        } catch (IOException e) {
            if (connection != null)
                connection.disconnect();
            gimmeErrorFeedback(e.toString());
            return false;
        }
        return true;
    }


    /**
     * Uses the application context when available and the activity otherwise. VibrationEffect is
     * used from API 26, and the older long-argument call is used below that.
     */
    private void vibrate(long time) {
        Vibrator v;
        if (myApp != null)
            v = (Vibrator) myApp.getSystemService(Context.VIBRATOR_SERVICE);
        else
            v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator())
            if (Build.VERSION.SDK_INT >= 26) {
                v.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(time);
            }
    }

}
