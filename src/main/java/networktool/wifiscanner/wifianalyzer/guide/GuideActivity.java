/*
 * Shows the guide screen; all of its content comes from the activity_guide layout, and the
 * activity keeps no state or logic.
 */
package networktool.wifiscanner.wifianalyzer.guide;

import android.app.Activity;
import android.os.Bundle;

import networktool.wifiscanner.wifianalyzer.R;

public class GuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }
}
