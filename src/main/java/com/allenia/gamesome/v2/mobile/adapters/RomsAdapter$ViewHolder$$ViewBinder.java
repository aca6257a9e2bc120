/*
 * Connects the five views of a game row (card, cover image, title, detail text and finished
 * overlay) to the matching RomsAdapter.ViewHolder fields by resource id, and nulls all five again
 * on unbind.
 */
package com.allenia.gamesome.v2.mobile.adapters;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

/**
 * butterknife generated ViewBinder for RomsAdapter$ViewHolder
 */
public class RomsAdapter$ViewHolder$$ViewBinder<T extends RomsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws when an id is missing, and createGameHolder inflates either the
        // list or the grid row layout for this holder, so both layouts must contain all five ids.
        target.gameCover = finder.castView((View) finder.findRequiredView(source, R.id.list_item_icon, "field 'gameCover'"), R.id.list_item_icon, "field 'gameCover'");
        target.gameTitle = finder.castView((View) finder.findRequiredView(source, R.id.list_item_title, "field 'gameTitle'"), R.id.list_item_title, "field 'gameTitle'");
        target.gameDetails = finder.castView((View) finder.findRequiredView(source, R.id.list_item_detail, "field 'gameDetails'"), R.id.list_item_detail, "field 'gameDetails'");
        target.finishedLayout = finder.castView((View) finder.findRequiredView(source, R.id.finished_bg, "field 'finishedLayout'"), R.id.finished_bg, "field 'finishedLayout'");
        target.cardView = finder.castView((View) finder.findRequiredView(source, R.id.card_view, "field 'cardView'"), R.id.card_view, "field 'cardView'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the references drops this binder's hold on the row's views.
        target.gameCover = null;
        target.gameTitle = null;
        target.gameDetails = null;
        target.finishedLayout = null;
        target.cardView = null;
    }
}
