package com.example.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip from the app's assets into the files folder.
 */
public final class UnzipAssets {
    static final String TAG = "UnzipAssets";

    /**
     * Writes every entry of the asset zip under getFilesDir(), folders included; files that are
     * there already are replaced.
     */
    public static void releaseData(Context context, String assetName) {
        File root = context.getFilesDir();
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetName))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "releaseData " + assetName, e);
        }
    }
}
