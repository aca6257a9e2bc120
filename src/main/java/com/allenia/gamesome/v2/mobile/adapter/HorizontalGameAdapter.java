/*
 * Binds game rows from a cursor into a horizontal RecyclerView using a single layout, with no
 * view-mode switch. The adapter starts with no cursor, and its protected constructor means it can
 * only be created through a subclass. Creating a holder records boxart dimensions in static fields
 * shared by every instance, taken from the first parent to be laid out, and the static loadBoxart
 * reads them to size the image and its letter icon. Binding builds a GameViewModel with a platform
 * color and paints the selection background; no tap handling is set here.
 */
package com.allenia.gamesome.v2.mobile.adapter;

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
import com.allenia.gamesome.databinding.NewHorzGameLayoutBinding;
import com.allenia.gamesome.v2.core.GamesomeApplication;
import com.allenia.gamesome.v2.core.mvvm.model.Game;
import com.allenia.gamesome.v2.core.mvvm.viewmodel.GameViewModel;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.gui.TextIcons;
import com.allenia.gamesome.v2.gui.adapter.CursorRecyclerAdapter;

import java.io.File;

/**
 * Horizontal Games Adapter
 */
public class HorizontalGameAdapter extends CursorRecyclerAdapter {

    /**
     * Set in a post after the first holder is created: width is a fifth of the parent's width and
     * height is its full height, e.g. a 1000x300px strip gives 200 and 300. Both stay null until
     * that runnable runs.
     */
    private static Integer boxartWidth, boxartHeight;

    protected HorizontalGameAdapter() {
        // Starts with no cursor.
        super(null);
    }

    public class HorizontalGameViewHolder extends RecyclerView.ViewHolder {

        public NewHorzGameLayoutBinding binding;

        public HorizontalGameViewHolder(NewHorzGameLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGameViewHolder(parent, viewType);
    }

    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The cast holds because onCreateViewHolder only returns HorizontalGameViewHolder
        // instances.
        bindGameItem((HorizontalGameViewHolder) holder, cursor);
    }

    public void bindGameItem(final HorizontalGameViewHolder holder, Cursor cursor) {
        if (cursor != null) {
            // A null cursor leaves the holder untouched; selection compares the cursor's row
            // position with the stored one.
            boolean isSelected = getSelectedPosition() == cursor.getPosition();

            Game game = new Game(cursor);

            // The cached platform color is the default, and a parseable PlatformConfigs color for
            // the same system replaces it; a string that fails to parse keeps the cached value.
            int fallbackColor = GamesomeApplication.getCache().getPlatformColor(game.system);
            String color = PlatformConfigs.colorsBySlug.get(game.system);
            Drawable drawable = new ColorDrawable(isSelected ? AppUtils.themeColor : Color.TRANSPARENT);
            if (color != null) {
                try {
                    fallbackColor = Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }

            holder.binding.getRoot().setSelected(isSelected);
            // Only the container view gets the selection background.
            holder.binding.container.setBackgroundDrawable(drawable);

            holder.binding.setViewModel(new GameViewModel(game, holder.itemView.getContext(), fallbackColor));
        }
    }

    public HorizontalGameViewHolder createGameViewHolder(final ViewGroup parent, int viewType) {

        // This only schedules the measurement: holders created before the post runs still see null
        // sizes, and once set, the values are not refreshed for later parents.
        if (boxartWidth == null || boxartHeight == null) {

            parent.post(new Runnable() {
                @Override
                public void run() {
                    boxartWidth = parent.getWidth() / 5;
                    boxartHeight = parent.getHeight();
                }
            });
        }

        NewHorzGameLayoutBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.new_horz_game_layout,
                parent,
                false);

        HorizontalGameViewHolder viewHolder = new HorizontalGameViewHolder(binding);

        return viewHolder;
    }

    public static void loadBoxart(final ImageView imageView, final String boxartPath, final String game_name, final String game_slug, final String game_rom) {
        // Does nothing unless the hide_boxarts preference is exactly "false".
        if (UiHelper.getPreference("hide_boxarts", "false").equals("false")) {

            int computedSize = ((View) imageView.getParent()).getWidth() - UiHelper.dpToPx(16) * 4;

            if ("LIST".equals(AppUtils.getViewMode())) {
                Math.min(imageView.getWidth(), imageView.getHeight());
            } else if (boxartHeight != null) {
                ((View) imageView.getParent()).getLayoutParams().height = boxartHeight;
            }

            if (boxartHeight != null) {
                imageView.setMinimumHeight(boxartHeight);
                imageView.setMinimumWidth(boxartHeight);
            }

            imageView.post(new Runnable() {
                @Override
                public void run() {
                    // boxartHeight is unboxed here, so this runnable expects the size to have been
                    // measured by the time it runs.
                    Drawable errorDrawable = TextIcons.createLetterIconForMode(boxartHeight, game_name, android.R.color.transparent, "LIST".equals(AppUtils.getViewMode()));
                    Drawable temporatyDrawable = TextIcons.createLetterIcon(imageView.getWidth(), " ", android.R.color.transparent);

                    final ImageLoader mImageLoader = ImageLoader.getInstance();

                    if (AppUtils.isCenterCrop()) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                    // Same decode and cache settings as the grid boxart loader, but with a 100 ms
                    // fade.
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
                            .displayer(new FadeInBitmapDisplayer(100))
                            .build();

                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            String url = boxartPath;
                            // Local file URIs pass unchanged; other non-null paths get the ROM's
                            // bare file name and the slug as gamesomeRomFileName and gamesomeSlug
                            // query parameters, and null goes to the loader as an empty URI.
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
                            mImageLoader.displayImage(url, imageView, options);
                        }
                    });
                }
            });
        }
    }
}
