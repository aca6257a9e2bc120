/*
 * Lists platform definition XML files, each with a checkbox showing whether the platform is
 * visible. Visibility is encoded in the file name: names starting "platform_" are shown and names
 * starting "_platform" are hidden. The constructor rebuilds a static list from the built-in
 * Android platform file plus the matching files in the platforms directory, sorted by display
 * name. Binding loads each file to get its name. A click renames the file to flip its visibility,
 * swaps the renamed File into the list, notifies the platforms content URI so observers reload,
 * and redraws the row.
 */
package com.allenia.gamesome.v2.gui.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.CheckboxPlatformVisibilityLayoutBinding;
import com.allenia.gamesome.v2.core.domain.contentproviders.PlatformsContentProvider;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.mvvm.model.Platform;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.PlatformConfigs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.io.FilenameUtils;

public class PlatformAdapter extends KeyNavAdapter {
    /**
     * Static, so every instance shares it; constructing a new adapter clears and refills the same
     * list that older instances read.
     */
    static ArrayList<File> platformFiles = new ArrayList<>();

    public PlatformAdapter(final Context ctx){
        loadPlatformFiles();
        setNavDisabled(true);
    }

    private void loadPlatformFiles(){
        // Clearing first keeps repeated construction from duplicating entries in the shared list.
        platformFiles.clear();
        platformFiles.add(PathsManager.getPlatformAndroidFile());
        // The filter keeps plain files whose lower-cased name starts with "platform_" or
        // "_platform" and has an xml extension. For example it keeps "platform_snes.xml" and
        // "_platform_snes.xml" but not "platform_snes.txt" or a directory.
        platformFiles.addAll(Arrays.asList(PathsManager.getPlatformsDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                String lower = s.toLowerCase(Locale.getDefault());
                return !new File(file,s).isDirectory() && (lower.startsWith("platform_") ||
                        lower.startsWith("_platform")) &&
                        FilenameUtils.getExtension(lower).equalsIgnoreCase("xml");
            }
        })));

        // Sorts case-insensitively by platform display name. Each comparison parses both XML files
        // again, except the Android file, so a sort loads each config several times.
        Collections.sort(platformFiles,new Comparator(){
            @Override
            public int compare(Object f1, Object f2) {
                return comparePlatforms((File) f1, (File) f2);
            }
            public int comparePlatforms(File f1, File f2) {
                Platform i1, i2;
                // The Android entry is recognised by its absolute path and uses the built-in
                // platform instead of a parsed config.
                i1 = (f1.getAbsolutePath().equals(PathsManager.getPlatformAndroidFile().getAbsolutePath()))
                        ? Platform.androidPlatform()
                        : new Platform(PlatformConfigs.loadPlatformConfig(f1));
                i2 = (f2.getAbsolutePath().equals(PathsManager.getPlatformAndroidFile().getAbsolutePath()))
                        ? Platform.androidPlatform()
                        : new Platform(PlatformConfigs.loadPlatformConfig(f2));
                return i1.name.compareToIgnoreCase(i2.name);
            }
        });
    }

    @Override
    public PlatformHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, final int position) {
        bindHolder((PlatformHolder)hold,position);
    }


    public void bindHolder(PlatformHolder hold, final int position) {

        boolean selected = (position == getSelectedPosition());
        File path = platformFiles.get(position);
        final PlatformHolder holder = hold;
        holder.itemView.setSelected(selected);
        ColorDrawable cd = new ColorDrawable((selected)? AppUtils.themeColor : Color.TRANSPARENT);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(cd);
        }else{
            holder.itemView.setBackgroundDrawable(cd);
        }

        Platform platform;
        // As in the sort, only non-Android files are parsed from XML to get the display name.
        if(!PathsManager.getPlatformAndroidFile().getAbsolutePath()
                .equals(path.getAbsolutePath()) ){
            XMLConfiguration pxml = PlatformConfigs.loadPlatformConfig(path);
            platform = new Platform(pxml);
        }
        else{
            platform = Platform.androidPlatform();
        }
        holder.binding.itemDescription.setText(platform.name);
        // Clearing the listener before setChecked keeps a recycled row's previous listener from
        // firing on this programmatic change.
        holder.binding.itemCheckbox.setOnCheckedChangeListener(null);
        // Visibility is read from the current file name: "platform_nes.xml" is checked and
        // "_platform_nes.xml" is unchecked.
        final boolean isPlatform = path.getName().toLowerCase(Locale.getDefault()).startsWith("platform_");

        if(isPlatform){
            holder.binding.itemCheckbox.setChecked(true);
        }

        else
            holder.binding.itemCheckbox.setChecked(false);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyItemChanged(getSelectedPosition());
                setSelectedPosition(((RecyclerView)holder.itemView.getParent()).getChildLayoutPosition(view));
                notifyItemChanged(getSelectedPosition());

                // Visibility is toggled by adding or removing a leading underscore on the file name
                if(isPlatform){
                    // Hiding prepends an underscore, so "platform_nes.xml" becomes
                    // "_platform_nes.xml".
                    final File newPlat = new File(path.getParentFile(), "_"+path.getName());
                    // The list entry is replaced only when the rename succeeds; if it fails, the
                    // row keeps the old file and its checkbox state.
                    if(path.renameTo(newPlat))
                        platformFiles.set(position, newPlat);
                }
                else {
                    // Showing drops the first character, so "_platform_nes.xml" becomes
                    // "platform_nes.xml".
                    final File newPlat = new File(path.getParentFile(), path.getName().substring(1));
                    if(path.renameTo(newPlat))
                        platformFiles.set(position, newPlat);
                }
                // Notifying the platforms URI lets observers of that content provider pick up the
                // visibility change.
                holder.itemView.getContext().getContentResolver()
                        .notifyChange(PlatformsContentProvider.platformsUri, null);
                // Rebinding this row rereads the renamed file's name, which flips the checkbox.
                notifyItemChanged(position);
            }
        });

    }

    public PlatformHolder createHolder(ViewGroup parent, int viewType) {
        CheckboxPlatformVisibilityLayoutBinding binding =
                DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.checkbox_platform_visibility_layout,parent,false);
        return new PlatformHolder(binding);
    }

    @Override
    public int getItemCount() {
        return platformFiles.size();
    }

    class PlatformHolder extends RecyclerView.ViewHolder{
        CheckboxPlatformVisibilityLayoutBinding binding;
        public PlatformHolder(CheckboxPlatformVisibilityLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
