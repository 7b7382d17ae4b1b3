/*
 * Exposes display data for the current user and whether one is logged in.
 */
package com.lorrator.canthogo.viewmodel;

import android.net.Uri;

public interface UserViewModel {
    String getUserName();

    String getCreatedPlaceCount();

    Uri getAvatarUri();

    boolean isLoggedIn();
}
