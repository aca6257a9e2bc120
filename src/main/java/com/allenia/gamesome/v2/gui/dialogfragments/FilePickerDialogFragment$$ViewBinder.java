/*
 * Connects a FilePickerDialogFragment's recyclerView, toolbar, cancelButton and chooseButton
 * fields to the views found by id in the given source, casting each one to its field's declared
 * type. unbind nulls all four again.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class FilePickerDialogFragment$$ViewBinder<T extends FilePickerDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every id must exist in the inflated layout. ButterKnife stops here with the quoted field
    // name if one is missing.
    view = finder.findRequiredView(source, R.id.dialog_recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.dialog_recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.dialog_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.dialog_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.dialog_button_cancel, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.dialog_button_cancel, "field 'cancelButton'");
    view = finder.findRequiredView(source, R.id.dialog_button_choose, "field 'chooseButton'");
    target.chooseButton = finder.castView(view, R.id.dialog_button_choose, "field 'chooseButton'");
  }

  @Override
  public void unbind(T target) {
    // Dropping these references lets the fragment outlive its view without holding onto it.
    target.recyclerView = null;
    target.toolbar = null;
    target.cancelButton = null;
    target.chooseButton = null;
  }
}
