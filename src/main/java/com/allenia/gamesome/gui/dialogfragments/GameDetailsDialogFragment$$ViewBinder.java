/*
 * Connects the game details layout to the fragment's seven view fields. bind looks up the cover
 * image view and six text views for title, release date, developer, publisher, player count and
 * description, and casts each into its field. When an id is missing from the layout, it fails with
 * the quoted field name. The lookups run in a fixed order, so the first missing id stops binding
 * before later fields are set. unbind resets all seven fields to null, so the fragment must not
 * use them after its view is released.
 */
package com.allenia.gamesome.gui.dialogfragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.allenia.gamesome.R;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class GameDetailsDialogFragment$$ViewBinder<T extends GameDetailsDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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

  @Override
  public void unbind(T target) {
    target.gameCover = null;
    target.gameTitle = null;
    target.gameReleaseDate = null;
    target.gameDeveloper = null;
    target.gamePublisher = null;
    target.gameNumPlayers = null;
    target.gameDescription = null;
  }
}
