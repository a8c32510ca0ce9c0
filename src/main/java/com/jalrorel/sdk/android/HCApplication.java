package com.jalrorel.sdk.android;

import android.os.Bundle;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity that hands its lifecycle events on to the added IActivityEventListeners.
 */
public class HCApplication extends LoaderActivity {
	private static HCApplication instance;
	private final List<IActivityEventListener> listeners = new ArrayList<IActivityEventListener>();

	public static HCApplication getInstance() {
		return instance;
	}

	public static void addListener(IActivityEventListener listener) {
		instance.listeners.add(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		MainActivityEventListener mainListener = new MainActivityEventListener();
		mainListener.onCreate(savedInstanceState);
		addListener(mainListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (IActivityEventListener listener : listeners) {
			listener.onResume();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		for (IActivityEventListener listener : listeners) {
			listener.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	protected void onDestroy() {
		for (IActivityEventListener listener : listeners) {
			listener.onDestroy();
		}
		super.onDestroy();
	}
}
