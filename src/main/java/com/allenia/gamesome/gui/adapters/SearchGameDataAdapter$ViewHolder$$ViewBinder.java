/*
 * Wires the two text views of a search result row into SearchGameDataAdapter.ViewHolder: bind
 * looks up each id in the row view and casts it into the holder's title and details fields,
 * failing if either id is absent, and unbind sets both fields back to null.
 */
package com.allenia.gamesome.gui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class SearchGameDataAdapter$ViewHolder$$ViewBinder<T extends SearchGameDataAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_item_title, "field 'title'");
    target.title = finder.castView(view, R.id.list_item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.list_item_detail, "field 'details'");
    target.details = finder.castView(view, R.id.list_item_detail, "field 'details'");
  }

  @Override
  public void unbind(T target) {
    target.title = null;
    target.details = null;
  }
}
