/*
 * Copies the radio button and description views of a scraper-choice row into the holder's fields
 * by view id, letting findRequiredView name the field when a view id is missing. unbind sets both
 * fields back to null.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class ScraperChoiceAdapter$ViewHolder$$ViewBinder<T extends ScraperChoiceAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_radio, "field 'radioButton'");
    target.radioButton = finder.castView(view, R.id.item_radio, "field 'radioButton'");
    view = finder.findRequiredView(source, R.id.item_description, "field 'textView'");
    target.textView = finder.castView(view, R.id.item_description, "field 'textView'");
  }

  @Override public void unbind(T target) {
    target.radioButton = null;
    target.textView = null;
  }
}
