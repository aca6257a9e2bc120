/*
 * Copies the icon, title and detail views of a path row into the holder's fields by view id.
 * findRequiredView names the field it was filling when a view id is missing from the inflated row.
 * unbind sets all three fields back to null, so the holder no longer refers to the row's views.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class PathsAdapter$ViewHolder$$ViewBinder<T extends PathsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_item_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.list_item_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.list_item_title, "field 'title'");
    target.title = finder.castView(view, R.id.list_item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.list_item_detail, "field 'details'");
    target.details = finder.castView(view, R.id.list_item_detail, "field 'details'");
  }

  @Override public void unbind(T target) {
    target.icon = null;
    target.title = null;
    target.details = null;
  }
}
