/*
 * Lists the contents of a directory so the user can browse and pick a file or folder. The toolbar
 * title doubles as the current path, or reads Media for the view of storage roots. Attaching to a
 * RecyclerView loads the root directory. loadDirectory rebuilds the rows, resets the selection to
 * row 0 and scrolls to the top. bindFile fills each row and wires a click that either descends
 * with loadDirectory or reports a chosen path through the SlugListener. Outside the Media view,
 * row 0 is the parent directory, and in selectMode row 1 is the current directory itself.
 */
package com.allenia.gamesome.v2.gui.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.FileItemBinding;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.files.storage.StorageUtils;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class FileBrowserAdapter extends KeyNavAdapter {
    /**
     * Rows in display order; loadDirectory replaces the whole list.
     */
    private ArrayList<File> files = new ArrayList<>();
    private File rootDir;
    private Toolbar toolbar;
    private boolean selectMode;
    /**
     * Allowed extensions without the dot, compared ignoring case; when this is null, only
     * directories are listed.
     */
    private String[] extensions;
    /**
     * Static, so all adapters share these icons, and each constructor call reloads them from its
     * own context.
     */
    static Drawable folderIcon, fileIcon, upIcon, checkIcon;
    private final Callbacks.SlugListener callback;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFile(((FileViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Loads the icons but no files; the list stays empty until the adapter is attached to a
     * RecyclerView.
     */
    public FileBrowserAdapter(Context context, File rootDir, Toolbar toolbar, Callbacks.SlugListener callback, boolean selectMode, String[] extensions) {
        this.extensions = extensions;
        this.rootDir = rootDir;
        this.toolbar = toolbar;
        this.selectMode = selectMode;
        this.callback = callback;
        loadIcons(context);
        setNavDisabled(true);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Waits for attachment because loadDirectory needs the RecyclerView's context and its
        // LinearLayoutManager.
        loadDirectory(rootDir, recyclerView);
    }

    /**
     * Each icon is wrapped with DrawableCompat and then tinted white.
     */
    private void loadIcons(Context context) {
        fileIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_insert_drive_file_white_24dp));
        DrawableCompat.setTint(fileIcon, ContextCompat.getColor(context, R.color.white));
        folderIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_folder_white_24dp));
        DrawableCompat.setTint(folderIcon, ContextCompat.getColor(context, R.color.white));
        upIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_arrow_upward_black_24dp));
        DrawableCompat.setTint(upIcon, ContextCompat.getColor(context, R.color.white));
        checkIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_check_white_24dp));
        DrawableCompat.setTint(checkIcon, ContextCompat.getColor(context, R.color.white));
    }


    public FileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        FileItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_file_layout, parent, false);
        return new FileViewHolder(binding);
    }

    public void bindFile(final FileViewHolder holder, final int position) {
        boolean selected = false;
        if (position == getSelectedPosition()) {
            selected = true;
        }
        final File item = files.get(position);
        Context context = holder.itemView.getContext();
        holder.itemView.setSelected(selected);
        ColorDrawable cd = new ColorDrawable(selected ? AppUtils.themeColor : Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(cd);
        } else {
            holder.itemView.setBackgroundDrawable(cd);
        }

        ((GradientDrawable) holder.binding.icon.getBackground()).setColor(ContextCompat.getColor(context, R.color.primary_dark));
        // The toolbar title picks the row style: Media marks the storage-root list set by
        // loadDirectory(null), and any other title is a directory path.
        if (!"Media".equalsIgnoreCase(toolbar.getTitle().toString())) {
            // Row 0 is labelled .., row 1 in selectMode is the choose-this-directory entry, and
            // every other row uses the file's name.
            String title = position == 0 ? ".." : (position == 1 && selectMode) ? context.getResources().getString(R.string.choose_this_directory) : item.getName();
            holder.binding.title.setText(title);
            holder.binding.detail.setText(describeFile(item, context));
            if (position == 0) {
                holder.binding.icon.setImageDrawable(upIcon);
            } else if (position == 1 && selectMode) {
                holder.binding.icon.setImageDrawable(checkIcon);

            } else {
                holder.binding.icon.setImageDrawable(item.isDirectory() ? folderIcon : fileIcon);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinds the old selected row, stores the tapped row's layout position, then
                    // rebinds the new one.
                    notifyItemChanged(getSelectedPosition());
                    setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(v));
                    notifyItemChanged(getSelectedPosition());
                    // In selectMode, row 1 returns the current path read from the toolbar title,
                    // row 0 moves up, and other rows only descend into directories; tapping a file
                    // chooses nothing.
                    if (selectMode) {
                        if (position == 1) {
                            callback.onPathChosen(toolbar.getTitle().toString());
                        } else if (position == 0) {
                            // Moving up from a storage root opens the Media list on API 23 and
                            // later instead of the real parent folder. A storage root here is a
                            // toolbar path whose canonical form equals that of one of
                            // PathsManager.getStorageDirs.
                            boolean isExternalRoot = false;
                            if (item != null) {
                                File[] external = PathsManager.getStorageDirs(((RecyclerView) holder.itemView.getParent()).getContext().getApplicationContext());
                                try {
                                    for (File file : external) {
                                        if (new File(toolbar.getTitle().toString()).getCanonicalPath().equals(file.getCanonicalPath())) {
                                            isExternalRoot = true;
                                            break;
                                        }
                                    }
                                } catch (IOException ioe) {
                                    // Ignore
                                }
                            }
                            // A null argument selects the Media view in loadDirectory; below M the
                            // parent File in row 0 is always loaded.
                            loadDirectory(isExternalRoot && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? null : item, ((RecyclerView) holder.itemView.getParent()));
                        } else {
                            if (item != null && item.isDirectory())
                                loadDirectory(item, ((RecyclerView) holder.itemView.getParent()));
                        }
                    } else {
                        // Outside selectMode, tapping a directory descends into it, and tapping
                        // any other row reports that row's absolute path.
                        if (item != null && item.isDirectory()) {
                            loadDirectory(item, ((RecyclerView) holder.itemView.getParent()));
                        } else {
                            callback.onPathChosen(item.getAbsolutePath());
                        }
                    }
                }
            });
        } else {
            // Media rows are storage roots, so the detail line shows their free and total space
            // through formatSize.
            StringBuilder storageStatsString = new StringBuilder("");
            storageStatsString
                    .append("Free: ").append(formatSize(item.getFreeSpace()))
                    .append(" | Total: ").append(formatSize(item.getTotalSpace()));
            // The title reads external or internal depending on StorageUtils.isOnSdCard.
            boolean external = StorageUtils.isOnSdCard(item, holder.binding.getRoot().getContext());
            holder.binding.title.setText(holder.binding.getRoot().getContext().getResources().getString(external ? R.string.storage_external : R.string.storage_internal));
            holder.binding.detail.setText(storageStatsString.toString());
            holder.binding.icon.setImageDrawable(item.isDirectory() ? folderIcon : fileIcon);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemChanged(getSelectedPosition());
                    setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(v));
                    notifyItemChanged(getSelectedPosition());
                    // Tapping a storage root opens it as a normal directory under its path title.
                    if (item != null && item.isDirectory())
                        loadDirectory(item, ((RecyclerView) holder.itemView.getParent()));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * A null dir is handled only on API 23 and later, where it lists the storage roots under the
     * Media title. Otherwise dir must be non-null, because getAbsolutePath is called on it.
     */
    private void loadDirectory(File dir, RecyclerView recyclerView) {
        ArrayList<File> directories = new ArrayList<>();
        if (dir == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            File[] externalDirectories = PathsManager.getStorageDirs(recyclerView.getContext().getApplicationContext());
            toolbar.setTitle("Media");
            for (File f : externalDirectories) {
                directories.add(f);
            }
            Log.e("Directory", Arrays.toString(externalDirectories));
        } else {
            toolbar.setTitle(dir.getAbsolutePath());
            // At the filesystem root there is no parent, so the directory fills row 0 itself and
            // tapping .. reloads the same place.
            if (dir.getParentFile() == null) {
                directories.add(dir);
            } else {
                directories.add(dir.getParentFile());
            }
            // Becomes row 1, which bindFile shows as the choose-this-directory entry.
            if (selectMode) directories.add(dir);
            // listFiles returns null when the directory cannot be read; only the fixed rows then
            // show.
            if (dir.listFiles() != null) {
                File[] data = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Skips names that start with a dot. Directories are kept whatever their
                        // name; files are kept only with an allowed extension.
                        return !name.startsWith(".") && (new File(dir, name).isDirectory() || isAllowedExtension(name));
                    }
                });
                // Sorts by name ignoring case, with folders and files mixed; for example b.zip,
                // Bios and c.iso end up in that order.
                Arrays.sort(data, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareFiles(((File) o1), ((File) o2));
                    }

                    public int compareFiles(File f1, File f2) {
                        return f1.getName().compareToIgnoreCase(f2.getName());
                    }

                });
                // Sorted entries follow the fixed rows, so data[i] lands at row i+1, or at row i+2
                // in selectMode.
                Collections.addAll(directories, data);
            }
        }
        files = directories == null ? new ArrayList<File>() : directories;
        // After the full refresh, the old selected row is redrawn, the selection moves to row 0,
        // and row 0 is redrawn, so the first row of the new list is highlighted.
        notifyDataSetChanged();
        notifyItemChanged(getSelectedPosition());
        setSelectedPosition(0);
        notifyItemChanged(getSelectedPosition());
        // The cast requires a LinearLayoutManager or a subclass such as
        // InstantLinearLayoutManager; offset 0 puts row 0 flush with the top.
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        llm.scrollToPositionWithOffset(0, 0);
    }

    private String describeFile(File f, Context context) {
        // Directories show the folder string. Files show their upper-cased extension and size,
        // e.g. game.gba of 2048 bytes gives GBA File - 2 kB.
        if (f.isDirectory()) return context.getResources().getString(R.string.folder);
        StringBuilder statsBuilder = new StringBuilder("");
        statsBuilder.append(FilenameUtils.getExtension(f.getName()).toUpperCase(Locale.getDefault())).append(" File - ").append(formatSize(f.length()));
        return statsBuilder.toString();
    }

    private static String formatSize(long size) {
        // A size of zero or less prints as 0 with no unit.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // digitGroups is the largest power of 1024 not above size: 1536 gives 1 and then 1.5 kB,
        // while 1023 gives 0 and then 1,023 B.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Returns false whenever extensions is null, and matches ignoring case, so ROM.GBA passes for
     * gba.
     */
    private boolean isAllowedExtension(String filename) {
        if (extensions != null) {
            String ext = FilenameUtils.getExtension(filename);
            for (String extn : extensions) {
                if (ext != null && ext.equalsIgnoreCase(extn)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the generated binding so bindFile can reach the title, detail and icon views.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        FileItemBinding binding;

        public FileViewHolder(FileItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }


}
