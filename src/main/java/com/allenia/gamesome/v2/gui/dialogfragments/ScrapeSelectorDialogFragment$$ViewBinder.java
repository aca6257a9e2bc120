/*
 * Binds the tab strip and the view pager of ScrapeSelectorDialogFragment to the views with ids
 * sliding_tabs and dialog_viewpager in the source, failing if either is missing. unbind nulls both
 * fields so the fragment no longer holds them.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class ScrapeSelectorDialogFragment$$ViewBinder<T extends ScrapeSelectorDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.sliding_tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.dialog_viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.dialog_viewpager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.tabLayout = null;
    target.viewPager = null;
  }
}
