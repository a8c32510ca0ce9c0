/*
 * Calls UnzipAssets.releaseData on data.zip before the superclass onCreate, so that step finishes
 * before the gamepad activity sets itself up.
 */
package com.jalrorel.game.icerage;

import android.os.Bundle;

import com.example.utils.UnzipAssets;

import source.android.gamepadActivity;

public class Main extends gamepadActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UnzipAssets.releaseData(this, "data.zip");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
