/*
 * Binds game rows from a database cursor into a RecyclerView, using either a list layout or a grid
 * layout depending on the app-wide view mode from AppUtils.getViewMode(). onCreateViewHolder and
 * bindCursor hand off to createGameViewHolder and bindGameItem, and both read the same mode: a
 * holder built in one mode carries only that mode's binding. Each bind builds a Game from the
 * cursor's current row, picks a platform color, and wraps both in a GameViewModel. A tap moves the
 * selected position kept by CursorRecyclerAdapter and reports the game id to an optional listener.
 * The static loadBoxart sizes an ImageView and hands a boxart URL to Universal Image Loader.
 */
package com.allenia.gamesome.v2.mobile.adapter;

import android.content.Context;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.GameListItemBinding;
import com.allenia.gamesome.databinding.GridGameLayoutBinding;
import com.allenia.gamesome.v2.core.GamesomeApplication;
import com.allenia.gamesome.v2.core.mvvm.model.Game;
import com.allenia.gamesome.v2.core.mvvm.viewmodel.GameViewModel;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.gui.TextIcons;
import com.allenia.gamesome.v2.gui.adapter.CursorRecyclerAdapter;

import java.io.File;

/**
 * Game Adapter
 */
public class GameAdapter extends CursorRecyclerAdapter {

    /**
     * Receives the id of a tapped game; it may stay null, and then taps only change the selection.
     */
    private Callbacks.GameListener listener;

    /**
     * The context argument is not stored; only the cursor goes to the base adapter.
     */
    public GameAdapter(Context context, Cursor cursor) {
        super(cursor);
    }

    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The cast holds because onCreateViewHolder only returns GameViewHolder instances.
        bindGameItem((GameViewHolder) holder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGameViewHolder(parent, viewType);
    }

    public void setListener(Callbacks.GameListener listener) {
        this.listener = listener;
    }

    /**
     * Exactly one of the two bindings is set, depending on which constructor ran, and the other
     * stays null, so callers pick the field by the current view mode.
     */
    public class GameViewHolder extends RecyclerView.ViewHolder {

        public GameListItemBinding listBinding;
        public GridGameLayoutBinding gridBinding;

        public GameViewHolder(GameListItemBinding listBinding) {
            super(listBinding.getRoot());
            this.listBinding = listBinding;
        }

        public GameViewHolder(GridGameLayoutBinding gridBinding) {
            super(gridBinding.getRoot());
            this.gridBinding = gridBinding;
        }
    }

    /**
     * The layout follows the current view mode, and viewType is ignored; the mode must not change
     * between creating and binding a holder, since bindGameItem reads only the field for the mode
     * it sees.
     */
    public GameViewHolder createGameViewHolder(ViewGroup parent, int viewType) {
        GameViewHolder viewHolder = null;

        if ("LIST".equals(AppUtils.getViewMode())) {
            GameListItemBinding listBinding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    R.layout.list_game_layout,
                    parent,
                    false);

            viewHolder = new GameViewHolder(listBinding);

        } else {
            GridGameLayoutBinding gridBinding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    R.layout.grid_game_layout,
                    parent,
                    false);

