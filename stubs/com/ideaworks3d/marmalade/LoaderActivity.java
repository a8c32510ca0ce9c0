/*
 * Stand-in for the native engine's Java entry activity. The engine itself is not rebuilt here:
 * this only keeps the running activity in m_Activity, which the engine extensions read.
 */
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity {
    public static LoaderActivity m_Activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Activity = this;
    }
}
