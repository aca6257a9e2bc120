/*
 * Binds the view with id recycler_view to the fragment's mRecyclerView field, failing if the
 * layout lacks it. unbind clears that field so the fragment stops holding the view.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class IdentifierSelectorDialogFragment$$ViewBinder<T extends com.allenia.gamesome.v2.gui.dialogfragments.IdentifierSelectorDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
