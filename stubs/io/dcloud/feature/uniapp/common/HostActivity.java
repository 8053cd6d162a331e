// Stand-in for the uni-app host app's page Activity, which no registry serves: the app's launcher.
package io.dcloud.feature.uniapp.common;

import android.app.Activity;

public class HostActivity extends Activity {
}
