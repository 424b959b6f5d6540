package com.VALREVIO.ChengHao.Other;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissions {

    /**
     * True when a Bluetooth LE scan may run on this Android version; otherwise asks for what is
     * missing with the given request code and returns false.
     */
    public static boolean SearchDeviceRelatedPermissions(Activity activity, int requestCode) {
        // From Android 12, scanning and connecting need their own Bluetooth permissions. Earlier
        // versions return LE scan results only with fine location.
        String[] needed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The answer comes later through the activity's permission result under requestCode. Until
        // then the caller has false and should not scan.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
