/*
 * Runs the app on the JVM under Robolectric, whose shadows supply the Wi-Fi state, media playback
 * and the looper clock. setUp fixes a connection (SSID, MAC, 72 Mbps, -55 dBm), makes every sound
 * last 100 ms and records when each one ends, then opens MainActivity. Each test then clicks
 * controls and reads views back. Time moves only when idle() advances the main looper, so samples
 * and beeps follow simulated seconds. The LAN scan, though, runs on a real thread and is polled.
 */
package networktool.wifiscanner.wifianalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.*;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import networktool.wifiscanner.wifianalyzer.guide.GuideActivity;
import networktool.wifiscanner.wifianalyzer.lan.ActivityDiscovery;
import networktool.wifiscanner.wifianalyzer.lan.NetworkInfomation;
import networktool.wifiscanner.wifianalyzer.signal.FragmentSignal;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final WifiInfo info = ShadowWifiInfo.newInstance();
    private final DhcpInfo dhcp = new DhcpInfo();
    /**
     * Holds the looper uptime at which each sound finished, so its size is the number of beeps
     * completed.
     */
    private final List<Long> beeps = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void setUp() {
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setMacAddress("02:00:00:00:00:01");
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setRssi(-55);
        dhcp.gateway = 0x0100007F; // 127.0.0.1, lowest byte first
        ShadowWifiManager wifi = shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
        wifi.setConnectionInfo(info);
        wifi.setDhcpInfo(dhcp);
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        // Every sound reports 100 ms of playback and no preparation delay, so it completes 100 ms
        // after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                player.setOnCompletionListener(mp -> beeps.add(SystemClock.uptimeMillis())));
        // setupActivity takes MainActivity through create, start and resume before each test.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Joins the texts of the given views with single spaces and trims the result; for tv_ssid and
     * tv_mac this gives "\"HomeNet\" 02:00:00:00:00:01".
     */
    private static String text(Activity screen, int... ids) {
        String text = "";
        for (int id : ids)
            text += " " + ((TextView) screen.findViewById(id)).getText();
        return text.trim();
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the last series on the graph, which is the one the latest Start added; it throws if
     * the graph has none.
     */
    private LineGraphSeries<?> newestSeries() {
        List<?> series = ((GraphView) find(R.id.graph)).getSeries();
        return (LineGraphSeries<?>) series.get(series.size() - 1);
    }

    /**
     * Advances the main looper clock by one second and runs every task that falls due.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Clicks the button, checks that the next started intent targets the given screen, and then
     * builds that screen with the intent; if nothing was started, the intent is null and the call
     * fails.
     */
    private <T extends Activity> T open(int button, Class<T> screen) {
        find(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void opensShowingConnection() {
        assertEquals("\"HomeNet\" 02:00:00:00:00:01 127.0.0.1 72Mbps",
                text(activity, R.id.tv_ssid, R.id.tv_mac, R.id.tv_ip, R.id.tv_speed));
    }

    @Test
    public void startSamplesOnceASecondAndStopHalts() {
        find(R.id.btn_start).performClick();
        LineGraphSeries<?> series = newestSeries();
        idle();
        // After one simulated second the newest series reaches x = 2, and its y is the RSSI mapped
        // onto 0 to 100.
        assertEquals(2, series.getHighestValueX(), 0);
        assertEquals(WifiManager.calculateSignalLevel(-55, 100), series.getHighestValueY(), 0);
        assertEquals("Stop -55dBm Good", text(activity, R.id.btn_start, R.id.tv_signal_strength, R.id.tv_signal_desc));
        assertTrue(find(R.id.tv_signal_strength).isShown() && find(R.id.tv_signal_desc).isShown());

        // A second click stops sampling, so another second adds no point and x stays at 2.
        find(R.id.btn_start).performClick();
        idle();
        assertEquals(2, series.getHighestValueX(), 0);
        assertEquals("Start", text(activity, R.id.btn_start));
        assertTrue(!find(R.id.tv_signal_strength).isShown() && !find(R.id.tv_signal_desc).isShown());
    }

    @Test
    public void beepsAtTenTimesTheRssiAndSoundButtonMutes() {
        // At -40 dBm the beeps are 400 ms apart; if the first starts at once, they end at 100, 500
        // and 900 ms, which gives three within one second.
        shadowOf(info).setRssi(-40);
        find(R.id.btn_start).performClick();
        idle();
        assertEquals(3, beeps.size());
        assertEquals(400, beeps.get(2) - beeps.get(1));

        ImageView sound = (ImageView) find(R.id.sound);
        // While muted, a further second adds no beeps and the icon shows sound_off.
        sound.performClick();
        idle();
        assertEquals(3, beeps.size());
        assertEquals(R.drawable.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // Unmuting brings three more beeps in the next second.
        sound.performClick();
        idle();
        assertEquals(6, beeps.size());
        assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void resetClearsEveryRunAndStartsAgainAtZero() {
        find(R.id.btn_start).performClick();
        idle();
        find(R.id.btn_start).performClick();
        // Reset after Stop leaves a single empty series, and the next Start begins again at x = 0.
        find(R.id.btn_reset).performClick();
        assertEquals(1, ((GraphView) find(R.id.graph)).getSeries().size());
        assertTrue(newestSeries().isEmpty());
        find(R.id.btn_start).performClick();
        assertEquals(0, newestSeries().getLowestValueX(), 0);
    }

    @Test
    public void adBannerIsShownAndAskedToLoad() {
        assertTrue(find(R.id.adView).isShown());
        // loadAd logs one line under the AdView tag, so a count of 1 means the banner was asked to
        // load exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
    }

    @Test
    public void signalBandsSwitchAtFiftySixtySeventy() {
        FragmentSignal fragment = (FragmentSignal) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_signal);
        String bands = "";
        // The expected bands show that each boundary is inclusive: -50 is Excellent, -60 is Good
        // and -70 is Fair, while one dBm lower drops to the next band.
        for (int dBm : new int[] {-50, -51, -60, -61, -70, -71})
            bands += fragment.getSignalDesc(dBm) + " ";
        assertEquals("Excellent Good Good Fair Fair Weak ", bands);
    }

    @Test
    public void addressWithHighFirstByteIsNotNegative() {
        // The bytes, lowest first, are C0, A8, 01 and C8, which give 192, 168, 1 and 200; the top
        // byte sets the sign bit, and >>> keeps 200 from turning negative.
        assertEquals("192.168.1.200", NetworkInfomation.getIpFromIntSigned(0xC801A8C0));
    }

    @Test
    public void scanLanListsTheLoopbackHostsThatAnswer() throws InterruptedException {
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0xF8FFFFFF; // 255.255.255.248: hosts 127.0.0.1 to 127.0.0.6
        ActivityDiscovery lan = open(R.id.btn_scan_lan, ActivityDiscovery.class);
        // The scan runs on a real thread, so the test sleeps 50 ms and then runs any posted UI
        // tasks, trying up to 200 times (about 10 seconds).
        for (int i = 0; i < 200 && !text(lan, R.id.tv_status).endsWith("found"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("6 devices found", text(lan, R.id.tv_status));
        ListView list = (ListView) lan.findViewById(R.id.list_hosts);
        assertEquals(6, list.getCount());
        // The list order follows the probe order, because the adds are posted in sequence.
        for (int i = 0; i < 6; i++)
            assertEquals("127.0.0." + (i + 1), list.getItemAtPosition(i));
    }

    @Test
    public void scanLanWithoutAddressSaysNotConnected() {
        // dhcp.ipAddress keeps its default of 0 here, so no scan starts.
        ActivityDiscovery lan = open(R.id.btn_scan_lan, ActivityDiscovery.class);
        assertEquals("Not connected to Wi-Fi", text(lan, R.id.tv_status));
        assertEquals(0, ((ListView) lan.findViewById(R.id.list_hosts)).getCount());
    }

    @Test
    public void helpOpensTheGuide() {
        GuideActivity guide = open(R.id.btn_help, GuideActivity.class);
        // The guide view must show exactly the guide string resource.
        assertEquals(activity.getString(R.string.guide), text(guide, R.id.tv_guide));
    }
}
