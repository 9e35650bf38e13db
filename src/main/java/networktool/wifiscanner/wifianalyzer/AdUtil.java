/*
 * Asks a banner view to load an ad using a default, empty request.
 */
package networktool.wifiscanner.wifianalyzer;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdUtil {
    public static void loadAds(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
