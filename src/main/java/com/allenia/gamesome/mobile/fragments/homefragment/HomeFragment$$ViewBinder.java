/*
 * Binds the fragment's frameLayout field to the R.id.frame_layout view in bind, which fails if
 * that view is absent, and clears the field again in unbind.
 */
package com.allenia.gamesome.mobile.fragments.homefragment;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.frame_layout, "field 'frameLayout'");
    target.frameLayout = finder.castView(view, R.id.frame_layout, "field 'frameLayout'");
  }

  @Override public void unbind(T target) {
    target.frameLayout = null;
  }
}
