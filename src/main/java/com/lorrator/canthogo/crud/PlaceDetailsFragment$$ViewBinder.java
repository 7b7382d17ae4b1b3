/*
 * Connects the views of the place details layout to the fields of PlaceDetailsFragment. bind looks
 * up each view by id in source through the Finder, casts it to the field's declared type and
 * stores it on target. It then attaches a debounced click handler to the messenger send button,
 * which calls back into the fragment. unbind resets to null every field that bind sets, so the
 * fragment keeps no views once its layout is gone; bind must run before the fields are read.
 */
package com.lorrator.canthogo.crud;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.view.ParallaxImageView;
import com.lorrator.canthogo.view.StaticMap;
import com.facebook.drawee.view.SimpleDraweeView;

// Generated code from Butter Knife. Do not modify!
public class PlaceDetailsFragment$$ViewBinder<T extends com.lorrator.canthogo.crud.PlaceDetailsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is whatever the Finder searches, such as the fragment's root view. findRequiredView
   * fails with an error naming the quoted field when an id is absent, so a layout missing any of
   * these ids stops binding at that point rather than leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A single local view is reused for every lookup. castView checks that view against the
    // field's type and reports the id and the field description on a mismatch.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.staticMapButton, "field 'staticMapButton'");
    target.staticMapButton = finder.castView(view, R.id.staticMapButton, "field 'staticMapButton'");
    view = finder.findRequiredView(source, R.id.distance, "field 'distance'");
    target.distance = finder.castView(view, R.id.distance, "field 'distance'");
    view = finder.findRequiredView(source, R.id.openCloseTime, "field 'openCloseTime'");
    target.openCloseTime = finder.castView(view, R.id.openCloseTime, "field 'openCloseTime'");
    view = finder.findRequiredView(source, R.id.avatarView, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatarView, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.ownerUserName, "field 'ownerUserName'");
    target.ownerUserName = finder.castView(view, R.id.ownerUserName, "field 'ownerUserName'");
    view = finder.findRequiredView(source, R.id.placeRating, "field 'placeRating'");
    target.placeRating = finder.castView(view, R.id.placeRating, "field 'placeRating'");
    // The userRating id goes to the field ratingBar, and further down the comment id goes to
    // commentText, so field names do not always match layout ids.
    view = finder.findRequiredView(source, R.id.userRating, "field 'ratingBar'");
    target.ratingBar = finder.castView(view, R.id.userRating, "field 'ratingBar'");
    view = finder.findRequiredView(source, R.id.photoBig, "field 'photoBig'");
    target.photoBig = finder.castView(view, R.id.photoBig, "field 'photoBig'");
    view = finder.findRequiredView(source, R.id.photoSmall1, "field 'photoSmall1'");
    target.photoSmall1 = finder.castView(view, R.id.photoSmall1, "field 'photoSmall1'");
    view = finder.findRequiredView(source, R.id.photoSmall2, "field 'photoSmall2'");
    target.photoSmall2 = finder.castView(view, R.id.photoSmall2, "field 'photoSmall2'");
    view = finder.findRequiredView(source, R.id.photoSmall3, "field 'photoSmall3'");
    target.photoSmall3 = finder.castView(view, R.id.photoSmall3, "field 'photoSmall3'");
    view = finder.findRequiredView(source, R.id.photoView, "field 'photoView'");
    target.photoView = finder.castView(view, R.id.photoView, "field 'photoView'");
    view = finder.findRequiredView(source, R.id.photoBlur, "field 'photoBlur'");
    target.photoBlur = finder.castView(view, R.id.photoBlur, "field 'photoBlur'");
    view = finder.findRequiredView(source, R.id.commentLayout, "field 'commentLayout'");
    target.commentLayout = finder.castView(view, R.id.commentLayout, "field 'commentLayout'");
    view = finder.findRequiredView(source, R.id.comment, "field 'commentText'");
    target.commentText = finder.castView(view, R.id.comment, "field 'commentText'");
    view = finder.findRequiredView(source, R.id.sendButton, "field 'sendButton'");
    target.sendButton = finder.castView(view, R.id.sendButton, "field 'sendButton'");
    view = finder.findRequiredView(source, R.id.addPhotoButton, "field 'addPhotoButton'");
    target.addPhotoButton = finder.castView(view, R.id.addPhotoButton, "field 'addPhotoButton'");
    view = finder.findRequiredView(source, R.id.showMoreCommentButton, "field 'showMoreCommentButton'");
    target.showMoreCommentButton = finder.castView(view, R.id.showMoreCommentButton, "field 'showMoreCommentButton'");
    view = finder.findRequiredView(source, R.id.commentThumbnail, "field 'commentThumbnail'");
    target.commentThumbnail = finder.castView(view, R.id.commentThumbnail, "field 'commentThumbnail'");
    // This view is not kept in any field; it is looked up only to attach the click listener, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.messenger_send_button, "method 'onClickSendButton'");
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // starts only one share.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickSendButton();
        }
      });
  }

  /**
   * Clearing the fields lets the old views be collected while the fragment object itself lives on.
   * The click listener set in bind stays on its view and goes away with it.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.scrollView = null;
    target.description = null;
    target.address = null;
    target.price = null;
    target.staticMapButton = null;
    target.distance = null;
    target.openCloseTime = null;
    target.avatarView = null;
    target.ownerUserName = null;
    target.placeRating = null;
    target.ratingBar = null;
    target.photoBig = null;
    target.photoSmall1 = null;
    target.photoSmall2 = null;
    target.photoSmall3 = null;
    target.photoView = null;
    target.photoBlur = null;
    target.commentLayout = null;
    target.commentText = null;
    target.sendButton = null;
    target.addPhotoButton = null;
    target.showMoreCommentButton = null;
    target.commentThumbnail = null;
  }
}
