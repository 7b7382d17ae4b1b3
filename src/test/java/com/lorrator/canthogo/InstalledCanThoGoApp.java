package com.lorrator.canthogo;

import android.Manifest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a phone runs it: installing grants the manifest's normal permissions before the app
 * starts (Robolectric grants none). Parse checks ACCESS_NETWORK_STATE once, at Parse.initialize, to
 * run its eventually queue (app-open analytics, saveEventually).
 */
public class InstalledCanThoGoApp extends CanThoGoApp {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        super.onCreate();
    }
}
