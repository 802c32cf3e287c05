/*
 * Models a Light Manager network device and gives its subclasses the shared parts: loading the
 * action list, editing settings and building request URLs. generateParam shows a dialog at once,
 * then downloads config.xml from the device on a worker thread. The thread turns the scenes and
 * commands into list rows and posts an adapter back to the UI thread; picking a row copies its
 * param and three text lines into the caller's views. showEditDeviceDialog binds each setting to a
 * listener that writes straight into this object and marks the file as changed. getHttpRequestURL
 * chooses between the local IP and the DNS route, and isBusy reads the send timestamps that
 * subclasses set.
 */
package de.meldalor.rcoid;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Subclasses supply sendIR and the device type id; the Air subclass stores lastSendTimeMillis and
 * lastSendZeitbedarf after each request so that isBusy can use them.
 */
abstract class JBMediaLightManager extends NetworkDevice {
/**
 * Time of the last request in System.currentTimeMillis units; 0 until the first send.
 */
long lastSendTimeMillis;
/**
 * Milliseconds added to lastSendTimeMillis in isBusy, e.g. a send at 1000 with 300 keeps the
 * device busy until 1300.
 */
int lastSendZeitbedarf;

JBMediaLightManager() {
	super();
	// Default name; each subclass constructor overwrites it with its own.
	name = "JBMedia Light Manager";
}

/**
 * used to read from the xml file of the device
 * @param node the node whose text is read
 * @return the value of the first TextNode child
 */
private String getTextNodeValue(final Node node) {
	// An empty string, not null, is returned for a null node or a node without a text child, so
	// callers can pass item(0) of a missing tag directly.
	String strReturn = "";
	if (node == null || !node.hasChildNodes() )return strReturn;
	// Only the first TEXT_NODE child counts; element, comment or CDATA children are skipped.
	for (Node meinNode = node.getFirstChild() ; meinNode != null ; meinNode = meinNode.getNextSibling()) {
		if (meinNode.getNodeType() == Node.TEXT_NODE) {
			strReturn = meinNode.getNodeValue();
			break;
		}
	}
	return strReturn;
}

/**
 * lists the scenes and infrared commands for the user
 * @param context the MainActivity showing the dialog
 * @param etNetDevParam the command which gets overwritten
 * @param etNetDevLine1 TextView for the first line
 * @param etNetDevLine2 TextView for the second line
 * @param etNetDevLine3 TextView for the third line
 */
@Override
void generateParam(final Context context, final EditText etNetDevParam, final TextView etNetDevLine1, final TextView etNetDevLine2, final TextView etNetDevLine3) {  
	// The dialog opens at once with its progress bar showing, and the worker thread fills the list
	// later.
	final Dialog dlg = new Dialog(context);
	dlg.requestWindowFeature(Window.FEATURE_LEFT_ICON);
	dlg.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.hdpi_symbol_device_network);
	dlg.setContentView(R.layout.dlg_just_a_list);
	dlg.setTitle(R.string.action);

	final ListView listView = (ListView)dlg.findViewById(R.id.listView1);
	final ProgressBar progressBar = (ProgressBar)dlg.findViewById(R.id.progressBar);
	progressBar.setVisibility(View.VISIBLE);
	
