// Stand-in for MLog, a class the valtarel push SDK expects in Paho's logging package
// (org.eclipse.paho.client.mqttv3.logging); Paho 1.2.5 on Maven Central has no such class. Written
// from its caller push/mqtt/MQTTBinder.
package org.eclipse.paho.client.mqttv3.logging;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MLog {

    private static final Pattern REASON_CODE = Pattern.compile("\\((\\d+)\\)");

    /**
     * Adds Paho's text for the reason code in an MqttException's toString, e.g.
     * "... (32103) ..." gives "32103 Unable to connect to server : ...". Other text is returned as is.
     */
    public static String getMessageByResponseCode(String exceptionText) {
        if (exceptionText == null) {
            return "null";
        }
        Matcher m = REASON_CODE.matcher(exceptionText);
        if (!m.find()) {
            return exceptionText;
        }
        int code = Integer.parseInt(m.group(1));
        return code + " " + new MqttException(code).getMessage() + " : " + exceptionText;
    }
}
