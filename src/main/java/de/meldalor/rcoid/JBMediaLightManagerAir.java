package de.meldalor.rcoid;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class JBMediaLightManagerAir extends JBMediaLightManager {
JBMediaLightManagerAir() {
	super();
	name = "JBMedia Light Manager Air";
}

/**
 * creates a new JBMediaLightManagerAir out of a file
 * @param ois the file with the network device already opened
 * @param version the file format version, decides which fields are read
 * @throws ClassNotFoundException 
 * @throws IOException 
 */
JBMediaLightManagerAir(final ObjectInputStream ois, int version) throws IOException, ClassNotFoundException {
	super();
	name = (String) ois.readObject();
	ip.setIP((String) ois.readObject());
	id = ois.readLong(); //id

	if (version >= 3) {
		sendAllIR = ois.readBoolean(); //sendAllIR
	}
	if (version >= 5) {
		ipPort  = ois.readInt();
		dnsUrl = (String) ois.readObject();
		dnsPort  = ois.readInt();
		ssid = (String) ois.readObject();
		otherRoute  = ois.readBoolean();
	}
}

/**
 * creates a new JBMediaLightManagerAir out of another network device
 * @param networkDevice the network device to copy
 */
JBMediaLightManagerAir(final NetworkDevice networkDevice) {
	super();
	name = networkDevice.name;
	ip.setIP(networkDevice.ip.getIP());
	id = networkDevice.id;
	// A copy never starts as an IR sender for all.
	sendAllIR = false;
	ipPort  = networkDevice.ipPort;
	dnsUrl = networkDevice.dnsUrl;
	dnsPort  = networkDevice.dnsPort;
	ssid = networkDevice.ssid;
	otherRoute  = networkDevice.otherRoute;
}

/**
 * sends a GET Request to the JBMedia Light Manager Air
 * cuts parameter lists longer than maxRequestLength
 * @param param the parameters for the http GET Request
 */
@Override
void sendHttpRequest(final IrdaServiceThreat th, String param) {
	myApplication.logD("LM Air Parameter-Länge " + param.length());
	myApplication.logD(param);
	// An empty param sends nothing.
	if (param == null || param.equals(""))
		return;
	// Longer params are cut to 1021 characters, e.g. 1500 becomes 1021, possibly mid-value.
	final int maxRequestLength = 1021;
	if (param.length() > maxRequestLength)
		param = param.substring(0, maxRequestLength);
	myApplication.logD("gesendete Parameter-Länge " + param.length());
	th.networkHttpRequest(getHttpRequestURL(param, th.isInWiFi(ssid)));
    lastSendTimeMillis = System.currentTimeMillis();
    // A zero send time means isBusy() never reports this device busy.
    lastSendZeitbedarf = 0;
}

@Override
void writeToFile(final ObjectOutputStream oos) throws java.io.IOException {
			// The type id comes first; the remaining order must match the stream constructor.
			oos.writeInt(NET_DEV_JBMLMAIR);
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
 * triggered when sending Infrared data
 * @param th the service thread which performs the request
 * @param command the frequency followed by the timings, separated by commas
 */
@Override
public void sendIR (IrdaServiceThreat th, String command){
	sendHttpRequest(th, getIRHttpRequestParam(command));
}

/** 
 * generates the parameter string for the JBMedia Light Manager Air
 * @param command the timings seperated by commas
 * @return the parameters for the http GET Request
 */
@Override
public String getIRHttpRequestParam(final String command){
	
    // Input is "freq,t1,t2,..."; with only a frequency, dta is empty.
    String[] arr = command.split(",");
    int[] cmd = new int[arr.length-1];
    int freq = Integer.parseInt(arr[0]);
    for (int i=1;i<arr.length; i++)
    	cmd[i-1] = Integer.parseInt(arr[i]);

	StringBuilder ir = new StringBuilder("cmd=on,typ,ir,seq,1,dta,");
    for (int i=0;i<cmd.length;i++){
        // timing in units of 25 carrier periods, written in base 36
        cmd[i] = Math.round(1.0e6f * cmd[i] / (freq * 25) );
        // Values that round to 0 are sent as 1.
        if (cmd[i] == 0)
        	cmd[i] = 1;
    	ir.append(Integer.toString(cmd[i], 36));
        if (i!=cmd.length-1)
        	ir.append(",");
    }
    
    ir.append("&id=0");
    return ir.toString();
}

@Override
public void defineThisAsIrStandard(MainActivity mainActivity) {
	mainActivity.globalIrSenderDevice = new JBMediaLightManagerAir(this);
	mainActivity.saveGlobalIrSender();	
}

@Override
public int getDeviceTypeId() {
	return NET_DEV_JBMLMAIR;
}

}