	// Network access and XML parsing run off the UI thread because Android forbids network I/O on
	// the main thread; every view change is posted back through runOnUiThread.
	final Thread t = new Thread(new Runnable() {
		@Override
		public void run() {
			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			final List<Map<String, Object>> myList = new ArrayList<Map<String, Object>>();		
	     	DocumentBuilder db;
			try {
				db = dbf.newDocumentBuilder();
			} catch (final ParserConfigurationException e) {
				e.printStackTrace();
				return;
			} 
	     	final Document doc;
			try {
       			if (otherRoute && !((MainActivity)context).irdaServiceThreat.isInWiFi(ssid))
       				doc = db.parse(new URL(dnsUrl + ":" + dnsPort + "/config.xml").openStream());
       			else
       				doc = db.parse(new URL("http://" + ip.getIP() + ":" + ipPort + "/config.xml").openStream());

	    	} catch (SAXException | IOException e) {
				// On a parse or I/O error the progress bar is hidden and the message is shown in a
				// toast, leaving the dialog open with an empty list.
				e.printStackTrace();
				((MainActivity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						Toast.makeText(context, context.getString(R.string.error) + "\n" + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
				return;
			}
       		
	     	// Each scene becomes a row. line1 comes from the param prefix: "scene=3" gives "Scene
	     	// 3" and "key=7" gives "Scene 7"; any other param leaves line1 absent.
	     	final NodeList sceneList = doc.getElementsByTagName("scene");
	     	for (int i=0; i<sceneList.getLength(); i++) {
	     		final Element scene = (Element)sceneList.item(i);
	     		final Map<String, Object> item = new HashMap<>();
	     		String param = getTextNodeValue(scene.getElementsByTagName("param").item(0));
	     		item.put("param", param);
	     		item.put("line2", getTextNodeValue(scene.getElementsByTagName("name").item(0)));
	     		if (param.startsWith("key="))
	     			item.put("line1", "Scene " + param.substring(4));
	     		else if (param.startsWith("scene="))
	     			item.put("line1", "Scene " + param.substring(6));
	     		// Every scene row is added with the same icon and an empty third line.
	     		item.put("icon", R.drawable.netdevicescene);
	     		item.put("line3", "");
	     		myList.add(item);
	     	}
	     	// The text of a command row comes from its ancestors: line1 is the zonename under the
	     	// fourth ancestor, line2 and type are the first name and type descendants of the
	     	// grandparent, and line3 is the command's own name.
	     	final NodeList commandList = doc.getElementsByTagName("command");
	     	for (int i=0; i<commandList.getLength(); i++) {
	     		final Element command = (Element)commandList.item(i);
	     		final Map<String, Object> item = new HashMap<>();
	     		String param = getTextNodeValue(command.getElementsByTagName("param").item(0));
	     		item.put("param", param);
	     		try {
	     		// If the tree is too shallow, getParentNode returns null or a non-Element node,
	     		// and the catch falls back to "Zone 1".
	     		item.put("line1", getTextNodeValue(((Element) command.getParentNode().getParentNode().getParentNode().getParentNode()).getElementsByTagName("zonename").item(0)));
	     		} catch (Exception e) {
		     		item.put("line1", "Zone 1");
	     		}
	     		item.put("line2", getTextNodeValue(((Element) command.getParentNode().getParentNode()).getElementsByTagName("name").item(0)));
	     		final String item3 = getTextNodeValue(command.getElementsByTagName("name").item(0));
	     		String itemType;
	     		itemType = getTextNodeValue(((Element) command.getParentNode().getParentNode()).getElementsByTagName("type").item(0));
	     		item.put("line3", item3);
	     		// The command name picks the icon: sixteen percent steps plus toggle, on, off,
	     		// dimup and dimdown. Other names leave the icon key absent.
	     		switch (item3) {
				case "0%":
					item.put("icon", R.drawable.netdevices0percent);
					break;
				case "6%":
					item.put("icon", R.drawable.netdevices6percent);
					break;
				case "12%":
					item.put("icon", R.drawable.netdevices12percent);
					break;
				case "18%":
					item.put("icon", R.drawable.netdevices18percent);
					break;
				case "25%":
					item.put("icon", R.drawable.netdevices25percent);
					break;
				case "31%":
					item.put("icon", R.drawable.netdevices31percent);
					break;
				case "37%":
					item.put("icon", R.drawable.netdevices37percent);
					break;
				case "43%":
					item.put("icon", R.drawable.netdevices43percent);
					break;
				case "50%":
					item.put("icon", R.drawable.netdevices50percent);
					break;
				case "56%":
					item.put("icon", R.drawable.netdevices56percent);
					break;
				case "62%":
					item.put("icon", R.drawable.netdevices62percent);
					break;
				case "68%":
					item.put("icon", R.drawable.netdevices68percent);
					break;
				case "75%":
					item.put("icon", R.drawable.netdevices75percent);
					break;
				case "81%":
					item.put("icon", R.drawable.netdevices81percent);
					break;
				case "87%":
					item.put("icon", R.drawable.netdevices87percent);
					break;
				case "93%":
					item.put("icon", R.drawable.netdevices93percent);
					break;
				case "100%":
					item.put("icon", R.drawable.netdevices100percent);
					break;
				case "toggle":
					item.put("icon", R.drawable.netdevtoggle);
					break;
				case "on":
					// An "on" command of http type is shown with the network icon and relabelled
					// "HTTP".
					if (itemType.equals("http")) {
						item.put("icon", R.drawable.gfx_symbol_device_network);
						item.put("line3", "HTTP");
					} else
						item.put("icon", R.drawable.netdevon);
					break;
				case "off":
					item.put("icon", R.drawable.netdevoff);
					break;
				case "dimup":
					item.put("icon", R.drawable.netdevicedimup);
					break;
				case "dimdown":
					item.put("icon", R.drawable.netdevicedimdown);
					break;
				}
	     		// Infrared params are kept except off and toggle, and they override the icon and
	     		// line3 set above. HTTP off/toggle rows are dropped. Any other row is kept unless
	     		// the type text equals "infared" exactly or the param is exactly "cmd=toggle".
	     		if (param.contains("&ir=") || param.contains(",ir,")) {
	     			if (item3.equals("off") || item3.equals("toggle")) {
	     				// ignorieren
	     			} else {
		     			item.put("line3", "Infrared");
		     			item.put("icon", R.drawable.netdeviceir);
		     			myList.add(item);
	     			}
	     		} else if (itemType.equals("http") && (item3.equals("toggle") || item3.equals("off"))) {
	     			myApplication.logD("HTTP off und toggle werden ignoriert");
	     		} else if ((!getTextNodeValue(((Element) command.getParentNode().getParentNode()).getElementsByTagName("type").item(0)).equals("infared")) && !param.equals("cmd=toggle")) {
	    				myList.add(item);
	     		}
	     	}

			// myList is not changed after this point, so a list position in the click handler
			// indexes the same row the adapter shows.
			SimpleAdapter adapter = new SimpleAdapter(context, myList, R.layout.list_item_icon_text,
					new String[] {"line1", "line2", "line3", "icon"},
					new int[] {R.id.line1, R.id.line2, R.id.line3, R.id.icon});

			((MainActivity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						listView.setAdapter(adapter);

						// Restores the scroll position saved at the last pick; it lives in myApp,
						// so it lasts across dialogs.
						listView.setSelectionFromTop(((MainActivity)context).myApp.lvNetIndex, ((MainActivity)context).myApp.lvNetTop);
						listView.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

								@SuppressWarnings("unchecked")
								HashMap<String, Object> item = (HashMap<String, Object>) myList.get(position);
								etNetDevParam.setText((String)item.get("param"));
								etNetDevLine1.setText((String)item.get("line1"));
								etNetDevLine2.setText((String)item.get("line2"));
								etNetDevLine3.setText((String)item.get("line3"));

								((MainActivity)context).myApp.lvNetIndex = listView.getFirstVisiblePosition();

								View v = listView.getChildAt(0);

								((MainActivity)context).myApp.lvNetTop = (v == null) ? 0 : v.getTop();
								dlg.dismiss();
							}
						});
						progressBar.setVisibility(View.GONE);
					}
			});
		}
	});

    t.start();
	    
	dlg.show();
}

