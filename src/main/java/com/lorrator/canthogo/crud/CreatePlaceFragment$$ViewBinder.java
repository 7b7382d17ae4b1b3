/*
 * Connects a CreatePlaceFragment's fields to the views of its inflated layout and routes three
 * buttons to its methods. bind looks up each view by resource id through the Finder, casts it to
 * the field's type and stores it on the target. The three click handlers call pickPlaceFromGoogle,
 * pickPlaceFromFb and pickFromGallery. bind has to run on the inflated hierarchy before the
 * fragment reads any of these fields, and unbind clears the same sixteen fields again.
 */
package com.lorrator.canthogo.crud;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorrator.canthogo.R;
import com.lorrator.canthogo.view.StaticMap;
import com.appyvet.rangebar.RangeBar;

// Generated code from Butter Knife. Do not modify!
public class CreatePlaceFragment$$ViewBinder<T extends CreatePlaceFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout without one of these ids fails here, and the description
   * string names the affected field or method in that failure. One local view variable is reused
   * for every lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.name, "field 'placeName'");
    target.placeName = finder.castView(view, R.id.name, "field 'placeName'");
    view = finder.findRequiredView(source, R.id.category, "field 'category'");
    target.category = finder.castView(view, R.id.category, "field 'category'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    // This id backs both a field and a click method, so one lookup serves both the cast below and
    // the listener.
    view = finder.findRequiredView(source, R.id.staticMapButton, "field 'staticMapButton' and method 'pickPlaceFromGoogle'");
    target.staticMapButton = finder.castView(view, R.id.staticMapButton, "field 'staticMapButton'");
    // A debouncing listener drops a second click that arrives before the first has been handled,
    // so one tap opens at most one place picker.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.pickPlaceFromGoogle();
        }
      });
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.wifiPassword, "field 'wifiPassword'");
    target.wifiPassword = finder.castView(view, R.id.wifiPassword, "field 'wifiPassword'");
    view = finder.findRequiredView(source, R.id.facebookAddress, "field 'facebookAddress'");
    target.facebookAddress = finder.castView(view, R.id.facebookAddress, "field 'facebookAddress'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.shareFacebook, "field 'shareOnFacebook'");
    target.shareOnFacebook = finder.castView(view, R.id.shareFacebook, "field 'shareOnFacebook'");
    view = finder.findRequiredView(source, R.id.priceFrom, "field 'priceFrom'");
    target.priceFrom = finder.castView(view, R.id.priceFrom, "field 'priceFrom'");
    view = finder.findRequiredView(source, R.id.priceTo, "field 'priceTo'");
    target.priceTo = finder.castView(view, R.id.priceTo, "field 'priceTo'");
    view = finder.findRequiredView(source, R.id.openCloseTime, "field 'time'");
    target.time = finder.castView(view, R.id.openCloseTime, "field 'time'");
    view = finder.findRequiredView(source, R.id.openTime, "field 'openTime'");
    target.openTime = finder.castView(view, R.id.openTime, "field 'openTime'");
    view = finder.findRequiredView(source, R.id.closeTime, "field 'closeTime'");
    target.closeTime = finder.castView(view, R.id.closeTime, "field 'closeTime'");
    // This button is used only for its click, so no field is assigned and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.facebookPlacePickerButton, "method 'pickPlaceFromFb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.pickPlaceFromFb();
        }
      });
    // The photo button is wired the same way; its result comes back to the fragment as an activity
    // result.
    view = finder.findRequiredView(source, R.id.pickPhotoButton, "method 'pickFromGallery'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.pickFromGallery();
        }
      });
  }

  /**
   * Only the field references are released here; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.placeName = null;
    target.category = null;
    target.description = null;
    target.address = null;
    target.staticMapButton = null;
    target.phone = null;
    target.wifiPassword = null;
    target.facebookAddress = null;
    target.price = null;
    target.shareOnFacebook = null;
    target.priceFrom = null;
    target.priceTo = null;
    target.time = null;
    target.openTime = null;
    target.closeTime = null;
  }
}
