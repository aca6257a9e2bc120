/*
 * Fills a RecyclerView of games from a database cursor, building list or grid rows according to
 * the display mode setting. bindGame reads path, system, title, times_played, finished and _id at
 * the cursor's current row, tints the row by system colour and defers cover loading to posted
 * runnables. Selection lives in the base adapter's selected position. A click refreshes the old
 * and new rows, moves the shared cursor to the clicked row and reports its _id to the game click
 * listener.
 */
package com.allenia.gamesome.mobile.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.allenia.gamesome.R;
import com.allenia.gamesome.core.domain.Preferences;
import com.allenia.gamesome.core.utils.AppUtils;
import com.allenia.gamesome.core.utils.AppUtils2;
import com.allenia.gamesome.core.utils.CoverResolver;
import com.allenia.gamesome.core.utils.FragmentCallbacks;
import com.allenia.gamesome.core.utils.SystemColorPalette;
import com.allenia.gamesome.gui.adapters.CursorAdapter;

import java.io.File;
import java.util.Locale;

public class RomsAdapter extends CursorAdapter {

	private FragmentCallbacks.GameClickListener gameClickListener;
	private int coverSize;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Supplies the default colour for each system; it must be assigned before any row is bound,
	 * since bindGame reads it unconditionally.
	 */
	SystemColorPalette palette;

