/*
 * Binds the gname field of RenameGameDialogFragment to the EditText with id game_name_edittext in
 * the source view, failing if it is absent, and nulls the field on unbind.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class RenameGameDialogFragment$$ViewBinder<T extends RenameGameDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.game_name_edittext, "field 'gname'");
    target.gname = finder.castView(view, R.id.game_name_edittext, "field 'gname'");
  }

  @Override public void unbind(T target) {
    target.gname = null;
  }
}
