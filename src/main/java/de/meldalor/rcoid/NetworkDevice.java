/*
 * Base for devices reached over HTTP, holding their connection settings: local IP and port, an
 * optional outside URL and port, the home Wi-Fi SSID, a route flag and a random id. writeToFile
 * stores these in a fixed order that the subclass stream constructors read back, and
 * showEditDeviceDialog binds the same fields to a dialog whose listeners write each edit straight
 * into the object and set myApp.file_changed. Subclasses supply URL building, sending and IR code
 * encoding; isInHomeWifi and getCurrentSsid compare the stored SSID with the current Wi-Fi
 * connection.
 */
package de.meldalor.rcoid;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Locale;
import java.util.Random;

abstract class NetworkDevice {

	// Konstanten
	static final int NET_DEV_JBMLMPRO=1;
	/**
	 * Device kind codes, written first by writeToFile and returned by getDeviceTypeId; values
	 * already in saved files must stay the same.
	 */
	static final int NET_DEV_JBMLMAIR=2;
	static final int NET_DEV_ESP8266=3;
	static final int NET_DEV_URL=4;

	// Attribute
	public String ssid;
	/**
	 * Random id set in the constructor; enableStdButton uses it, together with IP and name, to
	 * recognize the global IR sender, and the subclass copy constructors carry it over.
	 */
	protected long id;
	public String name;
	/**
	 * Toggled only by the IR checkbox in the dialog; while false the define-as-standard button
	 * stays disabled.
	 */
	boolean sendAllIR = false;
	public IP ip;
	/**
	 * Shows the SSID and route rows in the dialog, and lets NetworkDeviceUrl send to
	 * dnsUrl:dnsPort when not in Wi-Fi.
	 */
	boolean otherRoute;
    int ipPort;
	String dnsUrl;
	int dnsPort;
	
	// Constructor
	NetworkDevice(){
		super();
		ip=new IP();
		ip.setIP("192.168.0.1");
		ipPort = 80;
		dnsUrl = "http://";
		dnsPort = 80;
		Random ran = new Random();
		// The id is random rather than counted, so two devices get distinct ids with very high
		// probability; the copy constructors overwrite it with the old object's id.
		id=ran.nextLong();
		if(id<0)
			id*=-1;
		name="Network Device";
		otherRoute=false;
	}

	/**
	 * Writes the device kind, which picks the reading constructor, then a fixed field order that
	 * the subclass stream constructors read back. Changing this order means changing every reader
	 * too.
	 */
	void writeToFile(ObjectOutputStream oos, int nr) throws IOException{
		oos.writeInt(nr); // Geräteart
		oos.writeObject(name);
		oos.writeObject(ip.getIP());
		oos.writeLong(id);
		oos.writeBoolean(sendAllIR);
		oos.writeInt(ipPort);
		oos.writeObject(dnsUrl);
		oos.writeInt(dnsPort);
		oos.writeObject(ssid);
		oos.writeBoolean(otherRoute);
	}

	/**
	 * Subclasses pick their kind code here; NetworkDeviceUrl passes NET_DEV_URL to the method
	 * above.
	 */
	abstract void writeToFile(ObjectOutputStream oos) throws IOException;

	/**
	 * Gets the request parameter and whether the phone is in the device's Wi-Fi; NetworkDeviceUrl
	 * uses that flag to choose between outside and local address.
	 */
	abstract String getHttpRequestURL(String param, boolean inter);
	
	
	boolean isAbleToSendRf() {
		return false;
	}
	
	/**
	 * When true, the dialog uses the IR layout and wires the IR checkbox and standard button.
	 */
	boolean isAbleToSendIr() {
		return false;
	}

	public abstract int getDeviceTypeId();

	public abstract boolean isBusy();
	
	abstract void generateParam(final Context context, final EditText edit_param, TextView
							tv_steckdoseentyp, TextView tv_destId, TextView tv_preamble);

	// Sendet einen Befehl zum IR-Sender
	public abstract void sendIR(IrdaServiceThreat irdaThreat, String irHttpCode);
	
	abstract void sendHttpRequest(IrdaServiceThreat irdaThreat, String param);

	public abstract String getIRHttpRequestParam(String irHttpParam);

