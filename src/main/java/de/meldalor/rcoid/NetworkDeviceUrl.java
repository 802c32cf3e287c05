package de.meldalor.rcoid;

import android.content.Context;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class NetworkDeviceUrl extends NetworkDevice{

    NetworkDeviceUrl() {
        super();
        name="Network URL";
    }

    /**
     * Reads fields in writeToFile's order after the kind code; files older than version 3 lack
     * sendAllIR, and those older than 5 lack the port, URL, SSID and route fields, which then keep
     * the base defaults.
     */
    NetworkDeviceUrl(ObjectInputStream ois, int version) throws IOException, ClassNotFoundException {
        super();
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

    /**
     * The implicit super() still builds a fresh IP object and random id, which the copied values
     * then replace; sendAllIR is reset rather than copied.
     */
    NetworkDeviceUrl(NetworkDevice oldObject) {
        name=oldObject.name;
        ip.setIP(oldObject.ip.getIP());
        id=oldObject.id;
        sendAllIR=false;
        ipPort = oldObject.ipPort;
        dnsUrl = oldObject.dnsUrl;
        dnsPort = oldObject.dnsPort;
        ssid = oldObject.ssid;
        otherRoute = oldObject.otherRoute;
    }

    @Override
    void writeToFile(ObjectOutputStream oos) throws IOException {
        // NET_DEV_URL is the device kind. The reader above gets the version of the file and reads the port,
        // URL, SSID and route fields when it is 5 or higher.
        super.writeToFile(oos, NET_DEV_URL);
    }

    @Override
    void sendHttpRequest(IrdaServiceThreat irdaThreat, String param) {
        // Null or empty parameters send nothing.
        if(param==null)
        {
            return;
        }
        if(param.equals(""))
        {
            return;
        }
        irdaThreat.networkHttpRequest(
                getHttpRequestURL(
                        param,
                        irdaThreat.isInWiFi(ssid)));
    }

    @Override
    String getHttpRequestURL(String param, boolean isInWifi) {
        if((!isInWifi)&&otherRoute&&URLUtil.isValidUrl(dnsUrl))
        {
            return dnsUrl+":"+
                    dnsPort+
                    "/"+
                    param;
        }
        else {
            return "http://" +
                    ip.getIP() +
                    ":" +
                    ipPort +
                    "/" +
                    param;
        }
    }

    @Override
    void generateParam(Context context, EditText edit_param, TextView tv_steckdoseentyp, TextView tv_destId, TextView tv_preamble) {
        // Only makes the free parameter field visible; the other views are left as they are.
        edit_param.setVisibility(View.VISIBLE);
    }

    @Override
    public int getDeviceTypeId() {
        return NET_DEV_URL;
    }

    @Override
    public String getIRHttpRequestParam(String irHttpParam) {
        // Returns null because this device kind has no IR encoding.
        return null;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void sendIR(IrdaServiceThreat irdaThreat, String irHttpCode) {

    }

}
