/*
 * Connects the dialog fragment's layout to its fields: bind finds the recycler view and toolbar
 * ids in the inflated view and casts them into mRecyclerView and tb, failing if either is absent,
 * and unbind sets both fields back to null once the view is released.
 */
package com.allenia.gamesome.gui.dialogfragments;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class EmulatorSelectorDialogFragment$$ViewBinder<T extends EmulatorSelectorDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