            viewHolder = new GameViewHolder(gridBinding);

        }
        return viewHolder;
    }

    public void bindGameItem(final GameViewHolder holder, Cursor cursor) {
        // A null cursor leaves the holder untouched.
        if (cursor != null) {

            // Selection is stored as a row position; this row counts as selected when the cursor
            // sits on that same position.
            boolean isSelected = getSelectedPosition() == cursor.getPosition();

            final Game game = new Game(cursor);

            // The cached platform color is the default; a parseable entry in
            // PlatformConfigs.colorsBySlug for the same system replaces it, e.g. "#FF0000" gives
            // 0xFFFF0000, while an unparseable string keeps the cached value.
            int fallbackColor = GamesomeApplication.getCache().getPlatformColor(game.system);

            // Selected rows get the theme color and others a transparent background, so a reused
            // holder loses any earlier highlight.
            Drawable drawable = new ColorDrawable(isSelected ? AppUtils.themeColor : Color.TRANSPARENT);

            String color = PlatformConfigs.colorsBySlug.get(game.system);
            if (color != null) {
                try {
                    fallbackColor = Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }

            if ("LIST".equals(AppUtils.getViewMode())) {
                // List mode hides the card view and paints the root, while grid mode paints the
                // inner frame layout instead.
                holder.listBinding.cardView.setVisibility(View.GONE);
                holder.listBinding.getRoot().setSelected(isSelected);
                holder.listBinding.getRoot().setBackgroundDrawable(drawable);
                holder.listBinding.setGame(new GameViewModel(game, holder.itemView.getContext(), fallbackColor));

            } else {
                holder.gridBinding.getRoot().setSelected(isSelected);
                holder.gridBinding.frameLayout.setBackgroundDrawable(drawable);
                holder.gridBinding.setViewModel(new GameViewModel(game, holder.itemView.getContext(), fallbackColor));

            }

            // A new listener is set on each bind so that it captures this row's game.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws the previously selected row, stores the tapped row's layout position
                    // as the new selection, then redraws that row so both backgrounds update.
                    notifyItemChanged(getSelectedPosition());
                    // getParent() is cast to RecyclerView, so the item must be attached to its
                    // list when tapped.
                    setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(v));
                    notifyItemChanged(getSelectedPosition());

                    if (listener != null) {
                        listener.onGameOpened(game.id);
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless the hide_boxarts preference is exactly "false". Sizes come from the
     * parent view's current width, so the parent should already be laid out.
     */
    public static void loadBoxart(final ImageView imageView, final String boxartPath, final String game_name, final String game_slug, final String game_rom) {
        if (UiHelper.getPreference("hide_boxarts", "false").equals("false")) {

            // The grid size is the parent width minus four 16dp gaps, e.g. a 400px parent at 2px
            // per dp gives 400 - 128 = 272. List mode uses the smaller side of the image view
            // instead, and grid mode makes the parent square by setting its height to its width.
            int size = ((View) imageView.getParent()).getWidth() - UiHelper.dpToPx(16) * 4;

            if ("LIST".equals(AppUtils.getViewMode())) {
                size = Math.min(imageView.getWidth(), imageView.getHeight());
            } else {
                ((View) imageView.getParent()).getLayoutParams().height = ((View) imageView.getParent()).getWidth();
            }

            imageView.setMinimumHeight(size);
            imageView.setMinimumWidth(size);

            final int iconSize = size;

            // Posted so that the image view's own width is read after pending layout; the size
            // captured above sets the letter icon shown on failure or for an empty URL.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    Drawable errorDrawable = TextIcons.createLetterIconForMode(iconSize, game_name, android.R.color.transparent, "LIST".equals(AppUtils.getViewMode()));
                    Drawable temporatyDrawable = TextIcons.createLetterIcon(imageView.getWidth(), " ", android.R.color.transparent);

                    final ImageLoader mImageLoader = ImageLoader.getInstance();

                    if (AppUtils.isCenterCrop()) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                    // Decodes to RGB_565 scaled exactly to the view, caches in memory and on disk,
                    // and fades each image in over 500 ms.
                    final DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(errorDrawable)
                            .showImageOnFail(errorDrawable)
                            .showImageOnLoading(temporatyDrawable)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .considerExifParams(false)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .displayer(new FadeInBitmapDisplayer(500))
                            .build();

                    // The load is posted again to the view's queue, so it runs after the current
                    // runnable returns.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {

                            String url = boxartPath;
                            // Local file URIs pass unchanged. Any other non-null path gets two
                            // query parameters: for example, ROM path /roms/x.nes with slug nes
                            // adds gamesomeRomFileName=x.nes and gamesomeSlug=nes.
                            if (url == null || !url.startsWith("file:///")) {

                                if (url != null) {
                                    Uri boxartUri = Uri.parse(url);
                                    boxartUri = boxartUri.buildUpon()
                                            .appendQueryParameter("gamesomeRomFileName", new File(game_rom).getName())
                                            .appendQueryParameter("gamesomeSlug", game_slug)
                                            .build();
                                    url = boxartUri.toString();
                                }
                            }
                            // A null url reaches the loader unchanged, and the loader shows the
                            // showImageForEmptyUri letter icon for it.
                            mImageLoader.displayImage(url, imageView, options);
                        }
                    });
                }
            });
        }
    }
}
