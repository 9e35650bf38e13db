/*
 * Returns the current Wi-Fi connection details, read from the system Wi-Fi service through the
 * given context.
 */
package networktool.wifiscanner.wifianalyzer.signal;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtil {
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo();
    }
}
