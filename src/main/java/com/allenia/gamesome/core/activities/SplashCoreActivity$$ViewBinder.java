/*
 * Binds and releases the splash_text view for SplashCoreActivity: bind looks up R.id.splash_text
 * in the source, fails if it is absent, and casts it into the target field, while unbind sets that
 * field back to null.
 */
package com.allenia.gamesome.core.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class SplashCoreActivity$$ViewBinder<T extends com.allenia.gamesome.core.activities.SplashCoreActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.splash_text, "field 'splash_text'");
    target.splash_text = finder.castView(view, R.id.splash_text, "field 'splash_text'");
  }

  @Override public void unbind(T target) {
    target.splash_text = null;
  }
}
