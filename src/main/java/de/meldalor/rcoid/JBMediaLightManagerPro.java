package de.meldalor.rcoid;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

/**
 * Network device that sends IR and RF commands as HTTP requests and spaces them in time, because
 * an RF command needs a pause before the next one can follow.
 */
class JBMediaLightManagerPro extends JBMediaLightManager {

	private static final int ZEITBEDARF_IR=0;
	/**
	 * Pause in milliseconds that must pass after an RF command before the next request. IR
	 * commands need none.
	 */
	private static final int ZEITBEDARF_RF=450;
	
	JBMediaLightManagerPro(){
		super();
		name="JBMedia Light Manager Pro+";
	}

	JBMediaLightManagerPro(ObjectInputStream ois,
						   int version) throws IOException, ClassNotFoundException {
		super();
		// The read order must match writeToFile exactly. Fields added in later format versions are
		// read only when the stored version is high enough.
		name = (String)ois.readObject();
		ip.setIP((String)ois.readObject());
		id=ois.readLong();
		if(version>=3)
			sendAllIR = ois.readBoolean();
		if(version>=5) {
			ipPort = ois.readInt();
			dnsUrl = (String)ois.readObject();
			dnsPort = ois.readInt();
			ssid = (String)ois.readObject();
			otherRoute = ois.readBoolean();
		}
	}

	@Override
	void writeToFile(ObjectOutputStream oos) throws IOException {
		// The constructor above gets the version of the file, not the device kind.
		oos.writeInt(NET_DEV_JBMLMPRO); // Geräteart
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

	JBMediaLightManagerPro(NetworkDevice oldObject) {
		super();
		name=oldObject.name;
		ip.setIP(oldObject.ip.getIP());
		id=oldObject.id;
		// A copy never takes over the send-all-IR flag, even when the source has it set.
		sendAllIR=false;
		ipPort = oldObject.ipPort;
		dnsUrl = oldObject.dnsUrl;
		dnsPort = oldObject.dnsPort;
		ssid = oldObject.ssid;
		otherRoute = oldObject.otherRoute;
	}

	@Override
	void sendHttpRequest(IrdaServiceThreat irdaThreat,String param){
		// Wenn param null oder leer ist, wird kein Befehl gesendet.
		if(param==null)
		{
			return;
		}
		if(param.equals(""))
		{
			return;
		}
		
		long now = System.currentTimeMillis();
		// A negative diff means a pause is already scheduled into the future. Another full pause
		// is queued after it, and lastSendTimeMillis moves on by that amount.
		long diff = now - lastSendTimeMillis;
		if(diff < 0)
		{
			irdaThreat.oneShotCommand.add(String.format(Locale.GERMAN,
					"PauseMillis%d",lastSendZeitbedarf));
			lastSendTimeMillis=lastSendTimeMillis +
									  lastSendZeitbedarf;
			irdaThreat.networkHttpRequest(
					getHttpRequestURL(
							param,
							irdaThreat.isInWiFi(ssid)));
		}
		else if(diff < lastSendZeitbedarf) 
		{
			irdaThreat.oneShotCommand.add(String.format(Locale.GERMAN,
					"PauseMillis%d",lastSendZeitbedarf-diff));
			lastSendTimeMillis=lastSendTimeMillis +
							   lastSendZeitbedarf;
			irdaThreat.networkHttpRequest(
					getHttpRequestURL(
							param,
							irdaThreat.isInWiFi(ssid)));
		}
		else 
		{
			irdaThreat.networkHttpRequest(
					getHttpRequestURL(
							param,
							irdaThreat.isInWiFi(ssid)));
			// The time is taken after the request, so the next pause counts from the end of this
			// send.
			lastSendTimeMillis =
					System.currentTimeMillis();
		}
		
		// Zeitbedarf für den nächsten Send festlegen
		if(param.contains("&ir="))
		{
			lastSendZeitbedarf=ZEITBEDARF_IR;
		}
		else if(param.contains(",ir,"))
		{
			lastSendZeitbedarf=ZEITBEDARF_IR;
		}
		else
		{
			lastSendZeitbedarf=ZEITBEDARF_RF;
		}
				
	}
	


	@Override
	public void sendIR(IrdaServiceThreat irdaThreat, String irHttpCode){
		sendHttpRequest(
				irdaThreat,
				getIRHttpRequestParam(
						irHttpCode));
	
	}

	@Override
	public String getIRHttpRequestParam(String irHttpCode) {
		//Werte aufteilen
		String[] s = irHttpCode.split(",");
		
		//Erstes Element als Trägerfrequenz speichern...
		int carrierFrequency=Integer.parseInt(s[0]);
		
		//... Dann Länge des restlichen Datensatzes ipIrData...
		int[] ipIrData = new int[s.length-1];
		
		//..und ipIrData mit Dezimalzahlen füllen
		for(int i=1;i<s.length;++i){
			ipIrData[i-1] = Integer.parseInt(s[i]);
		}
		
		// Http-Parameter beginnen
		StringBuilder params = 
				new StringBuilder("cmd=on&id=0&ir=");
		
		//Alle HEX-Zahlen berechnen und mit Komma voneinander trennen
		for(int i=0;i<ipIrData.length;++i){
			// Converts each duration into units of the carrier frequency divided by 100, rounded.
			// For example, with a carrier of 38000 and a value of 380, 1000000*380/3800000 gives 100,
			// written as hex 64.
			ipIrData[i] = 
					Math.round(
					(1000000f * ipIrData[i]) / (carrierFrequency*100));
			//Null-Werte durch 1 ersetzen
			if(ipIrData[i] == 0)
				ipIrData[i] = 1;
			
			params.append(Integer.toString(ipIrData[i],16));
				
			if(i != ipIrData.length-1)
				params.append(",");
		}
			
		return params.toString();
	}

	@Override
	public void defineThisAsIrStandard(MainActivity mainActivity) {
		// A copy is stored, so later edits to this device do not change the global IR sender until
		// this is called again.
		mainActivity.globalIrSenderDevice = new
				JBMediaLightManagerPro(this);
		mainActivity.saveGlobalIrSender();
		
	}

	@Override
	public int getDeviceTypeId() {
		return NetworkDevice.NET_DEV_JBMLMPRO;
	}
	
}
