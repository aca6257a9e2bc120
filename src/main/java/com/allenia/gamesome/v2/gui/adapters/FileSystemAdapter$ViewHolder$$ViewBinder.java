/*
 * Binds the three views of a FileSystemAdapter row holder by id and clears them on unbind. `bind`
 * looks each view up in `source` and casts it into the holder's `icon`, `title` and `details`
 * fields. `unbind` nulls the same fields so the holder stops referencing the row's views.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class FileSystemAdapter$ViewHolder$$ViewBinder<T extends FileSystemAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by id and cast to its field's type. The quoted text names the field in the
   * error that ButterKnife reports when a required view is absent.
   */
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
