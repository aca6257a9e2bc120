/*
 * Binds the mRecyclerView field of IdentifierSelectorDialogFragment to the required view with id
 * recycler_view, and unbind sets that field back to null.
 */
package com.allenia.gamesome.gui.dialogfragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class IdentifierSelectorDialogFragment$$ViewBinder<T extends IdentifierSelectorDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife raises an error naming 'mRecyclerView' when the inflated layout lacks this id.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
