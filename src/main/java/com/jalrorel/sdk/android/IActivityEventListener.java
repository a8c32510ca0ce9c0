package com.jalrorel.sdk.android;

import android.os.Bundle;

/**
 * Receives the activity's lifecycle events from HCApplication.
 */
public interface IActivityEventListener {

	public void onCreate(Bundle savedInstanceState);

	public void onDestroy();

	public void onResume();

	public void onWindowFocusChanged(boolean hasFocus);
}
