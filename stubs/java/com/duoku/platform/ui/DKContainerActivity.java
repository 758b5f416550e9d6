/*
 * Stand-in for a screen of the Duoku channel SDK (plain stand-in for a sign-in and billing
 * service): an empty activity; its answer is played through DkPlatform.
 */
package com.duoku.platform.ui;

import android.app.Activity;

public class DKContainerActivity extends Activity {
}
