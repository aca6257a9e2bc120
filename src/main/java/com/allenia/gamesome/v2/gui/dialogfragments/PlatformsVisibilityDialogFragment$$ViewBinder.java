/*
 * Binds the recyclerView field of PlatformsVisibilityDialogFragment to the view with id
 * dialog_recycler_view in the source, failing when that view is missing. unbind nulls the field so
 * the fragment drops the view reference.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class PlatformsVisibilityDialogFragment$$ViewBinder<T extends PlatformsVisibilityDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.dialog_recycler_view, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
