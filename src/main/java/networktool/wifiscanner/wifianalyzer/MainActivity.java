/*
 * Shows the main screen from the activity_main layout; being a FragmentActivity, it can host the
 * fragments that layout declares.
 */
package networktool.wifiscanner.wifianalyzer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
