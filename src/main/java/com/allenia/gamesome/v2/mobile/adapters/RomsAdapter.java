/*
 * Binds rows of a game cursor to list or grid cards. bindGame reads path, system, title, times
 * played and finished columns, colours the row by selection and by platform colour, and queues
 * cover loading through two nested posts so the cover is made square before the image loader
 * fetches it. Clicking a row moves the selection, moves the cursor to that row and reports its _id
 * to the listener. The view mode from AppUtils decides both the layout inflated in
 * createGameHolder and how each row is styled.
 */
package com.allenia.gamesome.v2.mobile.adapters;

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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.mvvm.model.Game;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;
import com.allenia.gamesome.v2.gui.adapter.CursorRecyclerAdapter;

import java.io.File;
import java.util.Locale;

/**
 * RecyclerView.Adapter backing the games list
 */
public class RomsAdapter extends CursorRecyclerAdapter {

    private ImageLoader imageLoader;
    /**
     * Its getColor(system) gives the default platform colour, which a valid hex colour from
     * PlatformConfigs overrides.
     */
    com.a.a.a.a_2 platformColors;
    private int placeholderId;
    /**
     * Must be set through setListener before any row is clicked, since onClick calls it without a
     * null check.
     */
    private Callbacks.GameListener gameClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGameHolder(parent, viewType);
    }

    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindGame((ViewHolder) holder, cursor);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.card_view) CardView cardView;
        @Bind(R.id.list_item_icon) ImageView gameCover;
        @Bind(R.id.list_item_title) TextView gameTitle;
        @Bind(R.id.list_item_detail) TextView gameDetails;
        @Bind(R.id.finished_bg) LinearLayout finishedLayout;
        /**
         * Last URL handed to the image loader for this holder; bindGame skips reloading when the
         * new URL is the same.
         */
        String coverUrl;
        /**
         * The card's elevation from the layout, kept so it can be restored after bindGame drops it
         * to 0 for a fully transparent colour.
         */
        float cardElevation;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            cardElevation = cardView.getCardElevation();
        }

        /**
         * A recycled holder may still show the previous game's finished overlay, so it is hidden
         * here and bindGame shows it again only for finished games; in LIST mode the card is
         * hidden too.
         */
        public void resetState(Context context) {
            finishedLayout.setVisibility(View.INVISIBLE);
            if ("LIST".equals(AppUtils.getViewMode())) {
                cardView.setVisibility(View.GONE);
            }
        }
    }

    public void bindGame(final ViewHolder holder, final Cursor cursor) {
        holder.resetState(holder.itemView.getContext());

        // The cursor's current row is compared with the adapter's selected position, so the cursor
        // must already be moved to the row being bound.
        final boolean isSelected = cursor.getPosition() == getSelectedPosition();
        final boolean isListView = "LIST".equals(AppUtils.getViewMode());
        final String coverUrl = Game.setCoverURL(cursor);
        // Only the file name is kept, e.g. a path ending in roms/mario.nes gives mario.nes, which
        // is later added to remote cover requests.
        final String fileName = new File(cursor.getString(cursor.getColumnIndex("path"))).getName();

        final String system = cursor.getString(cursor.getColumnIndex("system"));
        final String hexColor = PlatformConfigs.colorsBySlug.get(system);
        holder.itemView.setSelected(isSelected);
        // Non-selected rows are set transparent explicitly, so a recycled row loses an old
        // highlight.
        ColorDrawable color = (new ColorDrawable(isSelected ? AppUtils.themeColor : Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(color);
        } else {
            holder.itemView.setBackgroundDrawable(color);
        }

        String timesPlayed = "" + (cursor.getInt(cursor.getColumnIndex("times_played")));
        final String title = cursor.getString(cursor.getColumnIndex("title"));
        // The hex string wins when it parses; Color.parseColor throws IllegalArgumentException on
        // a malformed string, and then the default is kept.
        int colorInt = platformColors.getColor(system);
        if (hexColor != null) {
            try {
                colorInt = Color.parseColor(hexColor);
            } catch (IllegalArgumentException e) { /* Invalid color */ }
        }

        if (!isListView) {
            // In grid mode the cover's parent background must be a GradientDrawable, or this cast
            // throws ClassCastException.
            GradientDrawable bg = (GradientDrawable) ((View) holder.gameCover.getParent()).getBackground();
            bg.setColor(colorInt);
        }
        // Any stored value other than the string false hides box art.
        if (UiHelper.getPreference("hide_boxarts", "false")
                .equals("false")) {
            // Posting defers the work until the cover has been laid out, so the width read below
            // comes after layout.
            holder.gameCover.post(new Runnable() {
                @Override
                public void run() {
                    int platformColor = platformColors.getColor(system);
                    if (hexColor != null) {
                        try {
                            platformColor = Color.parseColor(hexColor);
                        } catch (IllegalArgumentException e) { /* Invalid color */ }
                    }
                    // The card is styled only while visible, which resetState prevents in LIST
                    // mode; a colour with alpha 0 gets elevation 0 so a transparent card casts no
                    // shadow, otherwise the saved elevation returns.
                    if (View.GONE != holder.cardView.getVisibility()) {
                        holder.cardView.setCardBackgroundColor(platformColor);
                        if (Color.alpha(platformColor) == 0) {
                            holder.cardView.setCardElevation(0);
                        } else {
                            holder.cardView.setCardElevation(holder.cardElevation);
                        }
                    }

                    // The placeholder uses the title's first character, or nothing for an empty
                    // title.
                    com.a.a.a_2 placeholderImage;
                    if (isListView) {
                        placeholderImage = com.a.a.a_2.a()
                                .b().a(placeholderId).b(placeholderId).a()
                                .c().a(title.substring(0, Math.min(1, title.length())),
                                        platformColor);
                    } else {
                        placeholderImage = com.a.a.a_2.a()
                                .b().a(placeholderId).b(placeholderId).a()
                                .c().b(title.substring(0, Math.min(1, title.length())),
                                        platformColor);
                    }

                    if (AppUtils.isCenterCrop()) {
                        holder.gameCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        holder.gameCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                    // One placeholder serves for an empty URL, a failed load and the loading
                    // state; RGB_565 uses two bytes per pixel against four for ARGB_8888, and
                    // results are cached in memory and on disk.
                    final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(placeholderImage)
                            .showImageOnFail(placeholderImage)
                            .showImageOnLoading(placeholderImage)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                            .considerExifParams(true)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .displayer(new FadeInBitmapDisplayer(500))
                            .build();

                    final int width = holder.gameCover.getWidth();
                    // Setting the height to the measured width makes the cover square, e.g. a 240
                    // px wide cover becomes 240 px tall; the load then runs in a further post.
                    holder.gameCover.getLayoutParams().height = width;
                    holder.gameCover.post(new Runnable() {
                        @Override
                        public void run() {
                            String requestUrl = coverUrl;
                            if (coverUrl != null && !coverUrl.startsWith("file:///")) {
                                Uri uri = Uri.parse(coverUrl).buildUpon()
                                        .appendQueryParameter("gamesomeRomFileName", fileName)
                                        .appendQueryParameter("gamesomeSlug", system)
                                        .build();
                                requestUrl = uri.toString();
                            }
                            // Loading only when the URL differs from the holder's last one avoids
                            // restarting the fade-in when the same row is rebound; a null URL is
                            // still sent and shows the placeholder.
                            if (holder.coverUrl == null || !holder.coverUrl.equals(requestUrl)) {
                                imageLoader.displayImage(requestUrl,
                                        holder.gameCover, displayOptions);
                                holder.coverUrl = requestUrl;
                            }
                        }
                    });
                }
            });
        } else {
            // With box art hidden the cover goes, and in grid mode its coloured parent too.
            holder.gameCover.setVisibility(View.GONE);
            if (!isListView) {
                ((View)holder.gameCover.getParent()).setVisibility(View.GONE);
            }
        }
        holder.gameTitle.setText(title);
        holder.gameDetails.setText(String.format(Locale.getDefault(),
                holder.itemView.getContext().getResources()
                        .getString(R.string.played_times), timesPlayed));
        // Finished is stored as the string "1"; any other value leaves the overlay hidden by
        // resetState.
        if ("1".equals(cursor.getString(cursor.getColumnIndex("finished")))) {
            holder.finishedLayout.setVisibility(View.VISIBLE);
            holder.finishedLayout.setBackgroundResource(R.drawable.finished_drawable);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Old and new selected rows are both redrawn, then the shared cursor is moved to
                // the clicked row so _id is read for that game rather than for whichever row was
                // last bound.
                notifyItemChanged(getSelectedPosition());
                setSelectedPosition(((RecyclerView) holder.itemView.getParent())
                        .getChildLayoutPosition(view));
                notifyItemChanged(getSelectedPosition());
                cursor.moveToPosition(getSelectedPosition());
                gameClickListener.onGameOpened(cursor.getLong(cursor.getColumnIndex("_id")));
            }
        });
    }

    public ViewHolder createGameHolder(ViewGroup parent, int viewType) {
        // The view type is ignored; the layout depends only on the view mode at creation time.
        int layoutId = "LIST".equals(AppUtils.getViewMode())
                ? R.layout.list_game_layout : R.layout.grid_game_layout;

        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    protected RomsAdapter() {
        // Starts with no cursor; the image loader singleton is fetched once for all rows.
        super(null);
        imageLoader = ImageLoader.getInstance();
    }

    public void setListener(Callbacks.GameListener listener) {
        this.gameClickListener = listener;
    }
}
