/*
 * Binds the gname field of NewGenreDialogFragment to the text input with id genre_name_edittext in
 * the source view, failing if it is missing, and clears the field again on unbind.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.support.design.widget.TextInputEditText;
import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class NewGenreDialogFragment$$ViewBinder<T extends NewGenreDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.genre_name_edittext, "field 'gname'");
    target.gname = finder.castView(view, R.id.genre_name_edittext, "field 'gname'");
  }

  @Override public void unbind(T target) {
    target.gname = null;
  }
}