@Override
public void showEditDeviceDialog(final MainActivity mainActivity, final ListView list_netDevices) {
	// There is no OK or cancel step: every change is written into this device as it is typed.
	final Dialog dlg = new Dialog(mainActivity);
	dlg.requestWindowFeature(Window.FEATURE_LEFT_ICON);
	dlg.setContentView(R.layout.dlg_edit_net_device_ir);
	dlg.setTitle(R.string.network_devices);
	final EditText etIp = (EditText)dlg.findViewById(R.id.edit_ip);
	final EditText etIpPort = (EditText)dlg.findViewById(R.id.edit_ipport);
	final EditText etName = (EditText)dlg.findViewById(R.id.edit_name);
	final EditText et_ssid = (EditText)dlg.findViewById(R.id.edit_SSID);
	final Button buttonSetSSID = (Button)dlg.findViewById(R.id.buttonSetSSID);
	final EditText etDnsUrl = (EditText)dlg.findViewById(R.id.edit_url);
	final EditText etDnsPort = (EditText)dlg.findViewById(R.id.edit_urlport);
	final CheckBox checkBoxOtherRoute = (CheckBox)dlg.findViewById(R.id.checkBox_otherroute);
	final RelativeLayout layoutSSID = (RelativeLayout)dlg.findViewById(R.id.layout_ssid);
	final RelativeLayout layoutOtherroute = (RelativeLayout)dlg.findViewById(R.id.layout_otherroute);
	final CheckBox checkBoxSendIr = (CheckBox)dlg.findViewById(R.id.checkBox_send_ir);
	final Button buttonDefineAsStd = (Button)dlg.findViewById(R.id.button_def_as_std);

	// The views are filled before any listener is attached, so these initial values neither mark
	// the file changed nor refresh the device list.
	etIp.setText(ip.getIP());
	// %d prints plain digits with no grouping, e.g. 8080 stays "8080".
	etIpPort.setText(String.format(Locale.GERMAN,"%d",ipPort));
	etName.setText(name);
	if (ssid != null)
		et_ssid.setText(ssid);
	else
		et_ssid.setText("");
	etDnsUrl.setText(dnsUrl);
	etDnsPort.setText(String.format(Locale.GERMAN,"%d",dnsPort));
	checkBoxOtherRoute.setChecked(otherRoute);
	// The SSID and DNS sections are visible only while the alternate route is enabled.
	layoutSSID.setVisibility(otherRoute ? View.VISIBLE : View.GONE);
	layoutOtherroute.setVisibility(otherRoute ? View.VISIBLE : View.GONE);
	// The current WiFi SSID is offered as a one-tap value; when it is unknown the button is
	// hidden.
	final String actualSsid = mainActivity.getSSID();
	if (actualSsid != null)
		buttonSetSSID.setText(actualSsid);
	else
		buttonSetSSID.setVisibility(View.GONE);
	buttonSetSSID.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (buttonSetSSID.getText() != null) {
				// Setting the field also fires the SSID listener, which stores ssid again and
				// marks the file changed.
				et_ssid.setText(buttonSetSSID.getText().toString());
				ssid = buttonSetSSID.getText().toString();
			}
		}
	});

	etName.addTextChangedListener(new TextWatcher() {
		
	    @Override
	    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	    	// The name takes part in the comparison in enableStdButton, so the button state is
	    	// checked again after each edit.
	    	name = s.toString();
	    	mainActivity.fillNetworkDeviceList(list_netDevices);
	    	enableStdButton(mainActivity, buttonDefineAsStd);
	    	mainActivity.myApp.file_changed = true;
	    }

	    @Override
	    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	    }

	    @Override
	    public void afterTextChanged(final Editable s) {
	    }
	});
	etIpPort.addTextChangedListener(new TextWatcher() {
		
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        	mainActivity.myApp.file_changed = true;
        	// An empty field falls back to port 80.
        	if ((s!=null) && (!s.toString().equals("")))
        		ipPort = Integer.parseInt(s.toString());
        	else
        		ipPort = 80;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
	});
	etIp.addTextChangedListener(new TextWatcher() {
		
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        	mainActivity.myApp.file_changed = true;
        	// An invalid IP is stored as null and the field shows an error. The list is refreshed
        	// either way.
        	if (IP.isIP(s.toString())) {
            	ip.setIP(s.toString());
            	etIp.setError(null);
        	} else {
        		ip.setIP(null);
        		etIp.setError(mainActivity.getString(R.string.noValidIP));
        	}
        	mainActivity.fillNetworkDeviceList(list_netDevices);
        	enableStdButton(mainActivity, buttonDefineAsStd);
	    	mainActivity.myApp.file_changed = true;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
	});
	et_ssid.addTextChangedListener(new TextWatcher() {
		
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        	mainActivity.myApp.file_changed = true;
        	ssid = s.toString();
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
	});
	etDnsUrl.addTextChangedListener(new TextWatcher() {
       @Override
       public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
       	mainActivity.myApp.file_changed = true;
       	if (URLUtil.isValidUrl(s.toString()) && s.toString().startsWith("http://") && (s.toString().length() > 7) && !s.toString().substring(7).contains("/")) {
           	dnsUrl = s.toString().toLowerCase();
           	etDnsUrl.setError(null);
       	} else {
       		etDnsUrl.setError(mainActivity.getString(R.string.noValidUrl));
       		dnsUrl = null;
       	}
       }

       @Override
       public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
       }

       @Override
       public void afterTextChanged(final Editable s) {
       }
	});
	etDnsPort.addTextChangedListener(new TextWatcher() {
		
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        	mainActivity.myApp.file_changed = true;
        	if ((s!=null) && (!s.toString().equals("")))
        		dnsPort = Integer.parseInt(s.toString());
        	else
        		dnsPort = 80;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
	});

	checkBoxSendIr.setChecked(sendAllIR);
	checkBoxSendIr.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			mainActivity.resetSendAllIr();
			sendAllIR = isChecked;
			mainActivity.fillNetworkDeviceList(list_netDevices);
			mainActivity.myApp.file_changed = true;
			// Turning IR sending off also removes the global IR sender and saves that change.
			if (!isChecked) {
				mainActivity.globalIrSenderDevice = null;
				mainActivity.saveGlobalIrSender();
			}
	    	enableStdButton(mainActivity, buttonDefineAsStd);
		}
		
	});

	enableStdButton(mainActivity, buttonDefineAsStd);
	buttonDefineAsStd.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Builds a new device of the class that matches this type id and makes it the global
			// IR sender; any other id changes nothing, but the button is still disabled.
			switch (getDeviceTypeId()) {
				case NET_DEV_JBMLMPRO:
					mainActivity.globalIrSenderDevice = new JBMediaLightManagerPro(JBMediaLightManager.this);
					mainActivity.saveGlobalIrSender();
					break;
				case NET_DEV_JBMLMAIR:
					mainActivity.globalIrSenderDevice = new JBMediaLightManagerAir(JBMediaLightManager.this);
					mainActivity.saveGlobalIrSender();
					break;
			}			
			buttonDefineAsStd.setEnabled(false);
			mainActivity.fillNetworkDeviceList(list_netDevices);
		}
	});
    
	checkBoxOtherRoute.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton arg0, final boolean isChecked) {
			otherRoute = isChecked;
			layoutSSID.setVisibility(otherRoute ? View.VISIBLE : View.GONE);
			layoutOtherroute.setVisibility(otherRoute ? View.VISIBLE : View.GONE);
			// Turning the alternate route on without a known SSID requests location permission,
			// passing the SSID button.
			if (otherRoute == true) {
				if (actualSsid == null) {
					myApplication.logD("(actualSsid.equals(\"<unknown ssid>\")");
					mainActivity.getLocationPermission(buttonSetSSID);
				}
			}
		}
	});
	
	dlg.show();
	// Repeats the permission request for a device already set to the alternate route when the
	// dialog opens.
	if (otherRoute == true) {
		if (actualSsid == null) {
			myApplication.logD("(actualSsid.equals(\"<unknown ssid>\")");
			mainActivity.getLocationPermission(buttonSetSSID);
		}
	}
}

