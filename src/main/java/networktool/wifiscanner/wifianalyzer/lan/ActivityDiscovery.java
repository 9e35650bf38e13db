/*
 * Probes each host address of the connected Wi-Fi subnet and lists the ones that answer. onCreate
 * works out the subnet from the DHCP data and starts one background thread running this activity.
 * run() pings the addresses in turn and hands each result to the UI thread, which is the only
 * thread that touches the adapter and the status text. onDestroy interrupts the thread, which then
 * stops before its next probe.
 */
package networktool.wifiscanner.wifianalyzer.lan;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;

import networktool.wifiscanner.wifianalyzer.R;

/** Lists the devices that answer on the Wi-Fi subnet, probed off the main thread in run(). */
public class ActivityDiscovery extends Activity implements Runnable {
    private ArrayAdapter<String> adapter;
    private TextView tvStatus;
    private Thread scan;
    private int network, broadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);
        tvStatus = findViewById(R.id.tv_status);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.list_hosts)).setAdapter(adapter);

        DhcpInfo dhcp = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        // An address of 0 means there is no Wi-Fi address, so the scan never starts and scan stays
        // null, which onDestroy checks for.
        if (dhcp.ipAddress == 0) {
            tvStatus.setText(R.string.not_connected);
            return;
        }
        tvStatus.setText(R.string.scanning);
        // DhcpInfo keeps the lowest byte first; reversed, the host numbers of the subnet count up.
        network = Integer.reverseBytes(dhcp.ipAddress & dhcp.netmask);
        broadcast = ~Integer.reverseBytes(dhcp.netmask);
        scan = new Thread(this);
        scan.start();
    }

    @Override
    public void run() {
        for (int i = 1; i < broadcast; i++) {
            if (Thread.interrupted())
                return;
            // The sum is reversed back to lowest byte first, the form getIpFromIntSigned expects.
            final String ip = NetworkInfomation.getIpFromIntSigned(Integer.reverseBytes(network + i));
            try {
                // Each host gets up to 200 ms to answer, and an IOException just skips that host.
                if (InetAddress.getByName(ip).isReachable(200))
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.add(ip);
                        }
                    });
            } catch (IOException ignored) {
            }
        }
        // This is posted after every add, so the count covers all hosts found; an interrupted scan
        // returns earlier and never sets the status.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvStatus.setText(getString(R.string.devices_found, adapter.getCount()));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scan != null)
            scan.interrupt();
    }
}
