/*
 * Binds platform rows from a cursor into a RecyclerView in list or grid form, chosen by
 * AppUtils.getViewMode(). It declares two view-type codes, platform and empty, and binding,
 * visibility and tap wiring branch on them, using Platform.EMPTY for the empty type;
 * getItemViewType returns the platform code for every position. A tap moves the shared selection,
 * moves the cursor to the selected row, and passes the platform's id, name, slug, XML path and
 * color to an optional listener. The static loadPlatformImage sizes an ImageView and loads the
 * platform logo, using a bundled icon for Android when no logo is given.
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
import android.support.v4.content.ContextCompat;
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
import com.allenia.gamesome.databinding.GridPlatformLayoutBinding;
import com.allenia.gamesome.databinding.PlatformListItemBinding;
import com.allenia.gamesome.v2.core.mvvm.model.Platform;
import com.allenia.gamesome.v2.core.mvvm.viewmodel.PlatformViewModel;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.gui.TextIcons;
import com.allenia.gamesome.v2.gui.adapter.CursorRecyclerAdapter;

/**
 * Platform Adapter
 */
public class PlatformAdapter extends CursorRecyclerAdapter {

    private final ImageLoader imageLoader;
    private Callbacks.PlatformListener listener;

    /**
     * View-type codes: 0 marks a platform row and 1 an empty slot.
     */
    private int platformViewType = 0;
    private int emptyViewType = 1;

    public PlatformAdapter(Context context, Cursor c) {
        super(c);
        this.imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindPlatformItem((PlatformViewHolder) holder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlatformViewHolder(parent, viewType);
    }

    public void setListener(Callbacks.PlatformListener listener) {
        this.listener = listener;
    }

    /**
     * Every position reports the platform type, so each holder uses the list or grid platform
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return platformViewType;
    }

    /**
     * In list mode a holder is made only for the platform type, and any other viewType returns
     * null; grid mode ignores viewType.
     */
    public PlatformViewHolder createPlatformViewHolder(ViewGroup parent, int viewType) {
        PlatformViewHolder viewHolder = null;

        if ("LIST".equals(AppUtils.getViewMode())) {
            if (platformViewType == viewType) {

                PlatformListItemBinding listBinding = DataBindingUtil.inflate(
                        LayoutInflater.from(parent.getContext()),
                        R.layout.list_platform_layout,
                        parent,
                        false);

                viewHolder = new PlatformViewHolder(listBinding);
            }

        } else {
            GridPlatformLayoutBinding gridBinding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    R.layout.grid_platform_layout,
                    parent,
                    false);

            viewHolder = new PlatformViewHolder(gridBinding);

        }
        return viewHolder;
    }


    class PlatformViewHolder extends RecyclerView.ViewHolder {

        /**
         * Only the binding matching the view mode at creation is set; the other stays null.
         */
        PlatformListItemBinding listBinding;
        GridPlatformLayoutBinding gridBinding;

        public PlatformViewHolder(PlatformListItemBinding listBinding) {
            super(listBinding.getRoot());
            this.listBinding = listBinding;
        }

        public PlatformViewHolder(GridPlatformLayoutBinding gridBinding) {
            super(gridBinding.getRoot());
            this.gridBinding = gridBinding;
        }
    }

