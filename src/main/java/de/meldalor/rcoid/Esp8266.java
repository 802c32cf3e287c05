/*
 * Models an ESP8266/ESP32 network device that the app drives over HTTP. It reads its stored fields
 * from a versioned object stream, and it builds request URLs either from its local IP and port or
 * from an external URL and port. The edit dialog binds each text field straight to a device field
 * through TextWatchers, and each edit sets the application's file_changed flag. While the dialog
 * is open, a background thread walks the Phase state machine: it finds the ESP access point, polls
 * /getip, and calls /reset. A button thread sends Wi-Fi credentials to /setting. The volatile
 * scanWIFI flag and the shared Phase object tie these threads to the dialog's lifetime.
 */
package de.meldalor.rcoid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class Esp8266 extends Esp {
    /**
     * Read by the scan thread's loop and written on the UI thread by the dismiss listener, so it
     * is volatile. It belongs to the device instance, not to one dialog, so opening the dialog
     * again sets it back to true.
     */
    private volatile boolean scanWIFI = true;
    Esp8266() {
        super();
    }

    /**
     * Copies the connection fields from another device but always sets sendAllIR to false.
     * defineThisAsIrStandard uses this constructor, so the global IR sender copy never carries the
     * send-all flag.
     */
    Esp8266(NetworkDevice nd) {
        super();
        name = nd.name;
        ip.setIP(nd.ip.getIP());
        id = nd.id;
        sendAllIR = false;
        ipPort = nd.ipPort;
        dnsUrl = nd.dnsUrl;
        dnsPort = nd.dnsPort;
        ssid = nd.ssid;
        otherRoute = nd.otherRoute;
    }

    /**
     * Reads fields in the fixed order the writer uses, so both orders must stay in step. Files
     * below version 3 leave sendAllIR at its initial value. Files below version 5 leave port, URL,
     * SSID and route at their initial values.
     */
    Esp8266(ObjectInputStream input, int version) throws IOException, ClassNotFoundException {
        name = (String) input.readObject(); // name of the device
        ip.setIP((String) input.readObject()); // ip of the device
        id = input.readLong(); // id of the device
        if (version >= 3) {
            sendAllIR = input.readBoolean();
        }
        if (version >= 5) {
            ipPort = input.readInt();
            dnsUrl = (String) input.readObject();
            dnsPort = input.readInt();
            ssid = (String) input.readObject();
            otherRoute = input.readBoolean();
        }
    }

    @Override
    void writeToFile(ObjectOutputStream output) throws IOException {
        // Passes the device kind to the writer. The reading constructor above gets the version
        // of the file and reads the port, URL, SSID and route fields when it is 5 or higher.
        writeToFile(output, NET_DEV_ESP8266);
    }


    //##########################  HttpRequests ###################################################
    @Override
    void sendHttpRequest(final IrdaServiceThreat ist, String param) {
        // A null or empty parameter sends nothing and queues no request.
        if ((param != null) && (!param.equals(""))) {
            // isInWiFi(ssid) tells whether the phone is on this device's configured network, which
            // selects the route in getHttpRequestURL.
            ist.networkHttpRequest(getHttpRequestURL(param, ist.isInWiFi(ssid)));
        }
    }

    @Override
    String getHttpRequestURL(String param, boolean isConnectedToSsid) {
        if (isConnectedToSsid || (!otherRoute) || (!URLUtil.isValidUrl(dnsUrl))) {
            return "http://" + ip.getIP() + ":" + ipPort + "/" + param;
        } else
            return dnsUrl + ":" + dnsPort + "/" + param;
    }

    @Override
    void generateParam(final Context context, final EditText etl_netDevParam, final TextView etl_netDevLine1, final TextView etl_netDevLine2, final TextView etl_netDevLine3) {
        // Opens a picker for a GPIO pin and an action, then writes three human-readable
        // description lines and the request parameter into the caller's views.
        final Dialog dlg = new Dialog(context);
        dlg.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dlg.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.hdpi_symbol_device_network);
        dlg.setContentView(R.layout.dlg_esp8266_generate_param);
        dlg.setTitle(R.string.action);
        Spinner spinner = dlg.findViewById(R.id.spinnerESP);
        Button button_on = dlg.findViewById(R.id.button_on);
        Button button_toggle = dlg.findViewById(R.id.button_toggle);
        Button button_off = dlg.findViewById(R.id.button_off);
        // Builds 39 entries, GPIO0 to GPIO38, and marks those above 15 as ESP32. The spinner
        // position therefore equals the GPIO number, which the buttons pass on directly.
        String[] strings = new String[39];
        for (int i = 0; i < 39; i++) {
            strings[i] = "GPIO" + Integer.toString(i, 10) + (i > 15 ? " (ESP32)" : "");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_dropdown_item, strings);
        spinner.setAdapter(adapter);
        button_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etl_netDevLine1.setText(context.getString(R.string.digitalOutput));
                etl_netDevLine2.setText(String.format(Locale.GERMAN, context.getString(R.string.GPIOx), spinner.getSelectedItemPosition()));
                etl_netDevLine3.setText(context.getString(R.string.on));
                // The parameter string comes from the ESP8266OutParam format resource with the
                // GPIO number and a value. The on button uses "1", off uses "0" and toggle uses
                // "t". Locale.GERMAN fixes how the number is formatted.
                etl_netDevParam.setText(String.format(Locale.GERMAN, context.getString(R.string.ESP8266OutParam), spinner.getSelectedItemPosition(), "1"));
                dlg.dismiss();
            }
        });
        button_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etl_netDevLine1.setText(context.getString(R.string.digitalOutput));
                etl_netDevLine2.setText(String.format(Locale.GERMAN, context.getString(R.string.GPIOx), spinner.getSelectedItemPosition()));
                etl_netDevLine3.setText(context.getString(R.string.off));
                etl_netDevParam.setText(String.format(Locale.GERMAN, context.getString(R.string.ESP8266OutParam), spinner.getSelectedItemPosition(), "0"));
                dlg.dismiss();
            }
        });
        button_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etl_netDevLine1.setText(context.getString(R.string.digitalOutput));
                etl_netDevLine2.setText(String.format(Locale.GERMAN, context.getString(R.string.GPIOx), spinner.getSelectedItemPosition()));
                etl_netDevLine3.setText(context.getString(R.string.toggle));
                etl_netDevParam.setText(String.format(Locale.GERMAN, context.getString(R.string.ESP8266OutParam), spinner.getSelectedItemPosition(), "t"));
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Holds the scan thread's state codes. state is volatile because the scan thread, the password
     * thread and a UI-thread runnable all write it.
     */
    static class Phase {
        static final int SEARCH_AP = 0;
        static final int SCAN_ESP_IP = 1;
        static final int ESP_FOUND = 2;
        static final int ESP_LOGED_IN = 3;
        static final int START_STA_AP = 4;
        volatile int state = 0;
    }

    //############# ESP8266 EDIT DIALOG ###################################################
    private void setStatusText(final MainActivity mainActivity, final TextView textViewStatus, final String status, final ProgressBar progressBarEsp, final boolean indeterminate) {
        // Callers run on background threads, so the view updates are posted to the UI thread. The
        // indeterminate flag only shows or hides the progress bar.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textViewStatus.setText(status);
                progressBarEsp.setVisibility(indeterminate ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void showEditDeviceDialog(final MainActivity mainActivity, final ListView list_netDevices) {
        Button buttonDefineAsStd;
        final CheckBox cb_sendIR;
        // Must be set before the scan thread starts, or a flag left false by an earlier dismissal
        // would end the new loop at once.
        scanWIFI = true; // Threads starten für scan
        final Dialog dialog = new Dialog(mainActivity);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.dlg_edit_esp8266);
        dialog.setTitle(R.string.network_devices);
        final EditText et_ip = dialog.findViewById(R.id.edit_ip);
        final EditText et_ipPort = dialog.findViewById(R.id.edit_ipport);
        final EditText et_name = dialog.findViewById(R.id.edit_name);
        final EditText et_ssid = dialog.findViewById(R.id.edit_SSID);
        final Button buttonSetSSID = dialog.findViewById(R.id.buttonSetSSID);
        final EditText et_url = dialog.findViewById(R.id.edit_url);
        final EditText et_urlport = dialog.findViewById(R.id.edit_urlport);
        final CheckBox cb_otherRoute = dialog.findViewById(R.id.checkBox_otherroute);
        final RelativeLayout layoutSSID = dialog.findViewById(R.id.layout_ssid);
        final RelativeLayout layoutOtherroute = dialog.findViewById(R.id.layout_otherroute);
        final RelativeLayout layoutESPWifi = dialog.findViewById(R.id.layout_enter_pass);
        final EditText et_espSsid = dialog.findViewById(R.id.edit_ESPSSID);
        final EditText et_espPass = dialog.findViewById(R.id.edit_ESPPass);
        Button buttonSetESPPass = dialog.findViewById(R.id.buttonSetESPpass);
        final ProgressBar progressBarEsp = dialog.findViewById(R.id.progressBar);
        final TextView textViewStatus = dialog.findViewById(R.id.textView_status);
        // One Phase per dialog, shared by the scan thread, each password-sending thread and the UI
        // runnable that records a found IP.
        final  Phase phase = new Phase();

        // The IR checkbox and standard button are looked up only for IR-capable devices. Later
        // code checks both for null before use.
        if (isAbleToSendIr()) {
            cb_sendIR = dialog.findViewById(R.id.checkBox_send_ir);
            buttonDefineAsStd = dialog.findViewById(R.id.button_def_as_std);
        } else {
            cb_sendIR = null;
            buttonDefineAsStd = null;
        }
        et_espPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // The encoded value is not kept. The field's error mark is cleared when
                    // encoding succeeds and set when the encoding is unsupported.
                    URLEncoder.encode(s.toString(), "utf-8");
                    et_espPass.setError(null);

                } catch (UnsupportedEncodingException e) {
                    et_espPass.setError("Error");
                }


            }
        });

        buttonSetESPPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request runs on its own thread because Android forbids network calls on the
                // main thread. A click only acts while the scan thread is in ESP_FOUND; in any
                // other phase the thread ends without doing anything.
                Thread sendDataThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (phase.state == Phase.ESP_FOUND) {
                            try {
                                setStatusText(mainActivity, textViewStatus, mainActivity.getString(R.string.Passsended), progressBarEsp, true);
                                URL urlESPSetup;
                                // Sends the SSID and password, both URL-encoded, as query
                                // parameters to /setting on the ESP access point address.
                                // getResponseMessage is the call that actually performs the
                                // request.
                                urlESPSetup = new URL("http://" + mainActivity.myApp.ESPApAddress + "/setting?ssid=" + URLEncoder.encode(et_espSsid.getText().toString(), "utf-8") + "&pass=" + URLEncoder.encode(et_espPass.getText().toString(), "utf-8"));
                                HttpURLConnection espConnection = (HttpURLConnection) urlESPSetup.openConnection();
                                myApplication.logD("response= " + espConnection.getResponseMessage());
                                espConnection.disconnect();
                                // On success the scan loop moves to START_STA_AP, where it waits
                                // for the ESP to restart and then reconnects. Any failure sends it
                                // back to SEARCH_AP.
                                phase.state = Phase.START_STA_AP;
                            } catch (UnsupportedEncodingException e2) {
                                e2.printStackTrace();
                                phase.state = Phase.SEARCH_AP;
                            } catch (MalformedURLException e2) {
                                e2.printStackTrace();
                                phase.state = Phase.SEARCH_AP;
                            } catch (IOException e2) {
                                e2.printStackTrace();
                                phase.state = Phase.SEARCH_AP;
                            }
                        }
                    }
                });
                sendDataThread.start();

            }
        });

        try {
            Thread getIpThread = new Thread(new Runnable() {
                // The URL and first connection are built in field initializers of the anonymous
                // Runnable. If either throws, the exception escapes the constructor, the outer
                // catch shows the error, and no thread is started.
                final URL urlGetIp = new URL("http://" + mainActivity.myApp.ESPApAddress + "/getip");
                HttpURLConnection urlConnection = (HttpURLConnection) urlGetIp.openConnection();

                @Override
                public void run() {
                    // Each pass handles the current phase until scanWIFI turns false. SEARCH_AP
                    // retries every 5 s until connectToApSsid succeeds. SCAN_ESP_IP moves to
                    // ESP_FOUND on an OK from /getip. ESP_FOUND polls /getip until a real IP
                    // arrives. ESP_LOGED_IN calls /reset. START_STA_AP reconnects after the
                    // credentials were sent.
                    phase.state = Phase.SEARCH_AP;
                    StringBuilder respond = new StringBuilder();
                    while (scanWIFI) {

                        switch (phase.state) {
                            case Phase.SEARCH_AP:
                                setStatusText(mainActivity, textViewStatus, "suche AP", progressBarEsp, true);
                                // Once on the ESP access point, the credentials layout is shown so
                                // the user can enter the home network's SSID and password.
                                if (connectToApSsid()) {
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            layoutESPWifi.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    phase.state = Phase.SCAN_ESP_IP;
                                } else {
                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                break;
                            case Phase.SCAN_ESP_IP:
                                // Probing continues only while the phone reports no SSID, one of
                                // the two ESP access point names, or the unknown-SSID text. On any
                                // other network the loop falls back to SEARCH_AP.
                                if (mainActivity.getSSID() == null
                                        || mainActivity.getSSID().equals(mainActivity.getString(R.string.esp32APSSID))
                                        || mainActivity.getSSID().equals(mainActivity.getString(R.string.espAPSSID))
                                        || mainActivity.getSSID().equals(mainActivity.getString(R.string.unknown_ssid)))
                                {
                                    setStatusText(mainActivity, textViewStatus, "suche ESP IP", progressBarEsp, true);
                                    try {
                                        urlConnection = (HttpURLConnection) urlGetIp.openConnection();
                                        // The reader is created only to open the input stream. The
                                        // HTTP status message is then compared with "OK".
                                        new InputStreamReader(urlConnection.getInputStream());
                                        if (urlConnection.getResponseMessage().equals("OK")) {
                                            phase.state = Phase.ESP_FOUND;
                                        }
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                        phase.state = Phase.SEARCH_AP;
                                    }
                                    // Runs after both the success and the exception path, so every
                                    // probe's connection is closed before the next pass.
                                    urlConnection.disconnect();
                                } else
                                    phase.state = Phase.SEARCH_AP;
                                break;

                            case Phase.ESP_FOUND:
                                setStatusText(mainActivity, textViewStatus, mainActivity.getString(R.string.ESPfound), progressBarEsp, false);
                                try {
                                    urlConnection = (HttpURLConnection) urlGetIp.openConnection();
                                    InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                                    if (urlConnection.getResponseMessage().equals("OK")) {
                                        // Reads the whole body one char at a time. respond is
                                        // cleared first so text from earlier polls does not pile
                                        // up.
                                        int ch = in.read();
                                        respond.setLength(0);
                                        while (ch != -1) {
                                            respond.append((char) ch);
                                            ch = in.read();
                                        }
                                        myApplication.logD(respond.toString());
                                        if (!respond.toString().equals("(IP unset)") && !respond.toString().equals("0.0.0.0") && IP.isIP(respond.toString())) {
                                            myApplication.logD(respond.toString() + " != 0.0.0.0");
                                            final String espIp = respond.toString();
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Setting et_ip's text fires its watcher, which
                                                    // stores the address in ip and sets file_changed.
                                                    // The phase change happens on the UI thread together
                                                    // with it.
                                                    et_ip.setText(espIp);
                                                    phase.state = Phase.ESP_LOGED_IN;
                                                    textViewStatus.setText(mainActivity.getString(R.string.ESPloggedin));
                                                }
                                            });
                                        } else {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                                urlConnection.disconnect();
                                break;
                            // On success the state is not changed here, so this case runs again on
                            // the next pass: a 5 s wait, then another /reset request.
                            case Phase.ESP_LOGED_IN:
                                setStatusText(mainActivity, textViewStatus, mainActivity.getString(R.string.ESPloggedin), progressBarEsp, true);
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    urlConnection = (HttpURLConnection) new URL("http://" + mainActivity.myApp.ESPApAddress + "/reset").openConnection();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                    phase.state = Phase.SEARCH_AP;
                                }
                                try {
                                    // getResponseMessage is what sends the /reset request. Only a
                                    // failure here sends the loop back to SEARCH_AP.
                                    myApplication.logD("Response after Reset = " + urlConnection.getResponseMessage());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    phase.state = Phase.SEARCH_AP;
                                }
                                urlConnection.disconnect();
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutESPWifi.setVisibility(View.GONE);
                                    }
                                });
                                break;
                            case Phase.START_STA_AP:
                                try {
                                    // Gives the ESP time to restart after receiving credentials.
                                    // If the phone is still on its access point, the loop rereads
                                    // the IP the ESP now reports; otherwise it starts searching
                                    // again.
                                    Thread.sleep(5000);
                                } catch (InterruptedException e2) {
                                    e2.printStackTrace();
                                }
                                if (connectToApSsid()) {
                                    myApplication.logD("Phase START_STA_AP mit SSID verbunden");
                                    phase.state = Phase.SCAN_ESP_IP;
                                } else {
                                    phase.state = Phase.SEARCH_AP;
                                    myApplication.logD("Phase START_STA_AP nicht mit SSID verbunden");
                                }
                                break;
                        }
                    }
                }

                // Returns true when the current SSID is one of the two ESP access point names.
                // When the SSID is null, it probes /getip and returns true on an OK. In every
                // other case it returns false. The probe replaces the shared urlConnection field.
                private boolean connectToApSsid() {
                    String ssid = mainActivity.getSSID();
                        myApplication.logD("connectToApSsid()");
                        if (ssid != null && (ssid.equals(mainActivity.getString(R.string.espAPSSID)) || ssid.equals(mainActivity.getString(R.string.esp32APSSID)))) {
                            myApplication.logD("connectToApSsid(): " + ssid);
                            return true;
                        }
                        if (ssid == null) {
                            myApplication.logD("connectToApSsid() mit mull");
                            try {
                                urlConnection = (HttpURLConnection) urlGetIp.openConnection();
                                if (urlConnection.getResponseMessage().equals("OK")) {
                                    // bei mehrdeutiger SSID
                                    myApplication.logD("connectToApSsid() mit <unknown ssid> returns true");
                                    return true;
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }


                    return false;
                }
            });
            getIpThread.start();
        } catch (Exception e) {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutESPWifi.setVisibility(View.VISIBLE);
                    textViewStatus.setText(mainActivity.getString(R.string.error));
                }
            });
            e.printStackTrace();
        }


        // The fields are filled before any watcher is attached, so these initial setText calls
        // neither write back to the device nor set file_changed.
        et_ip.setText(ip.getIP());
        et_ipPort.setText(String.format(Locale.GERMAN, "%d", ipPort));
        et_name.setText(name);
        if (ssid != null)
            et_ssid.setText(ssid);
        else et_ssid.setText("");
        et_url.setText(dnsUrl);
        et_urlport.setText(String.format(Locale.GERMAN, "%d", dnsPort));
        cb_otherRoute.setChecked(otherRoute); // eventuellen anderen Weg überprüfen
        layoutSSID.setVisibility(otherRoute ? View.VISIBLE : View.GONE);
        layoutOtherroute.setVisibility(otherRoute ? View.VISIBLE : View.GONE);
        // Captured once when the dialog opens. The button shows the current SSID so one tap copies
        // it into the SSID field, and it is hidden when no SSID is known.
        final String actualSsid = mainActivity.getSSID();
        if (actualSsid != null)
            buttonSetSSID.setText(actualSsid);
        else buttonSetSSID.setVisibility(View.GONE);


        buttonSetSSID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the text field and the ssid field. The setText call also fires the
                // et_ssid watcher, which sets ssid again and marks the file as changed.
                if (buttonSetSSID.getText() != null) {
                    et_ssid.setText(buttonSetSSID.getText().toString());
                    ssid = buttonSetSSID.getText().toString();
                }
            }});

        // Falls was geändert wird, neuen Wert sofort in network device speichern und
        // Anzeige in mainActivity neu aufbauen
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The name is stored on every keystroke and the device list is rebuilt, so the
                // list shows the new name at once.
                name = s.toString();
                mainActivity.fillNetworkDeviceList(list_netDevices);
                if (isAbleToSendIr())
                    enableStdButton(mainActivity, buttonDefineAsStd);
                mainActivity.myApp.file_changed = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {      }
            @Override
            public void afterTextChanged(Editable s) {      }
        });

        et_ipPort.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mainActivity.myApp.file_changed = true;
                // An empty field falls back to port 80. Otherwise the text is read with
                // Integer.parseInt.
                if (s != null && !s.toString().equals("")) {
                    ipPort = Integer.parseInt(s.toString());
                } else {
                    ipPort = 80;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {      }
            @Override
            public void afterTextChanged(Editable s) {       }
        });

        // Falls was geändert wird, neuen Wert sofort in network device speichern und
        // Anzeige in mainActivity neu aufbauen
        et_ip.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mainActivity.myApp.file_changed = true;
                // Text that is not a valid IP sets the stored address to null rather than keeping
                // the last valid one, and it marks the field with an error.
                if (IP.isIP(s.toString())) {
                    ip.setIP(s.toString());
                    et_ip.setError(null);
                } else {
                    ip.setIP(null);
                    et_ip.setError(mainActivity.getString(R.string.noValidIP));
                }
                mainActivity.fillNetworkDeviceList(list_netDevices);
                if (Esp8266.this.isAbleToSendIr())
                    enableStdButton(mainActivity, buttonDefineAsStd);
                mainActivity.myApp.file_changed = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        et_ssid.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mainActivity.myApp.file_changed = true;
                ssid = s.toString();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        et_url.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mainActivity.myApp.file_changed = true;
                if (URLUtil.isValidUrl(s.toString())
                        && s.toString().startsWith("http://")
                        && s.toString().length() > 7
                        && !s.toString().substring(7).contains("/")) {
                    dnsUrl = s.toString().toLowerCase();
                    et_url.setError(null);
                } else {
                    et_url.setError(mainActivity.getString(R.string.noValidUrl));
                    dnsUrl = null;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        et_urlport.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mainActivity.myApp.file_changed = true;
                // Same rule as ipPort: an empty field means port 80, anything else goes through
                // Integer.parseInt.
                if (s != null && !s.toString().equals("")) {
                    dnsPort = Integer.parseInt(s.toString());
                } else {
                    dnsPort = 80;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {      }
            @Override
            public void afterTextChanged(Editable s) {       }
        });

        if (isAbleToSendIr()) {
            if (cb_sendIR != null) {
                // The checkbox is set from sendAllIR before its listener is attached, so the
                // initial value does not trigger the listener.
                cb_sendIR.setChecked(sendAllIR);
                cb_sendIR.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Wenn das Gerät auf das Senden von ircodes konfiguriert ist, darf keine weiteresd IRconfiguriert werden
                        mainActivity.resetSendAllIr();
                        sendAllIR = isChecked;
                        mainActivity.fillNetworkDeviceList(list_netDevices);
                        mainActivity.myApp.file_changed = true;
                        // Turning send-all off also clears the app's global IR sender and saves
                        // that change.
                        if (!sendAllIR) {
                            mainActivity.globalIrSenderDevice = null;
                            mainActivity.saveGlobalIrSender();
                        }
                        enableStdButton(mainActivity, buttonDefineAsStd);
                    }
                });
            }
            if (buttonDefineAsStd != null) {
                enableStdButton(mainActivity, buttonDefineAsStd);
                buttonDefineAsStd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores a copy of this device as the global IR sender through the copying
                        // constructor, so that copy has sendAllIR false. The button is disabled
                        // afterwards to show the choice was made.
                        defineThisAsIrStandard(mainActivity);
                        buttonDefineAsStd.setEnabled(false);
                        mainActivity.fillNetworkDeviceList(list_netDevices);
                    }
                });
            }
        }

        cb_otherRoute.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching the route shows or hides both the SSID and external-URL layouts. If
                // the route is turned on while no SSID is known, location permission is requested
                // and the SSID button is handed over.
                otherRoute = isChecked;
                layoutSSID.setVisibility(otherRoute ? View.VISIBLE : View.GONE);
                layoutOtherroute.setVisibility(otherRoute ? View.VISIBLE : View.GONE);
                if (isChecked && actualSsid == null) {
                    mainActivity.getLocationPermission(buttonSetSSID);
                }
            }
        });
        dialog.show();
        // Makes the same permission request when the dialog opens with otherRoute already on and
        // no SSID known.
        if (otherRoute && actualSsid == null) {
            myApplication.logD("(actualSsid.equals(\"<unknown ssid>\")");
            mainActivity.getLocationPermission(buttonSetSSID);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Ends the scan loop after its current pass, which may still include a sleep of up
                // to 5 s. Each password thread makes one request and ends on its own.
                scanWIFI = false ; // alle Hilsthreads beenden
            }
        });
    }


    @Override
    public void sendIR(IrdaServiceThreat ist, String line) {
        // Wraps the line as ir?code=<line> and routes it through sendHttpRequest, which picks the
        // local or external address. The line is appended exactly as given.
        sendHttpRequest(ist, getIRHttpRequestParam(line));
    }

    //########################### IR CODES   ############################################
    @Override
    public String getIRHttpRequestParam(String line) {
        return "ir?code=" + line;
    }

    @Override
    public void defineThisAsIrStandard(MainActivity mainActivity) {
        // A new object is built, so later edits to this device in the dialog do not change the
        // fields of the stored global sender.
        mainActivity.globalIrSenderDevice = new Esp8266(this);
        mainActivity.saveGlobalIrSender();
    }

    //############# Get Methods ###################################################
    @Override
    public int getDeviceTypeId() {
        return NET_DEV_ESP8266;
    }


    @Override
    boolean isAbleToSendIr() {
        return true;
    }

    @Override
    boolean isAbleToSendRf() {
        return true;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

}
