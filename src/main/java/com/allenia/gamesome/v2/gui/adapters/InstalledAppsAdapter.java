/*
 * Lists every app returned by AppUtils.getInstalledApps as a checkbox row, sorted by label. Each
 * row's tick shows whether the roms content provider has a row whose path is that app's package
 * name. Each bind queries the provider for its row. A click moves the highlighted selection,
 * inserts or deletes the app's roms row, broadcasts a change on the roms URI and rebinds the row,
 * so the tick is read from the provider again. The app list is a static field shared by every
 * instance, and each constructor refills it.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.AppUtils.AppInfo;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;
import com.allenia.gamesome.v2.core.utils.WebUtils;
import com.allenia.gamesome.v2.gui.adapter.KeyNavAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class InstalledAppsAdapter extends KeyNavAdapter<InstalledAppsAdapter.ViewHolder> {

	/**
	 * Shared by all instances: loadApps clears and refills it, so building a new adapter also
	 * replaces the rows any existing adapter shows.
	 */
	static ArrayList<AppInfo> apps = new ArrayList<>();

	public InstalledAppsAdapter(Context context) {
		loadApps(context);
		setNavDisabled(true);
	}

	private void loadApps(Context context) {
		apps.clear();
		apps.addAll(AppUtils.getInstalledApps(context));
		// Orders by label ignoring case, so "alpha", "Chess" and "zebra" come out in that order.
		Collections.sort(apps, new Comparator<AppInfo>() {
			@Override
			public int compare(AppInfo o1, AppInfo o2) {
				return compareByName(o1, o2);
			}

			private int compareByName(AppInfo o1, AppInfo o2) {
				return o1.getLabel().compareToIgnoreCase(o2.getLabel());
			}
		});
	}

	@Override
	public InstalledAppsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.checkbox_platform_visibility_layout, parent, false);
		return new InstalledAppsAdapter.ViewHolder(itemLayoutView);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		// Only the row matching the selection tracked by KeyNavAdapter gets the theme color; every
		// other row gets a transparent background.
		final boolean selected = (position == getSelectedPosition());

		final AppInfo appInfo = apps.get(position);

		holder.itemView.setSelected(selected);
		ColorDrawable colorDrawable = new ColorDrawable(selected ? AppUtils.themeColor : Color.TRANSPARENT);

		// setBackground exists from API 16 (Jelly Bean); older releases use setBackgroundDrawable
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			holder.itemView.setBackground(colorDrawable);
		} else {
			holder.itemView.setBackgroundDrawable(colorDrawable);
		}

		holder.description.setText(appInfo.getLabel());
		// Removes any listener a recycled holder still carries, so restoring the tick with
		// setChecked cannot trigger it.
		holder.checkBox.setOnCheckedChangeListener(null);

		// Queried on every bind, so the tick follows the provider's current rows; the value is
		// captured as final for the click handler.
		final boolean installed = isInstalled(appInfo.getPackageName(), holder.itemView.getContext().getApplicationContext());

		if (installed) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebinds the old selection first to drop its highlight, then records the clicked
				// row's layout position and rebinds that row highlighted.
				notifyItemChanged(getSelectedPosition());
				setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(v));
				final Context context = holder.itemView.getContext();
				notifyItemChanged(getSelectedPosition());

				// Toggles the app's entry in the roms table
				if (installed) {
					// installed holds the state read when this row was bound; the
					// notifyItemChanged(position) at the end rebinds the row, which refreshes that
					// state before the next click.
					context.getApplicationContext().getContentResolver().delete(RomsContentProvider.romsUri, "path = ?", new String[]{appInfo.getPackageName()});
				} else {
					final ContentValues values = new ContentValues();
					// path stores the package name, the same value isInstalled matches against.
					values.put("path", appInfo.getPackageName());
					values.put("system", "android");
					values.put("title", appInfo.getLabel());
					context.getApplicationContext().getContentResolver().insert(RomsContentProvider.romsUri, values);

					if (appInfo.getIcon() != null) {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) appInfo.getIcon();
						// When the app has an icon, its bitmap is saved through WebUtils under the
						// package name.
						WebUtils.saveBitmap(bitmapDrawable.getBitmap(), appInfo.getPackageName());
					}
				}

				// Lets observers of the roms URI reload, then rebinds this row so its checkbox
				// re-queries isInstalled.
				holder.itemView.getContext().getContentResolver().notifyChange(RomsContentProvider.romsUri, null);
				notifyItemChanged(position);
			}
		});
	}

	private boolean isInstalled(String path, Context context) {
		// Selects roms rows whose path column equals the given package name.
		Cursor cursor = context.getContentResolver().query(RomsContentProvider.romsUri, ProjectionColumns.romListColumns, "path = ?", new String[]{path}, null);
		// A null cursor counts as not installed; an open cursor is closed before returning, so no
		// bind leaves one open.
		boolean result = ((cursor != null) && cursor.getCount() > 0);
		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}
		return result;
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		@Bind(R.id.item_description)
		TextView description;

		@Bind(R.id.item_checkbox)
		AppCompatCheckBox checkBox;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}

}