    public void bindPlatformItem(final PlatformViewHolder holder, final Cursor cursor) {
        final int position = cursor.getPosition();
        // The row counts as selected when its cursor position equals the stored selection.
        boolean isSelected = getSelectedPosition() == position;

        // Empty-type rows bind Platform.EMPTY instead of reading the cursor.
        final Platform platform = emptyViewType == getItemViewType(position)
                ? Platform.EMPTY
                : new Platform(cursor);

        PlatformViewModel platformViewModel = new PlatformViewModel(holder.itemView.getContext(), platform);

        Drawable drawable = new ColorDrawable(isSelected ? AppUtils.themeColor : Color.TRANSPARENT);

        if ("LIST".equals(AppUtils.getViewMode())) {
            if (platformViewType == getItemViewType(position)) {
                PlatformListItemBinding listBinding = holder.listBinding;

                listBinding.getRoot().setSelected(isSelected);

                // Selected rows show both text views in white and others in the unselected shade;
                // both cases are set on every bind because holders are reused.
                if (isSelected) {
                    listBinding.mboundView3.setTextColor(ContextCompat.getColor(listBinding.getRoot().getContext(), R.color.white));
                    listBinding.mboundView2.setTextColor(ContextCompat.getColor(listBinding.getRoot().getContext(), R.color.white));
                } else {
                    listBinding.mboundView3.setTextColor(ContextCompat.getColor(listBinding.getRoot().getContext(), R.color.unsel_white));
                    listBinding.mboundView2.setTextColor(ContextCompat.getColor(listBinding.getRoot().getContext(), R.color.unsel_white));
                }

                listBinding.getRoot().setBackgroundDrawable(drawable);

                // Gives the icon view a circle background tinted with the platform color.
                listBinding.mboundView1.setBackgroundResource(R.drawable.circle_shape);
                ((GradientDrawable) listBinding.mboundView1.getBackground()).setColor(platformViewModel.getColor());

                listBinding.setPlatform(platformViewModel);
            }

        } else {
            GridPlatformLayoutBinding gridBinding = holder.gridBinding;


            // Grid rows for an empty platform are hidden, not removed; other rows are made visible
            // again, because a reused holder may have been hidden.
            if (platform.isEmpty()) {
                gridBinding.getRoot().setVisibility(View.GONE);
            } else {
                gridBinding.getRoot().setVisibility(View.VISIBLE);
                gridBinding.getRoot().setSelected(isSelected);
                gridBinding.contentLayout.setBackgroundDrawable(drawable);

                gridBinding.setViewModel(platformViewModel);

            }
        }


        // Empty-type rows get no tap listener.
        if (getItemViewType(position) != emptyViewType)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemChanged(getSelectedPosition());
                    setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(v));
                    notifyItemChanged(getSelectedPosition());

                    // Moves the shared cursor to the new selection, but the values sent to the
                    // listener come from this holder's platform, not from the cursor.
                    cursor.moveToPosition(getSelectedPosition());

                    if (listener != null) {
                        listener.onPlatformSelected(platform.id, platform.name, platform.slug, platform.xmlPath, platform.color);
                    }
                }
            });
    }

    public static void loadPlatformImage(final ImageView imageView, final String platformLogo, final String name) {
        // Sizes are read at once from the parent, so it must already be laid out. Grid mode makes
        // the parent square and uses its width, while list mode uses the smaller side of the image
        // view, e.g. 96x120 gives 96.
        int size;
        size = ((View) imageView.getParent()).getWidth();

        if ("LIST".equals(AppUtils.getViewMode())) {
            size = Math.min(imageView.getWidth(), imageView.getHeight());
        } else {
            ((View) imageView.getParent()).getLayoutParams().height = ((View) imageView.getParent()).getWidth();
        }

        imageView.setMinimumHeight(size);
        imageView.setMinimumWidth(size);

        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Both the error icon and the loading placeholder use the image view's width as
                // read inside the post.
                Drawable errorDrawable = TextIcons.createLetterIcon(imageView.getWidth(), name, android.R.color.transparent);
                Drawable temporatyDrawable = TextIcons.createLetterIcon(imageView.getWidth(), " ", android.R.color.transparent);

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(errorDrawable)
                        .showImageOnFail(errorDrawable)
                        .showImageOnLoading(temporatyDrawable)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .cacheInMemory(true)
                        .considerExifParams(true)
                        .displayer(new FadeInBitmapDisplayer(500))
                        .cacheOnDisk(true)
                        .build();

                // A platform named Android, in any letter case, with a null or empty logo gets the
                // bundled Android icon directly. Any other case goes to the loader, which shows
                // the letter icon for an empty URI.
                if ("android".equals(name.toLowerCase()) && imageView.getContext() != null && (platformLogo == null || platformLogo.isEmpty())) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.icon_android));
                } else {
                    ImageLoader.getInstance().displayImage(platformLogo, imageView, options);
                }
            }
        });


    }
}
