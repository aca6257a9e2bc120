/*
 * Binds an IdentifierChoiceAdapter row holder's `radioButton`, `description` and `title` fields
 * from the row view by their ids. `unbind` nulls all three fields so the holder no longer holds
 * references to the row's views.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class IdentifierChoiceAdapter$ViewHolder$$ViewBinder<T extends IdentifierChoiceAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id and cast to its field's type. The quoted text names the field if
   * ButterKnife reports a missing view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_radio, "field 'radioButton'");
    target.radioButton = finder.castView(view, R.id.item_radio, "field 'radioButton'");
    view = finder.findRequiredView(source, R.id.item_description, "field 'description'");
    target.description = finder.castView(view, R.id.item_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.item_title, "field 'title'");
    target.title = finder.castView(view, R.id.item_title, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.radioButton = null;
    target.description = null;
    target.title = null;
  }
}
