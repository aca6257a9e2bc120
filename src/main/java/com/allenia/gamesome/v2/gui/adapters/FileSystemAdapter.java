/*
 * Lists a directory in a RecyclerView so the user can browse and either pick a file or confirm a
 * folder. The constructor stores settings and tints shared icons, but nothing is listed until the
 * adapter is attached. Then `loadDirectory` rebuilds `entries`: a parent row, an optional "choose
 * this directory" row, and the sorted visible children. It also writes the current path, or
 * "Media" for the storage-volume list, into the toolbar title. `bindItem` reads that title back to
 * pick its row layout, and click handlers use it as the current directory when confirming or going
 * up.
 */
package com.allenia.gamesome.v2.gui.adapters;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.v2.core.files.PathsManager;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.gui.adapter.KeyNavAdapter;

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

public class FileSystemAdapter extends KeyNavAdapter {

    /**
     * Extensions that files must have to be listed, compared ignoring case. When this is null,
     * only folders are shown.
     */
    private String[] extensions;
    /**
     * Starting directory. It is read once, when the adapter is attached.
     */
    private File directory;
    /**
     * When true, row 1 is the current directory offered as the choice. Clicking a plain file then
     * only moves the highlight.
     */
    private boolean selectionMode;
    private Callbacks.SlugListener listener;
    /**
     * Its title is shared state: it holds either the current absolute path or "Media", and both
     * `bindItem` and the click handlers depend on it.
     */
    private Toolbar toolbar;

    /**
     * Static icons shared by every instance. Each constructor reloads and retints them.
     */
    static Drawable fileIcon;
    static Drawable folderIcon;
    static Drawable upIcon;
    static Drawable  checkIcon;


    /**
     * Row index maps straight to this list: 0 is the parent (or the directory itself at root), 1
     * is the current directory in selection mode, and the children follow.
     */
    private ArrayList<File> entries = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * `entries` stays empty, so `getItemCount` is 0, until `onAttachedToRecyclerView` runs.
     */
    public FileSystemAdapter(Context context, File directory, Toolbar toolbar, Callbacks.SlugListener listener, boolean selectionMode, String[] extensions) {
        super();
        this.extensions = extensions;
        this.directory = directory;
        this.toolbar = toolbar;
        this.selectionMode = selectionMode;
        this.listener = listener;
        loadIcons(context);
        setNavDisabled(true);
    }


