/*
 * Looks up the radio button, icon, title and detail views of an emulator row by id and casts each
 * into the matching field of the view holder. The description string names the field in the error
 * ButterKnife raises when a view is missing or of another type. unbind sets all four fields back
 * to null.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class EmulatorChoiceAdapter$ViewHolder$$ViewBinder<T extends EmulatorChoiceAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so the row layout must contain all four ids.
    view = finder.findRequiredView(source, R.id.item_radio, "field 'radioButton'");
    target.radioButton = (AppCompatRadioButton) finder.castView(view, R.id.item_radio, "field 'radioButton'");
    view = finder.findRequiredView(source, R.id.list_item_icon, "field 'icon'");
    target.icon = (ImageView) finder.castView(view, R.id.list_item_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.list_item_title, "field 'titleText'");
    target.titleText = (TextView) finder.castView(view, R.id.list_item_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.list_item_detail, "field 'detailsText'");
    target.detailsText = (TextView) finder.castView(view, R.id.list_item_detail, "field 'detailsText'");
  }

  @Override public void unbind(T target) {
    target.radioButton = null;
    target.icon = null;
    target.titleText = null;
    target.detailsText = null;
  }
}
