/*
 * Binds NewGenreDialogFragment's gname field to the required EditText with id genre_name_edittext,
 * and unbind sets that field back to null.
 */
package com.allenia.gamesome.gui.dialogfragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class NewGenreDialogFragment$$ViewBinder<T extends NewGenreDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.genre_name_edittext, "field 'gname'");
    // castView returns the EditText type of the target field, so no explicit cast is needed.
    target.gname = finder.castView(view, R.id.genre_name_edittext, "field 'gname'");
  }

  @Override public void unbind(T target) {
    target.gname = null;
  }
}
