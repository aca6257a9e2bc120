/*
 * Binds a GenresPickerAdapter row holder's `checkBox` and `description` fields from the row view
 * by their ids. `unbind` nulls both fields so the holder drops its references to those views.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class GenresPickerAdapter$ViewHolder$$ViewBinder<T extends GenresPickerAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id and cast to its field's type. The quoted text names the field if
   * ButterKnife reports a missing view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.item_checkbox, "field 'checkBox'");
    view = finder.findRequiredView(source, R.id.item_description, "field 'description'");
    target.description = finder.castView(view, R.id.item_description, "field 'description'");
  }

  @Override public void unbind(T target) {
    target.checkBox = null;
    target.description = null;
  }
}
