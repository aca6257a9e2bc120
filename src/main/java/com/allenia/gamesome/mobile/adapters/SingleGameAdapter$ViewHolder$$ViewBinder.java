/*
 * Binds the single option_text view of a SingleGameAdapter menu row into its option field, and
 * unbind clears that field again.
 */
package com.allenia.gamesome.mobile.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class SingleGameAdapter$ViewHolder$$ViewBinder<T extends SingleGameAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.option_text, "field 'option'");
    target.option = finder.castView(view, R.id.option_text, "field 'option'");
  }

  @Override public void unbind(T target) {
    target.option = null;
  }
}
