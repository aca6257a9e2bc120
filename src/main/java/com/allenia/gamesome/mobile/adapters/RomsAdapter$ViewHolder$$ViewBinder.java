/*
 * Connects a RomsAdapter row holder to its layout: bind looks up the cover, title, detail,
 * finished-badge and card views by id and casts each into the matching holder field, and unbind
 * nulls the same five fields.
 */
package com.allenia.gamesome.mobile.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class RomsAdapter$ViewHolder$$ViewBinder<T extends RomsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing one of these ids fails during binding, and the
    // quoted field name identifies which one.
    view = (View) finder.findRequiredView(source, R.id.list_item_icon, "field 'gameCover'");
    target.gameCover = finder.castView(view, R.id.list_item_icon, "field 'gameCover'");
    view = (View) finder.findRequiredView(source, R.id.list_item_title, "field 'gameTitle'");
    target.gameTitle = finder.castView(view, R.id.list_item_title, "field 'gameTitle'");
    view = (View) finder.findRequiredView(source, R.id.list_item_detail, "field 'gameDetails'");
    target.gameDetails = finder.castView(view, R.id.list_item_detail, "field 'gameDetails'");
    view = (View) finder.findRequiredView(source, R.id.finished_bg, "field 'finishedLayout'");
    target.finishedLayout = finder.castView(view, R.id.finished_bg, "field 'finishedLayout'");
    view = (View) finder.findRequiredView(source, R.id.card_view, "field 'cardView'");
    target.cardView = finder.castView(view, R.id.card_view, "field 'cardView'");
  }

  @Override public void unbind(T target) {
    target.gameCover = null;
    target.gameTitle = null;
    target.gameDetails = null;
    target.finishedLayout = null;
    target.cardView = null;
  }
}