	public class ViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.list_item_icon) ImageView gameCover;
		@Bind(R.id.list_item_title) TextView gameTitle;
		@Bind(R.id.list_item_detail) TextView gameDetails;
		@Bind(R.id.finished_bg) LinearLayout finishedLayout;
		@Bind(R.id.card_view) CardView cardView;
		/**
		 * URI last handed to the image loader for this holder, so a rebind with the same source
		 * skips reloading.
		 */
		String coverUri;
		/**
		 * Elevation taken from the inflated layout, kept so it can be restored after a transparent
		 * card was flattened to zero.
		 */
		float cardElevation;

		public ViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
			cardElevation = cardView.getCardElevation();
		}

		/**
		 * Resets state a recycled holder may carry: the finished badge stays hidden until bindGame
		 * shows it again, and in LIST mode the card is removed from layout.
		 */
		public void applyLayoutMode(Context context) {
			finishedLayout.setVisibility(View.INVISIBLE);
			if ("LIST".equals(AppUtils.getDisplayMode(context))) {
				cardView.setVisibility(View.GONE);
			}
		}
	}


	protected RomsAdapter() {
		super(null);
	}

	public void setGameClickListener(FragmentCallbacks.GameClickListener gameClickListener) {
		this.gameClickListener = gameClickListener;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final Cursor cursor) {
		bindGame((ViewHolder)holder, cursor);
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createGameHolder(parent, viewType);
	}

	public ViewHolder createGameHolder(ViewGroup parent, int viewType) {
		String mode = AppUtils.getDisplayMode(parent.getContext());
		int layout = ("LIST".equals(mode)) ? R.layout.list_game_layout : R.layout.grid_game_layout;

		View view = LayoutInflater.from(parent.getContext())
				.inflate(layout, parent, false);
		ViewHolder gameHolder = new ViewHolder(view);
		return gameHolder;
	}

	public void bindGame(final ViewHolder holder, final Cursor cursor) {

		holder.applyLayoutMode(holder.itemView.getContext());

		final boolean selected = (cursor.getPosition() == getSelectedPosition()) ? true : false;
		final boolean isList = "LIST".equals(AppUtils.getDisplayMode(holder.itemView.getContext()));

		final String coverUri = CoverResolver.getCoverUri(cursor);
		// Only the file name of the ROM path is kept; it is later sent as a query parameter with
		// non-file cover URIs.
		final String romFileName = new File(cursor.getString(cursor.getColumnIndex("path"))).getName();

		final String system = cursor.getString(cursor.getColumnIndex("system"));
		// Optional hex colour for the system; when present and parseable it overrides the palette
		// colour.
		final String colorHex = AppUtils2.systemColors.get(system);

		holder.itemView.setSelected(selected);
		ColorDrawable backgroundColor = new ColorDrawable((selected) ? AppUtils.selectionColor : Color.TRANSPARENT);
		if(Build.VERSION.SDK_INT >= 16){
			holder.itemView.setBackground(backgroundColor);
		}else{
			holder.itemView.setBackgroundDrawable(backgroundColor);
		}

		final String timesPlayed = "" + cursor.getInt(cursor.getColumnIndex("times_played"));
		final String title = cursor.getString(cursor.getColumnIndex("title"));

		int color = palette.getColor(system);
		if(colorHex != null) {
			try {
				color = Color.parseColor(colorHex);
			} catch (IllegalArgumentException e) {
				// Do nothing
			}
		}

		// Grid rows tint the cover's parent background, which this cast requires to be a
		// GradientDrawable.
		if (!isList) {
			((GradientDrawable)((View)holder.gameCover.getParent()).getBackground()).setColor(color);
		}

		// Covers load only when hide_boxarts is "false", its default here; any other value hides
		// the cover and, in grid mode, its container.
		if (Preferences.getValue(holder.itemView.getContext(), "hide_boxarts", "false").
				equals("false")) {

		// Posted so the cover has been laid out and getWidth below returns its measured size
		// rather than zero.
		holder.gameCover.post(new Runnable() {
			@Override
			public void run() {
				int color = palette.getColor(system);
				if (colorHex != null) {
					try {
						color = Color.parseColor(colorHex);
					} catch (IllegalArgumentException e) {
						// Do nothing
					}
				}
				// Only grid cards are tinted, since applyLayoutMode sets the card GONE in LIST
				// mode.
				if (View.GONE != holder.cardView.getVisibility()) {
						holder.cardView.setCardBackgroundColor(color);
						// A fully transparent colour gets zero elevation so no shadow outlines an
						// invisible card; any other colour gets the saved elevation back.
						if (Color.alpha(color) == 0) {
							holder.cardView.setCardElevation(0);
						} else {
							holder.cardView.setCardElevation(holder.cardElevation);
						}
				}

				// List and grid rows both build their placeholder from the title's first character
				// and the system colour, differing only in the final call.
				com.a.a.a_2 errorBitmap;

				if (isList) {
					errorBitmap = com.a.a.a_2.a()
							.b()
							.a(coverSize)
							.b(coverSize)
							.a()
							.c()
							.a("" + title.charAt(0), color);
				} else {
					errorBitmap = com.a.a.a_2.a()
							.b()
							.a(coverSize)
							.b(coverSize)
							.a()
							.c()
							.b("" + title.charAt(0), color);
				}


				if (AppUtils.isCoverCropEnabled(holder.itemView.getContext())) {
					holder.gameCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					holder.gameCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}

				final DisplayImageOptions options = new DisplayImageOptions.Builder()
						.b(errorBitmap)
						.c(errorBitmap)
						.a(errorBitmap)
						.bitmapConfig(Bitmap.Config.ARGB_8888)
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
						.a(true).b(true).c(true)
						.a(new com.nostra13.universalimageloader.core.b.b(500))
						.a();

				// Square cover: height follows the measured width
				int width = holder.gameCover.getWidth();
				holder.gameCover.getLayoutParams().height = width;

				holder.gameCover.post(new Runnable() {
					@Override
					public void run() {
						String src = coverUri;
						// Local file URIs are used as they are; any other non-null URI gets the
						// ROM file name and system slug appended as gamesomeRomFileName and
						// gamesomeSlug query parameters.
						if (coverUri != null && !coverUri.startsWith("file:///")) {
							Uri srcUri = Uri.parse(coverUri);
							src = srcUri.buildUpon().appendQueryParameter("gamesomeRomFileName", romFileName).
									appendQueryParameter("gamesomeSlug", system).toString();
						}

						// A rebind with an unchanged source leaves the displayed image alone
						// instead of restarting the load.
						if (holder.coverUri == null || !holder.coverUri.equals(src)) {
							imageLoader.displayImage(src, holder.gameCover, options);
							holder.coverUri = src;
						}
					}
				});
			}
		});
		} else {
			holder.gameCover.setVisibility(View.GONE);
			if (!isList) {
				((View) holder.gameCover.getParent()).setVisibility(View.GONE);
			}
		}
		holder.gameTitle.setText(title);

		holder.gameDetails.setText(String.format(Locale.getDefault(),
				holder.itemView.getContext().getResources().getString(R.string.played_times), timesPlayed));

		// The finished column is compared as the string "1"; any other value leaves the badge
		// hidden by applyLayoutMode.
		if ("1".equals(cursor.getString(cursor.getColumnIndex("finished"))))
		{
			holder.finishedLayout.setVisibility(View.VISIBLE);
			holder.finishedLayout.setBackgroundResource(R.drawable.finished_drawable);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyItemChanged(getSelectedPosition());
				setSelectedPosition(((RecyclerView) holder.itemView.getParent()).
						getChildLayoutPosition(v));
				notifyItemChanged(getSelectedPosition());

				// The adapter's cursor is repositioned here, so later reads from it start at the
				// clicked row; gameClickListener must be set before the first click.
				cursor.moveToPosition(getSelectedPosition());
				gameClickListener.onGameClicked(
						cursor.getLong(cursor.getColumnIndex("_id"))
				);
			}
		});
	}
}
