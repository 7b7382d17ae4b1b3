/*
 * Lets data-binding layouts set a Fresco image view's picture through a userAvatar attribute bound
 * to a Uri.
 */
package com.lorrator.canthogo.utils;

import android.databinding.BindingAdapter;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

public class BindingAdapters {
    @BindingAdapter("userAvatar")
    public static void bindUserAvatar(SimpleDraweeView view, Uri uri) {
        view.setImageURI(uri);
    }
}
