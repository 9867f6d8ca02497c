package com.qihoopay.insdk.activity;

import android.app.Activity;

/**
 * Stand-in for the 360 game SDK's activity that its pay intent names (a billing and sign-in
 * service, not rebuilt here). Matrix.invokeActivity answers without starting it.
 */
public class ContainerActivity extends Activity {
}
