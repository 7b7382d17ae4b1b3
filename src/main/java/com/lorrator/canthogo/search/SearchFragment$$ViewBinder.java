/*
 * Fills SearchFragment's searchView and topPlaceViewHolder from the root view by id, with
 * findRequiredView failing when either view is missing; unbind nulls both fields so the fragment
 * no longer holds its views.
 */
package com.lorrator.canthogo.search;

import android.view.View;

import butterknife.ButterKnife;

import com.lorrator.canthogo.R;

public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.searchView, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.searchView, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.topPlaceFragment, "field 'topPlaceViewHolder'");
    target.topPlaceViewHolder = view;
  }

  @Override public void unbind(T target) {
    target.searchView = null;
    target.topPlaceViewHolder = null;
  }
}
