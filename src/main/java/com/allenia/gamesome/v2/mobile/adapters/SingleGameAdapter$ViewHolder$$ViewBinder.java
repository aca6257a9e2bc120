/*
 * Connects the option_text view of a menu row to SingleGameAdapter.ViewHolder's option field,
 * throwing if the layout lacks that id, and clears the field on unbind.
 */
package com.allenia.gamesome.v2.mobile.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

/**
 * butterknife generated ViewBinder for SingleGameAdapter$ViewHolder
 */
public class SingleGameAdapter$ViewHolder$$ViewBinder<T extends SingleGameAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.option = finder.castView((View) finder.findRequiredView(source, R.id.option_text, "field 'option'"), R.id.option_text, "field 'option'");
    }

    @Override
    public void unbind(T target) {
        target.option = null;
    }
}
