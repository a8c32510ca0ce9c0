package com.jalrorel.sdk.android;

import android.os.Bundle;

/**
 * Empty callbacks, so that a listener overrides only the events it needs.
 */
public abstract class AbstractActivityEventListener implements IActivityEventListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
}
