/*
 * Connects the four widgets of an emulator row to the holder's fields by resource id. bind looks
 * up each view as required and casts it to the field's type. unbind sets every field back to null,
 * so the holder stops pointing at the row's views.
 */
package com.allenia.gamesome.gui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class EmulatorChoiceAdapter$ViewHolder$$ViewBinder<T extends EmulatorChoiceAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout that lacks one of these ids makes bind fail, and the
    // quoted text names the field in that failure.
    view = finder.findRequiredView(source, R.id.item_radio, "field 'radioButton'");
    target.radioButton = finder.castView(view, R.id.item_radio, "field 'radioButton'");
    view = finder.findRequiredView(source, R.id.list_item_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.list_item_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.list_item_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.list_item_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.list_item_detail, "field 'detailsText'");
    target.detailsText = finder.castView(view, R.id.list_item_detail, "field 'detailsText'");
  }

  @Override
  public void unbind(T target) {
    target.radioButton = null;
    target.icon = null;
    target.titleText = null;
    target.detailsText = null;
  }
}
