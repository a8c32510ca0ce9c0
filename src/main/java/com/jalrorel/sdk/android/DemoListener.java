package com.jalrorel.sdk.android;

/**
 * Listener for the demo build named by the DMVER2 config value.
 */
class DemoListener extends AbstractActivityEventListener {
	private final String demoApkName;

	DemoListener(String demoApkName) {
		this.demoApkName = demoApkName;
	}
}
