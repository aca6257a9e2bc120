/*
 * Lists the installed apps returned by AppUtils.getInstalledApps, sorted by label. Each row's
 * checkbox shows whether a row at romsUri has that app's package name as its path. Clicking a row
 * deletes that row when it exists. Otherwise the click inserts one with system "android" and the
 * app's label as title, and saves the app icon through WebUtils.saveBitmap. Navigation is fixed to
 * list style through KeyNavAdapter, and each bind runs a fresh query to set the checkbox.
 */
package com.allenia.gamesome.v2.gui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.CheckboxPlatformVisibilityLayoutBinding;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.AppUtils.AppInfo;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;
import com.allenia.gamesome.v2.core.utils.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlatformVisibilityAdapter extends KeyNavAdapter {

    /**
     * Static, so every instance shares one list. Each constructor call clears and refills it,
     * which also changes the rows any earlier instance shows.
     */
    static ArrayList<AppInfo> platforms = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPlatformViewHolder((PlatformViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlatformViewHolder(parent, viewType);
    }


    /**
     * Disabling grid navigation makes the arrows move one row up or down whatever the view mode
     * is.
     */
    public PlatformVisibilityAdapter(Context context) {
        loadPlatforms(context);
        setNavDisabled(true);
    }

    private void loadPlatforms(Context context) {
        platforms.clear();
        platforms.addAll(AppUtils.getInstalledApps(context));
        // Case-insensitive label order, so "alpha" comes before "Beta" instead of being ordered by
        // letter case.
        Collections.sort(platforms, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByLabel(((AppInfo)o1), ((AppInfo) o2) );
            }

            public int compareByLabel(AppInfo s1, AppInfo s2) {
                return s1.getLabel().compareToIgnoreCase(s2.getLabel());
            }
        });
    }

    public void bindPlatformViewHolder(final PlatformViewHolder holder, final int position) {

        final boolean selected = (position == getSelectedPosition());
        // Rows map directly onto the static list's indices.
        final AppInfo platform = platforms.get(position);

        holder.itemView.setSelected(selected);
        ColorDrawable background = new ColorDrawable(selected ? AppUtils.themeColor : Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            holder.itemView.setBackground(background);
        else
            holder.itemView.setBackgroundDrawable(background);

        holder.binding.itemDescription.setText(platform.getLabel());
        // Removes any checked-change listener before setChecked, so setting the state here cannot
        // fire one.
        holder.binding.itemCheckbox.setOnCheckedChangeListener(null);

        // One provider query runs per bind, and a null cursor counts as not visible.
        final boolean visible = isVisible(platform.getPackageName(),holder.itemView.getContext().getApplicationContext());

        if(visible) {
            holder.binding.itemCheckbox.setChecked(true);
        } else {
            holder.binding.itemCheckbox.setChecked(false);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemChanged(getSelectedPosition());
                setSelectedPosition(((RecyclerView)(holder.itemView)
                        .getParent())
                        .getChildLayoutPosition(v));

                final Context context = holder.itemView.getContext();

                notifyItemChanged(getSelectedPosition());

                // Uses the state captured at bind time. notifyItemChanged(position) below rebinds
                // the row, which reruns isVisible and refreshes both the checkbox and this
                // captured value.
                if(visible) {
                    context.getApplicationContext().getContentResolver().delete(RomsContentProvider.romsUri,"path = ?",new String[]{platform.getPackageName()});
                } else {
                    ContentValues cV = new ContentValues();
                    cV.put("path",platform.getPackageName());
                    cV.put("system","android");
                    cV.put("title",platform.getLabel());
                    context.getApplicationContext().getContentResolver().insert(RomsContentProvider.romsUri, cV);
                    if(platform.getIcon() != null) {
                        // The icon is saved under the package name, and only when a row is
                        // inserted.
                        WebUtils.saveBitmap(((BitmapDrawable)(platform.getIcon())).getBitmap(), platform.getPackageName());
                    }
                }

                // Notifies the content observers registered for romsUri that its data changed.
                holder.itemView.getContext().getContentResolver().notifyChange(RomsContentProvider.romsUri,null);

                notifyItemChanged(position);
            }
        });
    }

    /**
     * Closes the cursor before returning, so the query run on each bind does not stay open. The
     * result is true when at least one row matches.
     */
    private boolean isVisible(String platform, Context context) {
        Cursor cursor = context.getContentResolver().query(RomsContentProvider.romsUri, ProjectionColumns.romListColumns,"path = ?", new String[]{platform},null);
        boolean result = cursor != null && cursor.getCount() > 0;
        if(cursor != null && !cursor.isClosed())
            cursor.close();

        return result;
    }

    public PlatformViewHolder createPlatformViewHolder(ViewGroup parent, int viewType) {
        CheckboxPlatformVisibilityLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.checkbox_platform_visibility_layout, parent, false);
        return new PlatformViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return platforms.size();
    }

    class PlatformViewHolder extends RecyclerView.ViewHolder {

        CheckboxPlatformVisibilityLayoutBinding binding;
        public PlatformViewHolder(CheckboxPlatformVisibilityLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

    }
}