	public void showEditDeviceDialog(final MainActivity mainActivity, ListView list_netDevices)
	{
		Dialog dialog = new Dialog(mainActivity);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		// Only the IR layout is searched for checkBox_send_ir and button_def_as_std, so it must
		// contain both.
		if(isAbleToSendIr())
			dialog.setContentView(R.layout.dlg_edit_net_device_ir);
		else
			dialog.setContentView(R.layout.dlg_edit_net_device);
		dialog.setTitle(R.string.network_devices);
		final EditText et_ip = (EditText) dialog.findViewById(R.id.edit_ip);
		final EditText et_ipport = (EditText) dialog.findViewById(R.id.edit_ipport);
		final EditText et_name = (EditText) dialog.findViewById(R.id.edit_name);
		final EditText et_ssid = (EditText) dialog.findViewById(R.id.edit_SSID);
		final Button buttonSetSSID = (Button) dialog.findViewById(R.id.buttonSetSSID);
		final EditText et_url = (EditText) dialog.findViewById(R.id.edit_url);
		final EditText et_urlport = (EditText) dialog.findViewById(R.id.edit_urlport);
		final CheckBox cb_otherroute = (CheckBox) dialog.findViewById(R.id.checkBox_otherroute);
		final RelativeLayout layoutSSID = (RelativeLayout) dialog.findViewById(R.id.layout_ssid);
		final RelativeLayout layoutOtherroute = (RelativeLayout) dialog.findViewById(R.id.layout_otherroute);
		final CheckBox cb_allir;
		final Button buttonDefineAsStd;
		if(isAbleToSendIr() )
		{
			cb_allir = (CheckBox) dialog.findViewById(R.id.checkBox_send_ir);
			buttonDefineAsStd = (Button) dialog.findViewById(R.id.button_def_as_std);
		}
		else
		{
			// These stay null for non-IR devices; each later use is inside an isAbleToSendIr
			// check.
			cb_allir=null;
			buttonDefineAsStd=null;
		}

		et_ip.setText(ip.getIP());
		et_ipport.setText(String.format(Locale.GERMAN,"%d",ipPort));
		et_name.setText(name);
		if(ssid != null)
			et_ssid.setText(ssid);
		else
			et_ssid.setText("");
		et_url.setText(dnsUrl);
		et_urlport.setText(String.format(Locale.GERMAN,"%d",dnsPort));
		cb_otherroute.setChecked(otherRoute);
		// Route-related rows are hidden unless otherRoute is on, and the route checkbox listener
		// updates them.
		layoutSSID.setVisibility(otherRoute?View.VISIBLE:View.GONE);
		layoutOtherroute.setVisibility(otherRoute?View.VISIBLE:View.GONE);

		// Read once when the dialog opens; the route checkbox listener and the check after show
		// both use this same value.
		final String actualSsid = mainActivity.getSSID();
		if(actualSsid != null)
		{
			buttonSetSSID.setText(actualSsid);
		}
		else
		{
			// Hide that button if no ssid can be detected, eg no Permission
			buttonSetSSID.setVisibility(View.GONE);
		}

		// Copies the detected SSID into both the text field and ssid; the et_ssid watcher then
		// sets ssid again from the field.
		buttonSetSSID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(buttonSetSSID.getText() != null)
				{
					et_ssid.setText(buttonSetSSID.getText().toString());
					ssid = buttonSetSSID.getText().toString();
				}
			}
		});
		
		// Each name edit refreshes the device list and re-checks the standard button, since the
		// standard match compares names.
		et_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				name = s.toString();
				mainActivity.fillNetworkDeviceList(list_netDevices);
				if(isAbleToSendIr())
				{
					enableStdButton(mainActivity,buttonDefineAsStd);
				}
				mainActivity.myApp.file_changed=true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

		et_ipport.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mainActivity.myApp.file_changed=true;
				if(s != null) {
					if ((!s.toString().equals(""))) {
						// Empty text falls back to 80; other text goes through Integer.parseInt,
						// which throws on anything that is not an int.
						ipPort = Integer.parseInt(s.toString());
						return;
					}
				}
				ipPort = 80;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		et_ip.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mainActivity.myApp.file_changed=true;
				// An invalid address is passed to setIP as null while the field shows an error, so
				// the device list shows the change at once.
				if(IP.isIP(s.toString())){
					ip.setIP(s.toString());
					et_ip.setError(null);
				}else{
					ip.setIP(null);
					et_ip.setError(
							mainActivity.getString(
									R.string.noValidIP));
				}
				mainActivity.fillNetworkDeviceList(list_netDevices);
				if(isAbleToSendIr())
				{
					enableStdButton(mainActivity,buttonDefineAsStd);
				}
				mainActivity.myApp.file_changed=true;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

		et_ssid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mainActivity.myApp.file_changed=true;
				ssid = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		et_url.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mainActivity.myApp.file_changed=true;
				if(URLUtil.isValidUrl(s.toString())&&
						s.toString().startsWith("http://")&&
						s.toString().length() > 7)
				{
					if(!s.toString().substring(7).contains("/"))
					{
						dnsUrl = s.toString().toLowerCase();
						et_url.setError(null);
						return;
					}
				}
				et_url.setError(
						mainActivity.getString(
								R.string.noValidUrl));
				dnsUrl = null;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		et_urlport.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mainActivity.myApp.file_changed=true;
				if(s != null) {
					if ((!s.toString().equals(""))) {
						// Same rule as the local port: empty means 80, other text is parsed as an
						// int.
						dnsPort = Integer.parseInt(s.toString());
						return;
					}
				}
				dnsPort = 80;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		if(isAbleToSendIr())
		{
			if(cb_allir != null)
			{
				cb_allir.setChecked(sendAllIR);
				cb_allir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// mainActivity.resetSendAllIr runs before the new state is stored;
						// unticking also clears and saves the global IR sender, so no device stays
						// standard without sendAllIR.
						mainActivity.resetSendAllIr();
						sendAllIR=isChecked;
						mainActivity.fillNetworkDeviceList(list_netDevices);
						mainActivity.myApp.file_changed=true;
						if(!isChecked)
						{
							mainActivity.globalIrSenderDevice = null;
							mainActivity.saveGlobalIrSender();
						}
						enableStdButton(mainActivity,buttonDefineAsStd);

					}
				});
				enableStdButton(mainActivity,buttonDefineAsStd);
				buttonDefineAsStd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						defineThisAsIrStandard(mainActivity);
						// This device now matches the global sender, so the button is disabled
						// just as enableStdButton would do.
						buttonDefineAsStd.setEnabled(false);
						mainActivity.fillNetworkDeviceList(list_netDevices);
					}
				});
			}
		}

		cb_otherroute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				otherRoute = isChecked;
				layoutSSID.setVisibility(otherRoute?View.VISIBLE:View.GONE);
				layoutOtherroute.setVisibility(otherRoute?View.VISIBLE:View.GONE);
				// Turning the route on without a detected SSID asks for location permission,
				// passing the SSID button along.
				if(otherRoute&&
						actualSsid == null)
				{
					myApplication.logD("(actualSsid.equals(\"<unknown ssid>\")");
					mainActivity.getLocationPermission(buttonSetSSID);
				}
			}
		});

		dialog.show();
		// Runs after show so a device that already uses the other route asks for permission as the
		// dialog opens.
		if(otherRoute &&
				actualSsid == null)
		{
			myApplication.logD("(actualSsid.equals(\"<unknown ssid>\")");
			mainActivity.getLocationPermission(buttonSetSSID);
		}
	}

	/**
	 * Enables the button only when sendAllIR is set and the global IR sender is not already this
	 * device by id, IP and name.
	 */
	void enableStdButton(MainActivity mainActivity, Button buttonDefineAsStd) {
		if(sendAllIR)
		{
			if(	mainActivity.globalIrSenderDevice != null &&
				mainActivity.globalIrSenderDevice.id == id &&
				mainActivity.globalIrSenderDevice.ip.getIP().equals(ip.getIP()) &&
				mainActivity.globalIrSenderDevice.name.equals(name))
			{
				buttonDefineAsStd.setEnabled(false);
			}
			else
			{
				buttonDefineAsStd.setEnabled(true);
			}
		}
		else
		{
			buttonDefineAsStd.setEnabled(false);
		}
	}

	/**
	 * Only logs here; JBMediaLightManagerPro overrides it to store a copy of itself as the global
	 * sender and save it.
	 */
	public void defineThisAsIrStandard(MainActivity myActivity) {
		myApplication.logD("public void defineThisAsIrStandard(MainActivity mainActivity)");
	}

	/**
	 * False when no SSID is stored or no Wi-Fi connection is found; otherwise an exact,
	 * case-sensitive comparison.
	 */
	public boolean isInHomeWifi(myApplication application) {
		if(ssid == null)
		{
			myApplication.logD("isInHomeWifi() returns false because ssid  == null");
			return false;
		}
		String currentSsid=getCurrentSsid(application);
		if(currentSsid == null)
		{
			myApplication.logD("isInHomeWifi() returns false because currentSsid == null");
			return false;
		}
		myApplication.logD("isInHomeWifi() compares ssid " + ssid + " with currentSsid " + currentSsid + " and returns " + ssid.equals(currentSsid));
		return ssid.equals(currentSsid);
	}

	public String getCurrentSsid(myApplication application) {
		WifiManager wifiManager = (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && wifiManager.isWifiEnabled())
		{
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// A network id of -1 means no access point is connected.
			if(wifiInfo.getNetworkId() == -1){
				return null; // Not connected to an access point
			}
			String wifiSsid = wifiInfo.getSSID(); // Get name of the access point you are connected to
			// Android returns UTF-8 SSIDs wrapped in quotes, so "\"Home\"" becomes Home before
			// comparison.
			if(wifiSsid.startsWith("\"") && wifiSsid.endsWith("\"")) {
				wifiSsid = wifiSsid.substring(1, wifiSsid.length() - 1);
			}
			return wifiSsid;
		}
		else
		{
			return null;
		}
	}



}
