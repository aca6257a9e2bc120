/*
 * Finds the required splash_text view in the source, casts it to TextView and stores it in the
 * activity's field; unbind clears that field again.
 */
package com.allenia.gamesome.v2.core.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class SplashCoreActivity$$ViewBinder<T extends SplashCoreActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.splash_text, "field 'splash_text'");
    target.splash_text = (TextView) finder.castView(view, R.id.splash_text, "field 'splash_text'");
  }

  /**
   * Clearing the field drops the activity's reference to the bound view.
   */
  @Override public void unbind(T target) {
    target.splash_text = null;
  }
}
