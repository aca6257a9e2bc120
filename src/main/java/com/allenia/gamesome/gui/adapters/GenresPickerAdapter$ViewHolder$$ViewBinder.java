/*
 * Connects the checkbox and description views of a genre row to the holder's fields by resource
 * id. bind fails if either is missing, and unbind sets both fields to null.
 */
package com.allenia.gamesome.gui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class GenresPickerAdapter$ViewHolder$$ViewBinder<T extends GenresPickerAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.item_checkbox, "field 'checkBox'");
    view = finder.findRequiredView(source, R.id.item_description, "field 'description'");
    target.description = finder.castView(view, R.id.item_description, "field 'description'");
  }

  @Override
  public void unbind(T target) {
    target.checkBox = null;
    target.description = null;
  }
}
