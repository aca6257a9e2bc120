/*
 * Binds PlatformsVisibilityDialogFragment's recyclerView field to the required view with id
 * dialog_recycler_view, and unbind sets that field back to null.
 */
package com.allenia.gamesome.gui.dialogfragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class PlatformsVisibilityDialogFragment$$ViewBinder<T extends PlatformsVisibilityDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when the layout has no view with
    // this id.
    view = finder.findRequiredView(source, R.id.dialog_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.dialog_recycler_view, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
