/*
 * Copies the checkbox and description views of an installed-app row into the holder's fields by
 * view id. findRequiredView names the field in its error when a view id is absent from the row.
 * unbind sets both fields back to null.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class InstalledAppsAdapter$ViewHolder$$ViewBinder<T extends InstalledAppsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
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
