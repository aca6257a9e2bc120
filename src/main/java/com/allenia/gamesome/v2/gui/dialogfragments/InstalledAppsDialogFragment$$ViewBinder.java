/*
 * Binds the view with id dialog_recycler_view to the fragment's recyclerView field, failing if the
 * layout lacks it. unbind clears that field so the fragment stops holding the view.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class InstalledAppsDialogFragment$$ViewBinder<T extends com.allenia.gamesome.v2.gui.dialogfragments.InstalledAppsDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.dialog_recycler_view, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
