/*
 * Empty activity; adds nothing to the Activity base class.
 */
package com.evvivio.bus.timer.avt;

import android.app.Activity;

public class MainActivity extends Activity {
}
