/*
 * Sets up the activity when it is created. It reads a bundled config through Strings and takes
 * three things from it: an optional demo name, an optional listener class name and the HIDENAV
 * flag. It then attaches optional listeners that it finds by reflection, and each one gets
 * onCreate before it is registered with HCApplication. onCreate runs initAppConfig before
 * checkSystemUIState, so HIDENAV decides whether the system bars are hidden. Resume and regained
 * focus hide them again. A failure in any optional step is printed and skipped, and startup goes
 * on.
 */
package com.jalrorel.sdk.android;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

class MainActivityEventListener extends AbstractActivityEventListener
{
	/**
	 * Encoded name of the config file; utfBytes2String turns it into a String before
	 * Strings.readFile gets it.
	 */
	private static final byte[] MIDLET_APP_CONFIG = new byte[] { 0, 6, 47, 100, 110, 97, 99, 104 };
	
	private String demoApkName = null;
	private boolean hideSystemUI = true;
	
	private final void initAppConfig(Bundle savedInstanceState)
	{
		try {
			Strings.reset();
			// UTF read mode is off only while this config is read, and is switched back on at the
			// end of this method.
			Strings.setUTFReadMode(false);
			Strings.readFile(Strings.utfBytes2String(MIDLET_APP_CONFIG, true), null, null, null);
		}
		catch (Exception e) {
			// A missing or unreadable config is only reported; the property lookups below still
			// run.
			System.out.println("no " + MIDLET_APP_CONFIG);
		}
		
		try {
			// A null or empty value means onCreate creates no DemoListener.
			demoApkName = Strings.getProperty("DMVER2");
			
			try {
				// AUTOAEL must name a class that implements IActivityEventListener and has a
				// public no-argument constructor; a missing class or a wrong type throws and is
				// caught below.
				String s = Strings.getProperty("AUTOAEL");
				if (s != null && s.length() > 0) {
					Class<?> cls = Class.forName(s);
					if (cls != null) {
						IActivityEventListener listener = (IActivityEventListener)cls.newInstance();
						listener.onCreate(savedInstanceState);
						HCApplication.addListener(listener);
					}
				}
			}
			catch (Throwable e) {
				System.out.println("MainActivityEventListener: AUTOAEL error");
				e.printStackTrace();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// The result decides whether checkSystemUIState hides the system bars, here and on later
		// resume or focus events.
		hideSystemUI = Strings.getProperty("HIDENAV", true);
		
		Strings.setUTFReadMode(true);
	}
	
	private final void fixAsyncTask()
	{
		//
		// run an empty AsyncTask once on API levels below Jelly Bean
		//
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			new AsyncTask<Void,Void,Void>() {
				@Override
				protected void onPreExecute() {
				}
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
				}
			}.execute();
		}
	}
	
	private final void checkSystemUIState()
	{
		//
		// hide system navigation bar on Android 4.4+ (KitKat)
		//
		if (hideSystemUI && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				// Any failure in getting the window, such as a missing HCApplication instance, is
				// printed and leaves the bars as they are.
				View rootView = HCApplication.getInstance().getWindow().getDecorView();
				// The layout flags let content draw under the bars without resizing.
				// IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
				rootView.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					|	View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					|	View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					|	View.SYSTEM_UI_FLAG_FULLSCREEN
					|	View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					|	View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				);
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		fixAsyncTask();

		initAppConfig(savedInstanceState);
		
		// Runs after initAppConfig so that hideSystemUI holds the HIDENAV value and not its
		// default.
		checkSystemUIState();
		
		if (demoApkName != null && demoApkName.length() > 0) {
			final DemoListener demoListener = new DemoListener(demoApkName);
			// Unlike the reflected listeners, the demo listener gets null rather than the saved
			// state.
			demoListener.onCreate(null);
			HCApplication.addListener(demoListener);
		}
		
		//
		// Google Play Services
		//
		try {
			// Optional integrations are looked up by name, so a build without them throws
			// ClassNotFoundException, which is only logged.
			Class<?> cls = Class.forName("com.ideaworks3d.marmalade.s3eGooglePlayServices.s3eGooglePlayServicesActivity");
			if (cls != null) {
				IActivityEventListener listener = (IActivityEventListener)cls.newInstance();
				listener.onCreate(savedInstanceState);
				HCApplication.addListener(listener);
			}
		}
		catch (Throwable e) {
			System.out.println("MainActivityEventListener: s3eGooglePlayServices error");
			e.printStackTrace();
		}

		//
		// Facebook
		//
		try {
			Class<?> cls = Class.forName("com.jalrorel.facebook.s3eFacebookActivity");
			if (cls != null) {
				IActivityEventListener listener = (IActivityEventListener)cls.newInstance();
				listener.onCreate(savedInstanceState);
				HCApplication.addListener(listener);
			}
		}
		catch (Throwable e) {
			System.out.println("MainActivityEventListener: s3eFacebook error");
			e.printStackTrace();
		}		
	}

	@Override
	public void onDestroy()
	{
		System.out.println("[HCSDK] Activity - onDestroy()");
	}
	
	@Override
	public void onResume() {
		checkSystemUIState();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus) {
			checkSystemUIState();
		}
		
		//
		// forward the focus change to the s4e pause-game activity, if present
		//
		try {
			// A new instance is made on every focus change and is never registered, so it keeps no
			// state between calls.
			Class<?> cls = Class.forName("com.jalrorel.sdk.s4epausegame.MyActivity");
			if (cls != null) {
				IActivityEventListener listener = (IActivityEventListener)cls.newInstance();
				listener.onWindowFocusChanged(hasFocus);
			}
		}
		catch (Throwable e) {
			System.out.println("!!! com.jalrorel.sdk.s4epausegame.MyActivity");
			e.printStackTrace();
		}
	}	
}
