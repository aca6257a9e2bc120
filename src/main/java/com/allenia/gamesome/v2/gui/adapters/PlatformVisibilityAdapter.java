/*
 * Lists the Android platform plus every platform XML file in the platforms directory as checkbox
 * rows, sorted by platform name. The tick shows whether a file's name starts with platform_. A
 * click hides or shows a platform by renaming its file: it adds or removes one leading underscore.
 * When the rename succeeds, the list entry is updated. The click then broadcasts a change on the
 * platforms URI and rebinds the row. The file list is static, shared by all instances and reloaded
 * by each constructor.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.content.Context;
import android.graphics.Color;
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
import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.mvvm.model.Platform;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;
import com.allenia.gamesome.v2.gui.adapter.KeyNavAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.io.FilenameUtils;

public class PlatformVisibilityAdapter extends KeyNavAdapter<PlatformVisibilityAdapter.ViewHolder> {

	/**
	 * Shared by all instances: loadPlatforms clears and refills it, so a new adapter replaces the
	 * list any existing adapter shows.
	 */
	static ArrayList<File> platformFiles = new ArrayList<>();

	public PlatformVisibilityAdapter(Context context) {
		loadPlatforms();
		setNavDisabled(true);
	}

	private void loadPlatforms() {
		// Android is added first, but the sort below places it by name like any other entry.
		platformFiles.clear();
		platformFiles.add(PathsManager.getPlatformAndroidFile());// Android platform entry, not read from an XML configuration
		// Keeps regular files whose lowercase name starts with platform_ (shown) or _platform
		// (hidden) and whose extension is xml. platform_snes.xml and _platform_snes.xml both pass;
		// snes.xml does not.
		platformFiles.addAll(Arrays.asList(PathsManager.getPlatformsDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				String lowerName = name.toLowerCase(Locale.getDefault());
				File file = new File(dir, name);
				return (!file.isDirectory() &&
						(lowerName.startsWith("platform_") || lowerName.startsWith("_platform")) &&
						FilenameUtils.getExtension(lowerName).equalsIgnoreCase("xml"));
			}
		})));
		Collections.sort(platformFiles, new Comparator<File>() {
			@Override
			public int compare(File file0, File file1) {
				return compareByName(file0, file1);
			}

			private int compareByName(File file0, File file1) {
				// Every comparison parses both XML configs again. The exception is the Android
				// file, recognised by its absolute path, which uses Platform.androidPlatform
				// instead. Entries are ordered by platform name, ignoring case.
				Platform platform0 = file0.getAbsolutePath().equals((PathsManager.getPlatformAndroidFile()).getAbsolutePath()) ? Platform.androidPlatform() : new Platform(PlatformConfigs.loadPlatformConfig(file0));
				Platform platform1 = file1.getAbsolutePath().equals((PathsManager.getPlatformAndroidFile()).getAbsolutePath()) ? Platform.androidPlatform() : new Platform(PlatformConfigs.loadPlatformConfig(file1));
				return platform0.name.compareToIgnoreCase(platform1.name);
			}
		});
	}

	@Override
	public PlatformVisibilityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.checkbox_platform_visibility_layout, parent, false);
		return new PlatformVisibilityAdapter.ViewHolder(itemLayoutView);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		final boolean selected = (position == getSelectedPosition());

		final File file = platformFiles.get(position);

		holder.itemView.setSelected(selected);
		ColorDrawable colorDrawable = new ColorDrawable(selected ? AppUtils.themeColor : Color.TRANSPARENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			holder.itemView.setBackground(colorDrawable);
		} else {
			holder.itemView.setBackgroundDrawable(colorDrawable);
		}

		Platform p;

		// The Android entry has no XML to read; every other file is parsed again on each bind to
		// get its display name.
		if (!(PathsManager.getPlatformAndroidFile()).getAbsolutePath().equals(file.getAbsolutePath())) {
			XMLConfiguration xc = PlatformConfigs.loadPlatformConfig(file);
			p = new Platform(xc);
		} else {
			p = Platform.androidPlatform();
		}

		holder.description.setText(p.name);

		// Removes a recycled holder's listener, so setChecked below cannot trigger it.
		holder.checkBox.setOnCheckedChangeListener(null);

		// Visibility lives only in the file name: a platform_ prefix means shown, anything else
		// (such as the _platform prefix) means hidden.
		final boolean enabled = file.getName().toLowerCase(Locale.getDefault()).
				startsWith("platform_");

		if (enabled) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyItemChanged(getSelectedPosition());
				setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(v));
				notifyItemChanged(getSelectedPosition());

				// Hidden platforms carry a leading underscore in their file name
				if (enabled) {
					// Prepends one underscore: platform_nes.xml becomes _platform_nes.xml.
					File renamedFile = new File(file.getParentFile(), "_" + file.getName());
					// The list entry changes only when renameTo succeeds; on failure it keeps the
					// old name, and the rebind shows the unchanged state.
					if (file.renameTo(renamedFile)) {
						platformFiles.set(position, renamedFile);
					}
				} else {
					// Drops the first character: _platform_nes.xml becomes platform_nes.xml.
					File renamedFile = new File(file.getParentFile(), file.getName().substring(1));
					if (file.renameTo(renamedFile)) {
						platformFiles.set(position, renamedFile);
					}
				}

				// Observers of the platforms URI reload; rebinding this row recomputes enabled
				// from the file's new name.
				holder.itemView.getContext().getContentResolver().notifyChange(PlatformsContentProvider.platformsUri, null);
				notifyItemChanged(position);

			}
		});
	}

	@Override
	public int getItemCount() {
		return platformFiles.size();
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
