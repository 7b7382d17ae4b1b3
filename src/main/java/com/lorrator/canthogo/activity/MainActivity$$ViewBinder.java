/*
 * Butter Knife binder that finds the five views MainActivity marks with @Bind in the given source
 * and assigns them to its fields, then clears them in unbind. findRequiredView fails with the
 * quoted field name if an id is missing from the layout. castView converts each found view to the
 * type of its field.
 */
package com.lorrator.canthogo.activity;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.lorrator.canthogo.R;

public class MainActivity$$ViewBinder<T extends com.lorrator.canthogo.activity.MainActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tabLayout, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tabLayout, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.navigationView, "field 'navigationView'");
        target.navigationView = finder.castView(view, R.id.navigationView, "field 'navigationView'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.drawerLayout, "field 'drawerLayout'");
        target.drawerLayout = finder.castView(view, R.id.drawerLayout, "field 'drawerLayout'");
    }

    @Override
    public void unbind(T target) {
        // Setting the fields to null drops the activity's references to the views, so they are not
        // reached after unbinding.
        target.tabLayout = null;
        target.viewPager = null;
        target.navigationView = null;
        target.toolbar = null;
        target.drawerLayout = null;
    }
}
