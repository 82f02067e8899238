package com.calviro.phototattoo.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

    // The request code that MainActivity.onRequestPermissionsResult handles.
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 456;

    // True while saving to the gallery is allowed (see MainActivity.saveImage).
    private static boolean permissionWriteDenied;

    public static boolean isSDAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // True when the permission is granted; otherwise asks for it and returns false.
    public static boolean checkPermissionWRITE_EXTERNAL_STORAGE(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        return false;
    }

    public static void setPermissionWriteDenied(boolean denied) {
        permissionWriteDenied = denied;
    }

    public static boolean isPermissionWriteDenied() {
        return permissionWriteDenied;
    }

    // A new, uniquely named .jpg in Pictures/<folderName> (the app's files when there is no SD card),
    // or null when the folder can't be made.
    public static File getNewFile(Context context, String folderName) {
        File root = isSDAvailable()
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : context.getFilesDir();
        File folder = new File(root, folderName);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(folder, name + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "_" + i + ".jpg");
        }
        return file;
    }
}
