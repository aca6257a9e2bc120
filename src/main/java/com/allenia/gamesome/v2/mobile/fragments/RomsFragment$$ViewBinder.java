/*
 * Binds the four views of the game list screen (progress panel, circular progress bar, progress
 * text and recycler view) into a RomsFragment's fields after its layout is inflated, and clears
 * them again on unbind.
 */
package com.allenia.gamesome.v2.mobile.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.allenia.gamesome.R;

public class RomsFragment$$ViewBinder<T extends  RomsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by id in source and cast to its field's type; the quoted field name is used
   * in ButterKnife's error text when an id is missing or the view has another type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.progressBarLayout, "field 'mProgressBarLayout'");
    target.mProgressBarLayout = (LinearLayout) finder.castView(view, R.id.progressBarLayout, "field 'mProgressBarLayout'");
    view = (View) finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = (CircleProgressBar) finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = (View) finder.findRequiredView(source, R.id.progressText, "field 'mProgressText'");
    target.mProgressText = (TextView) finder.castView(view, R.id.progressText, "field 'mProgressText'");
    view = (View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
  }

  /**
   * Nulls the same four fields, so the fragment keeps no view references once its view is gone.
   */
  @Override public void unbind(T target) {
    target.mProgressBarLayout = null;
    target.mProgressBar = null;
    target.mProgressText = null;
    target.mRecyclerView = null;
  }
}
