/*
 * Wires the two view fields of ManualSearchFragment to views in an inflated layout. bind looks up
 * each required view by id in the source and casts it into the target's field, failing if either
 * view is missing. unbind nulls both fields so the fragment no longer holds them.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class ManualSearchFragment$$ViewBinder<T extends ManualSearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.game_name_edittext, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.game_name_edittext, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.dialog_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.dialog_recycler_view, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.searchView = null;
    target.recyclerView = null;
  }
}
