/*
 * Binds a SearchGameDataAdapter.ViewHolder's title and details fields to the views with ids
 * list_item_title and list_item_detail in the given source, and sets both back to null on unbind.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class SearchGameDataAdapter$ViewHolder$$ViewBinder<T extends SearchGameDataAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target field in ButterKnife's error when the id is missing or the
    // view has the wrong type.
    view = finder.findRequiredView(source, R.id.list_item_title, "field 'title'");
    target.title = finder.castView(view, R.id.list_item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.list_item_detail, "field 'details'");
    target.details = finder.castView(view, R.id.list_item_detail, "field 'details'");
  }

  @Override
  public void unbind(T target) {
    // Clearing both fields means the holder no longer refers to the row's views after unbind.
    target.title = null;
    target.details = null;
  }
}