    /**
     * Loading is deferred to this point because `loadDirectory` needs the RecyclerView's context
     * and layout manager.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        loadDirectory(directory, recyclerView);
    }

    /**
     * Tints all four icons white through DrawableCompat wrappers, so they show on the dark
     * primary-coloured icon background set in `bindItem`.
     */
    private void loadIcons(Context context) {
        // Normal file icon
        fileIcon = ContextCompat.getDrawable(context, R.drawable.ic_insert_drive_file_white_24dp);
        Drawable wrappedDrawable = DrawableCompat.wrap(fileIcon);
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.white));
        // Normal folder icon
        folderIcon = ContextCompat.getDrawable(context, R.drawable.ic_folder_white_24dp);
        Drawable wrappedDrawable2 = DrawableCompat.wrap(folderIcon);
        DrawableCompat.setTint(wrappedDrawable2, ContextCompat.getColor(context, R.color.white));
        // Parent folder icon
        upIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_upward_black_24dp);
        Drawable wrappedDrawable3 = upIcon = DrawableCompat.wrap(upIcon);
        DrawableCompat.setTint(wrappedDrawable3, ContextCompat.getColor(context, R.color.white));
        // Select directory icon
        checkIcon = ContextCompat.getDrawable(context, R.drawable.ic_check_white_24dp);
        Drawable wrappedDrawable4 = DrawableCompat.wrap(checkIcon);
        DrawableCompat.setTint(wrappedDrawable4, ContextCompat.getColor(context, R.color.white));
    }

    public FileSystemAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_file_layout, parent, false);
        return new FileSystemAdapter.ViewHolder(v);
    }

    public void bindItem(final FileSystemAdapter.ViewHolder holder, final int position) {
        // The highlighted row gets `AppUtils.themeColor` as its background and every other row is
        // transparent. The selected flag and the background are set on every bind because recycled
        // views keep their old state.
        final boolean isSelected = position == getSelectedPosition();

        final File file = entries.get(position);

        final Context context;
        context = holder.itemView.getContext();

        holder.itemView.setSelected(isSelected);
        Drawable background = new ColorDrawable(isSelected ? AppUtils.themeColor : Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(background);
        } else {
            holder.itemView.setBackgroundDrawable(background);
        }
        ((GradientDrawable)holder.icon.getBackground()).setColor(ContextCompat.getColor(context, R.color.primary_dark));

        // A "Media" title (any case) means `loadDirectory` was given null and the rows are storage
        // volumes. Any other title means the rows are directory entries.
        if(!"Media".equalsIgnoreCase(toolbar.getTitle().toString())) {
            String filename;
            // Row 0 is labelled ".." even though its entry is a real folder. In selection mode,
            // row 1 shows the localized choose text instead of the folder name.
            if(position == 0)
                filename = "..";
            else if (position == 1 && selectionMode)
                filename = context.getResources().getString(R.string.choose_this_directory);
            else {
                filename = file.getName();
            }
            holder.title.setText(filename);
            // The details line always describes the real entry, so the ".." row shows the folder
            // description.
            holder.details.setText(describeFile(file, context));

            // Set correct icons
            if(position == 0)
                holder.icon.setImageDrawable(upIcon);

            else if(position == 1 && selectionMode) {
                holder.icon.setImageDrawable(checkIcon);
            } else {
                holder.icon.setImageDrawable(file.isDirectory() ? folderIcon : fileIcon);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The old row is notified, the selection moves, then the new row is notified,
                    // so both rows rebind their highlight. The new position is the clicked view's
                    // layout position.
                    notifyItemChanged(getSelectedPosition());
                    FileSystemAdapter.this.setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(view));
                    notifyItemChanged(getSelectedPosition());

                    // In browse mode, every directory row opens, including row 0 (the parent). Any
                    // other entry reports its absolute path.
                    if (!selectionMode) {
                        if (file != null && file.isDirectory())
                            loadDirectory(file, ((RecyclerView) holder.itemView.getParent()));
                        else {
                            listener.onPathChosen(file.getAbsolutePath());
                        }
                    } else {
                        // We're trying to confirm our choice
                        if (position == 1) {
                            // Confirming reports the toolbar title, which `loadDirectory` set to
                            // the current directory's absolute path.
                            listener.onPathChosen(toolbar.getTitle().toString());
                        }
                        // We want to move up a directory
                        else if (position == 0) {
                            // Going up from a storage root should show the volume list instead of
                            // the root's parent. For example, if the title canonically equals a
                            // path returned by `PathsManager.getStorageDirs`, then on API 23+ null
                            // is loaded and the "Media" list appears.
                            boolean isStorageRoot = false;

                            if(file != null) {
                                File[] extStorage = PathsManager.getStorageDirs(((RecyclerView) holder.itemView.getParent()).getContext().getApplicationContext());

                                // If `getCanonicalPath` throws, `isStorageRoot` stays false and
                                // the plain parent folder is loaded.
                                try {
                                    for (File path : extStorage)
                                        if (new File(toolbar.getTitle().toString()).getCanonicalPath().equals(path.getCanonicalPath())) {
                                            isStorageRoot = true;
                                            break;
                                        }
                                } catch (IOException e) {

                                }
                            }

                            loadDirectory(isStorageRoot && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? null : file, ((RecyclerView) holder.itemView.getParent()));
                        } else {
                            // In selection mode, rows after 1 respond only if they are
                            // directories. A file click just moves the highlight.
                            if (file != null && file.isDirectory())
                                loadDirectory(file, ((RecyclerView) holder.itemView.getParent()));
                        }
                    }
                }
            });
        }

        // We're showing available partitions
        else {
            // Volume rows show space figures in place of a type, e.g. "Free: 1.5 GB | Total: 32
            // GB".
            StringBuilder builder = new StringBuilder("");

            builder.append("Free: ")
                    .append(formatSize(file.getFreeSpace()))
                    .append(" | Total: ")
                    .append(formatSize(file.getTotalSpace()));

            holder.title.setText(file.getName());
            holder.details.setText(builder.toString());

            holder.icon.setImageDrawable(file.isDirectory() ? folderIcon : fileIcon);

            // Clicking a volume opens it as an ordinary directory, which leaves "Media" mode
            // because the title becomes its path.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyItemChanged(getSelectedPosition());
                    FileSystemAdapter.this.setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(view));
                    notifyItemChanged(getSelectedPosition());

                    if (file != null && file.isDirectory())
                        loadDirectory(file, ((RecyclerView) holder.itemView.getParent()));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }


    /**
     * A null directory means "list storage volumes". That branch is taken only on API 23+.
     */
    private void loadDirectory(final File directory, RecyclerView view) {
        ArrayList<File> newEntries = new ArrayList<>();

        if(directory == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            File[] partitions = PathsManager.getStorageDirs(view.getContext().getApplicationContext());
            toolbar.setTitle("Media");

            for(File f : partitions)
                newEntries.add(f);

            Log.e("Directory", Arrays.toString(partitions));
        } else {
            toolbar.setTitle(directory.getAbsolutePath());
            // At the filesystem root there is no parent, so row 0 is the root itself and ".."
            // reloads the same folder.
            if(directory.getParentFile() == null) {
                newEntries.add(directory);
            } else {
                newEntries.add(directory.getParentFile());
            }

            if (selectionMode)
                newEntries.add(directory);

            // `listFiles` gives null when the path is not a readable directory. Then only the
            // fixed rows are shown.
            if (directory.listFiles() != null) {
                File[] innerFiles = directory.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // Hidden names starting with "." are dropped. Directories are kept, and
                        // files are kept only if their extension matches `extensions`.
                        return !filename.startsWith(".") &&
                                (new File(dir, filename).isDirectory() || acceptsExtension(filename));
                    }
                });

                // Sorts by name ignoring case, with folders and files mixed, e.g. "b.zip", "A",
                // "c" become "A", "b.zip", "c".
                Arrays.sort(innerFiles, new Comparator<File>() {
                    @Override
                    public int compare(File file, File file2) {
                        return file.getName().compareToIgnoreCase(file2.getName());
                    }
                });

                Collections.addAll(newEntries, innerFiles);
            }
        }

        // The whole list is replaced and `notifyDataSetChanged` redraws every row. The selection
        // is then reset to row 0, with both the old and new rows notified, and the list scrolls
        // back to the top.
        entries = newEntries == null ? new ArrayList<File>() : newEntries;

        notifyDataSetChanged();
        notifyItemChanged(getSelectedPosition());
        setSelectedPosition(0);
        notifyItemChanged(getSelectedPosition());

        ((LinearLayoutManager)view.getLayoutManager()).scrollToPositionWithOffset(0, 0);
    }


    /**
     * Folders get the localized folder string. Files get their upper-cased extension plus size,
     * e.g. "game.zip" of 2048 bytes gives "ZIP File - 2 kB".
     */
    private String describeFile(File file, Context ctx) {
        return file.isDirectory() ? ctx.getResources().getString(R.string.folder) :
                FilenameUtils.getExtension(file.getName()).toUpperCase(Locale.getDefault()) + " File - " +
                formatSize(file.length());
    }

    /**
     * The unit index is the whole part of log base 1024 of the size. For 1536 bytes that is 1.06,
     * which gives index 1, so 1536/1024 is "1.5 kB". Zero or negative sizes give "0" with no unit,
     * and the unit names run up to TB.
     */
    private static String formatSize(long bytes)
    {
        String retStr = "";

        if (bytes <= 0)
        {
            retStr = "0";
        }
        else
        {
            String[] units = { "B", "kB", "MB", "GB", "TB" };
            int unitIndex = (int) (Math.log10(bytes) / Math.log10(1024));
            retStr += new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, unitIndex)) + " " + units[unitIndex];
        }

        return retStr;
    }


    /**
     * Compares the extension against each entry ignoring case. A name with no extension yields "",
     * so it matches only an empty entry in the list.
     */
    private boolean acceptsExtension(String filename) {
        if(extensions != null) {
            final String ext = FilenameUtils.getExtension(filename);

            for(String s : extensions)
                if(ext != null && ext.equalsIgnoreCase(s))
                    return true;

            return false;
        }

        return false;
    }

    /**
     * `ButterKnife.bind` fills the annotated fields from `itemView` when the holder is
     * constructed.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.list_item_icon)
        ImageView icon;
        @Bind(R.id.list_item_title)
        TextView title;
        @Bind(R.id.list_item_detail)
        TextView details;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
