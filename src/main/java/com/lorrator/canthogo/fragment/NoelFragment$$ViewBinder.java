/*
 * Binds a NoelFragment to its layout. bind finds the recycler view, gift button and background
 * image by id and stores them in the fragment's fields, and routes clicks on the gift and report
 * buttons to checkGift and report. unbind clears the three fields, while the click listeners stay
 * on the views.
 */
package com.lorrator.canthogo.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorrator.canthogo.R;
import com.dd.CircularProgressButton;

public class NoelFragment$$ViewBinder<T extends NoelFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.checkGiftButton, "field 'checkGiftButton' and method 'checkGift'");
    target.checkGiftButton = finder.castView(view, R.id.checkGiftButton, "field 'checkGiftButton'");
    // DebouncingOnClickListener ignores a quick repeat click, so a double tap does not start two
    // gift checks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkGift();
      }
    });
    view = finder.findRequiredView(source, R.id.backgroundView, "field 'backgroundView'");
    target.backgroundView = finder.castView(view, R.id.backgroundView, "field 'backgroundView'");
    // The report button is looked up only to attach its click handler. It has no field, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.reportButton, "method 'report'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.report();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.checkGiftButton = null;
    target.backgroundView = null;
  }
}
