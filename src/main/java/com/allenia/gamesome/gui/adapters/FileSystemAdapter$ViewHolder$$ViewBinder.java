/*
 * Connects the icon, title and detail views of a file row to the holder's fields by resource id.
 * bind fails if any of them is missing from the layout, and unbind sets all three fields back to
 * null.
 */
package com.allenia.gamesome.gui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class FileSystemAdapter$ViewHolder$$ViewBinder<T extends FileSystemAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_item_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.list_item_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.list_item_title, "field 'title'");
    target.title = finder.castView(view, R.id.list_item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.list_item_detail, "field 'details'");
    target.details = finder.castView(view, R.id.list_item_detail, "field 'details'");
  }

  @Override
  public void unbind(T target) {
    target.icon = null;
    target.title = null;
    target.details = null;
  }
}
