/*
 * Wires the seven views of the game details layout into the matching fields of a
 * GameDetailsDialogFragment, and clears them again. bind looks up each view by resource id through
 * the ButterKnife finder, then casts it to the type of the field it is assigned to. unbind nulls
 * the same seven fields so the fragment no longer holds references to its views.
 */
package com.allenia.gamesome.v2.gui.dialogfragments;

import android.view.View;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

public class GameDetailsDialogFragment$$ViewBinder<T extends com.allenia.gamesome.v2.gui.dialogfragments.GameDetailsDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the inflated layout, and the quoted field
    // name is what the resulting error message reports.
    view = finder.findRequiredView(source, R.id.game_details_cover, "field 'gameCover'");
    target.gameCover = finder.castView(view, R.id.game_details_cover, "field 'gameCover'");
    view = finder.findRequiredView(source, R.id.game_details_title, "field 'gameTitle'");
    target.gameTitle = finder.castView(view, R.id.game_details_title, "field 'gameTitle'");
    view = finder.findRequiredView(source, R.id.game_details_releasedate, "field 'gameReleaseDate'");
    target.gameReleaseDate = finder.castView(view, R.id.game_details_releasedate, "field 'gameReleaseDate'");
    view = finder.findRequiredView(source, R.id.game_details_developer, "field 'gameDeveloper'");
    target.gameDeveloper = finder.castView(view, R.id.game_details_developer, "field 'gameDeveloper'");
    view = finder.findRequiredView(source, R.id.game_details_publisher, "field 'gamePublisher'");
    target.gamePublisher = finder.castView(view, R.id.game_details_publisher, "field 'gamePublisher'");
    view = finder.findRequiredView(source, R.id.game_details_num_players, "field 'gameNumPlayers'");
    target.gameNumPlayers = finder.castView(view, R.id.game_details_num_players, "field 'gameNumPlayers'");
    view = finder.findRequiredView(source, R.id.game_details_description, "field 'gameDescription'");
    target.gameDescription = finder.castView(view, R.id.game_details_description, "field 'gameDescription'");
  }

  /**
   * Clears every field that bind set, in the same order.
   */
  @Override public void unbind(T target) {
    target.gameCover = null;
    target.gameTitle = null;
    target.gameReleaseDate = null;
    target.gameDeveloper = null;
    target.gamePublisher = null;
    target.gameNumPlayers = null;
    target.gameDescription = null;
  }
}