/**
 * enables the button for the infrared std if the device can be used for IR and if a device with the same id and ip is not already defined
 * @param activity used to get access to globalIrSenderDevice if there is one
 * @param button the button to gray out if there is already a IR device with same id and ip
 */
@Override
void enableStdButton(final MainActivity activity, final Button button) {
	// Enabled only when sendAllIR is set and the global sender differs from this device in id, IP
	// or name; a global sender with a null IP counts as different. The else branch pairs with the
	// inner if.
	if (sendAllIR) 
		if ((activity.globalIrSenderDevice != null) && (activity.globalIrSenderDevice.id == id) 
			&& (activity.globalIrSenderDevice.ip.getIP() != null) && activity.globalIrSenderDevice.ip.getIP().equals(ip.getIP()) && activity.globalIrSenderDevice.name.equals(name))
					button.setEnabled(false);
		else
			button.setEnabled(true);
	else
		button.setEnabled(false);
}

/**
 * formats a http GET request URL for the JBMedia device
 * @param param parameter styled like the JBMedia App Note
 * @param inWiFi if the device with the corresponding SSID is in Wifi range then use the local IP address
 * @return the complete GET request formatted like the App Note
 */
@Override
String getHttpRequestURL(final String param, boolean inWiFi) {
	if ((inWiFi == true) || (otherRoute == false) || (URLUtil.isValidUrl(dnsUrl) == false))
		return "http://" + ip.getIP() + ":" + ipPort + "/control?" + param;
	else
		return dnsUrl + ":" + dnsPort + "/control?" + param;
}

@Override
public boolean isBusy() {
	// Busy while the current time is before lastSendTimeMillis + lastSendZeitbedarf; when
	// lastSendZeitbedarf is 0 the result is false.
	if ((lastSendTimeMillis + lastSendZeitbedarf) > System.currentTimeMillis())
		return true;
	else
		return false;
}

@Override
boolean isAbleToSendIr() {
	// Every Light Manager variant reports that it can send infrared.
	return true;
}

/**
 * Each subclass turns the frequency and timings into its own request format and sends it.
 */
@Override
public abstract void sendIR (IrdaServiceThreat th, String command);
}
