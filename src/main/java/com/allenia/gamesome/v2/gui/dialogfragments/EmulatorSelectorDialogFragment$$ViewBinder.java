/*
 * Links an EmulatorSelectorDialogFragment's mRecyclerView and tb fields to the
 * dialog_recycler_view and dialog_toolbar views in the given source, and sets both back to null on
 * unbind.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class EmulatorSelectorDialogFragment$$ViewBinder<T extends EmulatorSelectorDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails at bind time if the id is absent from the layout or the view has the wrong type.
    view = finder.findRequiredView(source, R.id.dialog_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.dialog_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.dialog_toolbar, "field 'tb'");
    target.tb = finder.castView(view, R.id.dialog_toolbar, "field 'tb'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
    target.tb = null;
  }
}
