/*
 * Binds genre rows from a cursor into a RecyclerView in list or grid form, chosen by
 * AppUtils.getViewMode() both when holders are created and when they are bound, so the mode must
 * stay the same between the two. Each bind wraps the current row in a Genre and a GenreViewModel
 * and paints the selection background. A tap moves the selection and reports the genre to the
 * listener. A long press moves the selection and opens a RemoveGenreDialog for that genre's id.
 * The static loadGenreImage loads a genre icon through Universal Image Loader, scaled to a square.
 */
package com.allenia.gamesome.v2.mobile.adapter;

import android.content.Context;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.GenreListItemBinding;
import com.allenia.gamesome.databinding.GridGenreLayoutBinding;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.mvvm.model.Genre;
import com.allenia.gamesome.v2.core.mvvm.viewmodel.GenreViewModel;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.gui.TextIcons;
import com.allenia.gamesome.v2.gui.adapter.CursorRecyclerAdapter;
import com.allenia.gamesome.v2.gui.dialogs.RemoveGenreDialog;

/**
 * GenreAdapter
 */
public class GenreAdapter extends CursorRecyclerAdapter {

    private final ImageLoader imageLoader;
    /**
     * Receives the id and name of a tapped genre; the tap handler calls it without a null check,
     * so setListener must be called before any row can be tapped.
     */
    private Callbacks.GenreListener listener;

    public GenreAdapter(Context context, Cursor c) {
        super(c);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The cast holds because onCreateViewHolder only returns GenreViewHolder instances.
        bindGenreItem((GenreViewHolder) holder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGenreViewHolder(parent, viewType);
    }

    /**
     * Only the binding matching the view mode at creation is set; the other field stays null.
     */
    public class GenreViewHolder extends RecyclerView.ViewHolder {

        GenreListItemBinding listBinding;
        GridGenreLayoutBinding gridBinding;

        public GenreViewHolder(GenreListItemBinding listBinding) {
            super(listBinding.getRoot());
            this.listBinding = listBinding;
        }

        public GenreViewHolder(GridGenreLayoutBinding gridBinding) {
            super(gridBinding.getRoot());
            this.gridBinding = gridBinding;
        }
    }

    public void setListener(Callbacks.GenreListener listener) {
        this.listener = listener;
    }

    public void bindGenreItem(final GenreViewHolder holder, Cursor cursor) {
        // The cursor must be non-null here, since its position is read at once and compared with
        // the stored selection.
        boolean isSelected = cursor.getPosition() == getSelectedPosition();

        holder.itemView.setSelected(isSelected);

        final Genre genre = new Genre(cursor);
        GenreViewModel genreViewModel = new GenreViewModel(genre, holder.itemView.getContext());

        // The background goes on the item view, through setBackground on API 16 and later. In list
        // mode the item view is the list root, so it is painted again below.
        Drawable drawable = new ColorDrawable(isSelected ? AppUtils.themeColor : Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(drawable);
        } else {
            holder.itemView.setBackgroundDrawable(drawable);
        }

        if ("LIST".equals(AppUtils.getViewMode())) {

            GenreListItemBinding listBinding = holder.listBinding;

            listBinding.getRoot().setSelected(isSelected);
            listBinding.getRoot().setBackgroundDrawable(drawable);

            // The icon view gets a circle background, and mutate() gives this row its own
            // GradientDrawable, so the genre color does not spread to other views sharing the
            // resource.
            listBinding.mboundView1.setBackgroundResource(R.drawable.circle_shape);
            ((GradientDrawable) listBinding.mboundView1.getBackground().mutate()).setColor(genreViewModel.getColor());

            listBinding.setGenre(genreViewModel);
        } else {

            GridGenreLayoutBinding gridBinding = holder.gridBinding;

            gridBinding.getRoot().setSelected(isSelected);
            // Grid rows paint the inner content layout rather than the root.
            gridBinding.contentLayout.setBackgroundDrawable(drawable);

            gridBinding.setViewModel(genreViewModel);
        }

        // Redraws the old and new selected rows around the position update, then reports the
        // genre.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemChanged(getSelectedPosition());
                setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(v));
                notifyItemChanged(getSelectedPosition());

                listener.onGenreSelected(genre.id, genre.name);
            }
        });

        // Selects the row the same way a tap does, then opens the removal dialog with the genre id
        // under "genre_id"; returning true consumes the press.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                notifyItemChanged(getSelectedPosition());
                setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(v));
                notifyItemChanged(getSelectedPosition());

                long id = genre.id;

                RemoveGenreDialog removeGenreDialog = new RemoveGenreDialog();

                Bundle data = new Bundle();
                data.putLong("genre_id", id);
                removeGenreDialog.setArguments(data);

                // The item's context is cast to AppCompatActivity to reach its support fragment
                // manager, so the list must sit directly in such an activity; "delete_genre" is
                // the fragment tag.
                removeGenreDialog.show(((AppCompatActivity) holder.itemView.getContext()).getSupportFragmentManager(), "delete_genre");
                return true;
            }
        });
    }

    /**
     * viewType is ignored; the layout follows the current view mode.
     */
    public GenreViewHolder createGenreViewHolder(ViewGroup parent, int viewType) {
        GenreViewHolder viewHolder = null;

        if ("LIST".equals(AppUtils.getViewMode())) {

            GenreListItemBinding listBinding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    R.layout.list_genre_layout,
                    parent,
                    false);

            viewHolder = new GenreViewHolder(listBinding);

        } else {
            GridGenreLayoutBinding gridBinding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    R.layout.grid_genre_layout,
                    parent,
                    false);

            viewHolder = new GenreViewHolder(gridBinding);

        }
        return viewHolder;
    }

    public static void loadGenreImage(final ImageView imageView, final String url, final String name) {

        // Runs in a post so the image view and its parent have been measured.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int computedSize = ((View) imageView.getParent()).getWidth() - UiHelper.dpToPx(16) * 4;

                PathsManager.getGenreIconFile(name);

                int size;

                // List mode uses the smaller side of the image view; grid mode uses the parent
                // width minus four 16dp gaps, e.g. 400 - 128 = 272 at 2px per dp.
                if ("LIST".equals(AppUtils.getViewMode())) {
                    size = Math.min(imageView.getWidth(), imageView.getHeight());
                } else {
                    size = computedSize;
                }

                // The failure and empty-URL letter icon uses the chosen size, while the blank
                // loading placeholder matches the view width.
                Drawable errorDrawable = TextIcons.createLetterIcon(size, name, android.R.color.transparent);
                Drawable temporatyDrawable = TextIcons.createLetterIcon(imageView.getWidth(), " ", android.R.color.transparent);


                final ImageLoader mImageLoader = ImageLoader.getInstance();

                final int bitmapSize = size;

                // ARGB_8888 keeps the alpha channel. The pre-processor scales each decoded bitmap
                // to a bitmapSize square whatever its shape, e.g. 272 gives 272x272.
                final DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(errorDrawable)
                        .showImageOnFail(errorDrawable)
                        .showImageOnLoading(temporatyDrawable)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .preProcessor(new BitmapProcessor() {
                            @Override
                            public Bitmap process(Bitmap bitmap) {
                                return Bitmap.createScaledBitmap(bitmap, bitmapSize, bitmapSize, true);
                            }
                        })
                        .cacheInMemory(true)
                        .considerExifParams(true)
                        .displayer(new FadeInBitmapDisplayer(500))
                        .cacheOnDisk(true)
                        .build();


                // The url is passed as given, with no extra query parameters.
                mImageLoader.displayImage(url, imageView, options);
            }
        });
    }
}
