/*
 * Wires the three views that the paths-list screen declares into its fields, and clears them
 * again. bind finds each id in the given source, checks its type and assigns it. unbind nulls the
 * same three fields.
 */
package com.allenia.gamesome.mobile;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

// Generated code from Butter Knife. Do not modify!
public class PathsListActivity$$ViewBinder<T extends com.allenia.gamesome.mobile.PathsListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing from the source, so the layout must already hold
   * toolbar, recycler_view and coordinator. The quoted field name only labels that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.coordinator, "field 'coordinatorLayout'");
    target.coordinatorLayout = (CoordinatorLayout) finder.castView(view, R.id.coordinator, "field 'coordinatorLayout'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.recyclerView = null;
    target.coordinatorLayout = null;
  }
}
