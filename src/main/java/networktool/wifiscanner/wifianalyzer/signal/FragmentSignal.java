/*
 * Shows the gateway address, SSID, MAC and link speed of the current Wi-Fi connection, and while
 * analysis runs it plots signal level once per second and beeps at a rate tied to the RSSI. Two
 * self-reposting runnables share one Handler: analyzeRunnable samples and draws, and beepRunnable
 * plays the sound. The flags isAnalyzing, isPlaying and playSound tie the Start, sound and stop
 * paths together so that only one beep loop is scheduled at a time. onDestroy removes both pending
 * callbacks before it releases the player.
 */
package networktool.wifiscanner.wifianalyzer.signal;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import networktool.wifiscanner.wifianalyzer.AdUtil;
import networktool.wifiscanner.wifianalyzer.R;
import networktool.wifiscanner.wifianalyzer.guide.GuideActivity;
import networktool.wifiscanner.wifianalyzer.lan.ActivityDiscovery;
import networktool.wifiscanner.wifianalyzer.lan.NetworkInfomation;

public class FragmentSignal extends Fragment{
    private TextView tvIP, tvMac, tvSSID, tvSpeed, tvSignalStrength, tvSignalDesc;
    private Button btnScan,btnStart, btnReset;
    private ImageView btnSound, btnHelp;
    private GraphView graphView;
    private MediaPlayer mp;
    LineGraphSeries<DataPoint> series;
    /**
     * X coordinate of the next sample, shared by the Start click, analyzeRunnable and Reset; it
     * grows by one per tick and goes back to 0 on Reset.
     */
    private int x = 0;
    /**
     * isPlaying becomes true once beepRunnable runs and is cleared wherever its callbacks are
     * removed, so toggling sound on cannot start a second beep loop.
     */
    private boolean isAnalyzing = false;
    private boolean playSound = true;
    private boolean isPlaying = false;
    private int dBm;
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Both runnables post to this Handler, so their view updates run on the looper of the thread
     * that created the fragment.
     */
    private Handler handler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_signal, container, false);
        // The player is created here and released only in onDestroy.
        mp = MediaPlayer.create(getActivity(), R.raw.beep);
        final AdView adView = v.findViewById(R.id.adView);
        AdUtil.loadAds(adView);


        tvSSID = v.findViewById(R.id.tv_ssid);
        tvMac = v.findViewById(R.id.tv_mac);
        tvIP = v.findViewById(R.id.tv_ip);
        tvSpeed = v.findViewById(R.id.tv_speed);
        tvSignalStrength = v.findViewById(R.id.tv_signal_strength);
        tvSignalDesc = v.findViewById(R.id.tv_signal_desc);
        btnSound = v.findViewById(R.id.sound);
        btnHelp = v.findViewById(R.id.btn_help);

        graphView = v.findViewById(R.id.graph);

        btnScan = v.findViewById(R.id.btn_scan_lan);
        btnStart = v.findViewById(R.id.btn_start);
        btnReset = v.findViewById(R.id.btn_reset);

        // The Y axis is fixed to 0..100 because samples come from calculateSignalLevel(dBm, 100),
        // which yields levels 0..99.
        graphView.getViewport().setYAxisBoundsManual(true);
        graphView.getViewport().setMinY(0);
        graphView.getViewport().setMaxY(100);

        graphView.getViewport().setXAxisBoundsManual(true);
        graphView.getViewport().setMinX(0);
        // Together with setMinX this shows a 10-sample window at first; scrolling reveals the
        // rest.
        graphView.getViewport().setMaxX(10);

        graphView.getViewport().setScalable(true);
        graphView.getViewport().setScrollable(true);

        GridLabelRenderer gridLabelRenderer = graphView.getGridLabelRenderer();
        gridLabelRenderer.setHighlightZeroLines(false);
        gridLabelRenderer.setHorizontalAxisTitle(getString(R.string.graph_time_axis_x));
        gridLabelRenderer.setHorizontalLabelsVisible(true);
        gridLabelRenderer.setVerticalAxisTitle(getString(R.string.label_y_axis)+ " (%)");
        gridLabelRenderer.setVerticalLabelsVisible(true);

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ActivityDiscovery.class));
            }
        });

        // This snapshot is taken once; the Start click reads its RSSI for the first point, while
        // each later tick fetches fresh info.
        final WifiInfo wifiInfo = WifiUtil.getWifiInfo(getActivity());
        final WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        if (wifiInfo != null){
            tvSSID.setText(""+wifiInfo.getSSID());
            tvMac.setText(""+wifiInfo.getMacAddress());
            // The address shown in tvIP is the DHCP gateway, converted from its int form.
            int ip = wifi.getDhcpInfo().gateway;
            String ipString = NetworkInfomation.getIpFromIntSigned(ip);
            tvIP.setText(""+ ipString);
            tvSpeed.setText(""+ wifiInfo.getLinkSpeed() + "Mbps");
        }

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start works as a toggle: with no analysis running and a snapshot present, it
                // adds a new series starting at the current x; otherwise, including when the
                // snapshot is null, it stops. Earlier series stay on the graph until Reset.
                if(!isAnalyzing && wifiInfo != null){
                    dBm = wifiInfo.getRssi();
                    series = new LineGraphSeries<DataPoint>(new DataPoint[]{
                            new DataPoint(x, WifiManager.calculateSignalLevel(dBm, 100))
                    });
                    graphView.addSeries(series);
                    beginAnalyze(true);
                }
                else {
                    beginAnalyze(false);
                }

            }
        });

        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!playSound){
                    playSound = true;
                    btnSound.setImageResource(R.drawable.sound_on);
                    // Turning sound on mid-analysis starts the beep loop only if none is
                    // scheduled.
                    if(isAnalyzing && !isPlaying)
                        beepRunnable.run();
                }
                else {
                    playSound = false;
                    btnSound.setImageResource(R.drawable.sound_off);
                    if ((isAnalyzing && isPlaying)){
                        handler.removeCallbacks(beepRunnable);
                        isPlaying = false;
                    }
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                graphView.removeAllSeries();
                // An empty series replaces the old ones so a running analyzeRunnable keeps
                // appending, and with x at 0 its next point lands at 1.
                series = new LineGraphSeries<>();
                graphView.addSeries(series);
                x = 0;
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), GuideActivity.class));
            }
        });

        return  v;
    }

    private Runnable analyzeRunnable = new Runnable() {
        @Override
        public void run() {

            WifiInfo wifiInfo = WifiUtil.getWifiInfo(getActivity());
            // Losing Wi-Fi info stops analysis and does not re-post this runnable.
            if (wifiInfo == null) { beginAnalyze(false); return; }
            // x is incremented before appending, so the immediate run from beginAnalyze puts its
            // point at x+1, just after the point the Start click added.
            x++;
            dBm = wifiInfo.getRssi();
            // The series scrolls to the newest point and keeps at most 40 points.
            series.appendData(new DataPoint(x, WifiManager.calculateSignalLevel(dBm, 100)),true, 40);
            tvSpeed.setText(""+ wifiInfo.getLinkSpeed() + "Mbps");
            tvSignalStrength.setText("" + dBm + "dBm");
            tvSignalDesc.setText(""+ getSignalDesc(dBm));
            // Re-posting itself every second keeps sampling until beginAnalyze(false) or onDestroy
            // removes it.
            handler.postDelayed(this, 1000);
        }
    };
    // Beeps at an interval that grows as the signal gets weaker
    private Runnable beepRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is set before the null check, so the stop path it triggers sees isPlaying
            // and clears it.
            isPlaying = true;
            WifiInfo wifiInfo = WifiUtil.getWifiInfo(getActivity());
            if (wifiInfo == null) { beginAnalyze(false); return; }
            int dBmSound = wifiInfo.getRssi();
            if (playSound)
                mp.start();
            // At -45 dBm the next beep comes 450 ms later, and at -80 dBm 800 ms later. An RSSI of
            // 0 or above would give a delay of zero or less, which postDelayed runs at once.
            int delay = -(dBmSound * 10);
            handler.postDelayed(this, delay);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing both callbacks first stops a queued beep from calling start on the released
        // player.
        handler.removeCallbacks(analyzeRunnable);
        handler.removeCallbacks(beepRunnable);
        mp.release();
        isPlaying = false;
        isAnalyzing = false;
    }



    /**
     * With true, it runs analyzeRunnable synchronously for the first sample, which schedules the
     * next one, and starts the beep loop if sound is on. With false, it removes the analysis
     * callback and removes the beep callback only if a loop is marked as playing.
     */
    public void beginAnalyze(boolean status){
        if(status){
            btnStart.setText(getString(R.string.stop));
            isAnalyzing = true;
            analyzeRunnable.run();
            tvSignalStrength.setVisibility(View.VISIBLE);
            tvSignalDesc.setVisibility(View.VISIBLE);
            if(playSound)
                beepRunnable.run();
        }
        else {
            btnStart.setText(getString(R.string.start));
            isAnalyzing = false;
            handler.removeCallbacks(analyzeRunnable);
            if (isPlaying){
                handler.removeCallbacks(beepRunnable);
                isPlaying = false;
            }

            tvSignalStrength.setVisibility(View.GONE);
            tvSignalDesc.setVisibility(View.GONE);
        }


    }

    /**
     * At -50 dBm or above the signal is excellent and down to -60 it is good. Down to -70, for
     * example -65, it is fair, and anything below, such as -71, is weak.
     */
    public String getSignalDesc(int dBm){
        String desc;
        if(dBm >= -50)
            desc = getString(R.string.excellent);
        else if(dBm < -50 && dBm >= -60)
            desc = getString(R.string.good);
        else if(dBm < -60 && dBm >= -70)
            desc = getString(R.string.fair);
        else desc = getString(R.string.weak);
        return desc;
    }
}
