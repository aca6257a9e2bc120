/*
 * Connects six views from a MainActivity layout to fields of the target activity and later
 * releases them. bind looks up each id in source through the ButterKnife finder and assigns the
 * cast view to its field. unbind sets those same fields back to null.
 */
package com.allenia.gamesome.v2.mobile;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local holds each looked-up view in turn before it is cast and stored.
    View view;
    // A required lookup fails if the id is absent. The quoted field name is used in the error
    // message.
    view = finder.findRequiredView(source, R.id.main_content_frame, "field 'mContentLayout'");
    // The cast target is inferred from the field's declared type, so changing that type changes
    // the expected view class.
    target.mContentLayout = finder.castView(view, R.id.main_content_frame, "field 'mContentLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.navigation_view, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.coordinator, "field 'mCoordinatorLayout'");
    target.mCoordinatorLayout = finder.castView(view, R.id.coordinator, "field 'mCoordinatorLayout'");
    view = finder.findRequiredView(source, R.id.adView, "field 'mAdView'");
    target.mAdView = finder.castView(view, R.id.adView, "field 'mAdView'");
  }

  /**
   * Nulls exactly the fields bind assigned. Any field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.mContentLayout = null;
    target.toolbar = null;
    target.drawerLayout = null;
    target.navigationView = null;
    target.mCoordinatorLayout = null;
    target.mAdView = null;
  }
}
