/*
 * Copies the view with id recycler_view out of the fragment's inflated layout into its
 * recyclerView field on bind, throwing if that view is absent, and clears the field again on
 * unbind.
 */
package com.allenia.gamesome.v2.gui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

/**
 * butterknife generated ViewBinder for ScraperSelectorPageFragment
 */
public class ScraperSelectorPageFragment$$ViewBinder<T extends ScraperSelectorPageFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.recyclerView = finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.recyclerView = null;
    }
}
