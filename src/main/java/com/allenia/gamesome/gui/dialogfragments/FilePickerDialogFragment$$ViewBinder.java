/*
 * Connects the file picker dialog's layout to its four fields: bind finds the recycler view,
 * toolbar, cancel button and choose button by id and casts each to its field type. The quoted
 * field name appears in the error raised when an id is missing. unbind clears all four fields to
 * null, so they hold views only between bind and unbind.
 */
package com.allenia.gamesome.gui.dialogfragments;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class FilePickerDialogFragment$$ViewBinder<T extends FilePickerDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
    target.recyclerView = null;
    target.toolbar = null;
    target.cancelButton = null;
    target.chooseButton = null;
  }
}
