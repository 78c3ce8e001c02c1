/*
 * Locates external storage and the app's "exampleapp" folder under it, creating that folder on
 * demand.
 */
package com.cyvimex.common.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class StorageUtil {

    public static boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageDirectory().isDirectory();
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }


    public static File getAppStorageDir() throws IOException {
        File appDir = new File(Environment.getExternalStorageDirectory(), "exampleapp");
        // mkdirs is only tried when the path is missing; an existing plain file fails the
        // directory check below instead.
        if (!appDir.exists() && !appDir.mkdirs()) {
            throw new IOException(String.format("%s cannot be created!", appDir.toString()));
        }
        if (!appDir.isDirectory()) {
            throw new IOException(String.format("%s is not a directory!", appDir.toString()));
        }
        return appDir;
    }

}
