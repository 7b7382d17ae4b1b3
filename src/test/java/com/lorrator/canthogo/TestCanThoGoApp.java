package com.lorrator.canthogo;

import android.Manifest;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric starts this in place of CanThoGoApp (its "Test" + application name rule). A phone grants
 * the manifest's normal permissions at install, before the app starts; Robolectric grants none, and
 * Parse only connects its saveEventually queue when the network-state permission is there at start.
 */
public class TestCanThoGoApp extends CanThoGoApp {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
