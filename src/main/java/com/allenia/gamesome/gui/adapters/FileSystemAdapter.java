/*
 * Lists a directory in a RecyclerView for navigation. It runs in one of two modes, chosen by the
 * constructor. With a dialog fragment it picks a directory; with an alert dialog it picks a .cfg
 * file. Row 0 holds the parent directory, directory mode adds the current directory as row 1, and
 * the rest are visible subdirectories (plus .cfg files in file mode) sorted by name. loadDirectory
 * rebuilds the rows and writes the shown path into the toolbar title, which directory mode later
 * returns as the chosen path.
 */
package com.allenia.gamesome.gui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.allenia.gamesome.R;
import com.allenia.gamesome.core.utils.AppUtils;
import com.allenia.gamesome.core.utils.FragmentCallbacks;
import com.allenia.gamesome.gui.dialogfragments.FilePickerDialogFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class FileSystemAdapter extends SelectableAdapter {
    /**
     * Rows in display order: the parent entry, then the current directory in directory mode, then
     * the filtered children.
     */
    private ArrayList<File> files = new ArrayList<>();
    private File directory;
    private Toolbar toolbar;
    private final FragmentCallbacks.OnDirectoryChosenListener callback;
    private final AlertDialog alertDialog;
    private final FilePickerDialogFragment dialogFragment;
    /**
     * These icons are static and every constructor reloads and retints them, so all instances
     * share the set from the most recent one.
     */
    static Drawable fileIcon;
    static Drawable folderIcon;
    static Drawable upIcon;
    static Drawable checkIcon;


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


    /**
     * File mode: the dialog fragment is null, so there is no choose-this-directory row and .cfg
     * files are listed. Choosing a file dismisses the alert dialog.
     */
    public FileSystemAdapter(Context context, File directory, Toolbar toolbar,
                             FragmentCallbacks.OnDirectoryChosenListener callback, AlertDialog alertDialog) {
        this.directory = directory;
        this.toolbar = toolbar;
        this.callback = callback;
        this.dialogFragment = null;
        this.alertDialog = alertDialog;
        loadIcons(context);
        setSelectionEnabled(true);
    }

    /**
     * Directory mode: row 1 chooses the current directory, and only directories pass the listing
     * filter.
     */
    public FileSystemAdapter(Context context, File directory, Toolbar toolbar,
                             FragmentCallbacks.OnDirectoryChosenListener callback, FilePickerDialogFragment dialogFragment) {
        this.directory = directory;
        this.toolbar = toolbar;
        this.callback = callback;
        this.dialogFragment = dialogFragment;
        this.alertDialog = null;
        loadIcons(context);
        setSelectionEnabled(true);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The list stays empty until attachment, because loading needs the RecyclerView to reset
        // its scroll position.
        loadDirectory(directory, recyclerView);
    }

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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_layout, parent, false);

        return new ViewHolder(v);
    }

    public void bindViewHolder(final ViewHolder holder, final int position) {
        // Bunun seçili öğe mi olduğunu kontrol et

        final boolean isSelected = position == getSelectedPosition();
        final File current = files.get(position);
        Context context = holder.itemView.getContext();
        // Seçili durumu ayarla
        holder.itemView.setSelected(isSelected);
        final ColorDrawable currentBackground = new ColorDrawable(isSelected ? AppUtils.selectionColor : Color.TRANSPARENT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            holder.itemView.setBackground(currentBackground);
        } else {
            holder.itemView.setBackgroundDrawable(currentBackground);
        }

        String title;
        // Row 0 is labelled '..' whatever directory it holds. In directory mode, row 1 shows the
        // choose-this-directory text instead of its name.
        if (position == 0) {
            title = "..";
        } else if (position == 1 && dialogFragment != null) {
            title = context.getResources().getString(R.string.choose_this_directory);
        } else {
            title = current.getName();
        }
        holder.title.setText(title);
        // Details for rows 0 and 1 still come from their real File, so they read as a folder.
        String details = describeFile(current, context);
        holder.details.setText(details);
        if (position == 0) {
            holder.icon.setImageDrawable(upIcon);
        } else if (position == 1 && dialogFragment != null) {
            holder.icon.setImageDrawable(checkIcon);
        } else {
            holder.icon.setImageDrawable(current.isDirectory() ? folderIcon : fileIcon);
        }
        ((GradientDrawable) holder.icon.getBackground()).setColor(ContextCompat.getColor(context, R.color.primary_dark));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileSystemAdapter.this.notifyItemChanged(getSelectedPosition());
                setSelectedPosition(((RecyclerView) holder.itemView.getParent()).getChildLayoutPosition(v));
                FileSystemAdapter.this.notifyItemChanged(getSelectedPosition());

                // In directory mode, tapping row 1 closes the fragment and returns the toolbar
                // title, which loadDirectory set to that directory's absolute path. Tapping a
                // directory row descends into it.
                if (dialogFragment != null) {
                    if (position == 1) {
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        } else {
                            alertDialog.dismiss();
                        }
                        callback.onPathChosen(toolbar.getTitle().toString());
                    } else if (current.isDirectory() && current != null) {
                        loadDirectory(current, (RecyclerView) holder.itemView.getParent());
                    }

                } else {
                    // In file mode, tapping a directory descends, and tapping any other row closes
                    // the alert dialog and returns that file's absolute path.
                    if (current.isDirectory() && current != null) {
                        loadDirectory(current, (RecyclerView) holder.itemView.getParent());
                    } else {
                        alertDialog.dismiss();
                        callback.onPathChosen(current.getAbsolutePath());
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    private void loadDirectory(File dir, RecyclerView recyclerView) {
        String dirPath = dir.getAbsolutePath();
        toolbar.setTitle(dirPath);
        ArrayList<File> arrayList = new ArrayList<>();
        // getParentFile is null at a filesystem root, so row 0 then repeats the directory itself
        // and tapping it reloads the same place.
        if (dir.getParentFile() == null) {
            arrayList.add(dir);
        } else {
            arrayList.add(dir.getParentFile());
        }
        if (dialogFragment != null) {
            // İkinci öğe: bu dizinin kendisi
            arrayList.add(dir);
        }
        if (dir.listFiles() != null) {
            // The filter keeps subdirectories, keeps names ending in .cfg (any letter case) only
            // in file mode, and drops every name that starts with a dot.
            File[] dirs = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return (new File(dir, filename).isDirectory()

                            || (alertDialog != null && filename.toLowerCase(Locale.getDefault()).endsWith(".cfg"))
                          ) && !filename.startsWith(".");
                }
            });
            // Sorting ignores letter case, and directories and files share one name order after
            // the fixed rows.
            Arrays.sort(dirs, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareNames((File) o1, (File) o2);
                }

                public int compareNames(File object1, File object2) {
                    return object1.getName().compareToIgnoreCase(object2.getName());
                }
            });
            Collections.addAll(arrayList, dirs);
        }
        this.files = arrayList == null ? new ArrayList<File>() : arrayList;
        // After the full refresh, the selection resets to row 0, with the old and new positions
        // notified around the change, and the view scrolls back to the top.
        notifyDataSetChanged();
        notifyItemChanged(getSelectedPosition());
        setSelectedPosition(0);
        notifyItemChanged(getSelectedPosition());
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        manager.scrollToPositionWithOffset(0, 0);
    }

    private String describeFile(File file, Context context) {
        // Directories get the folder text. Files get their upper-cased extension, ' File - ' and a
        // formatted size, for example 'CFG File - 1.5 kB'.
        if (file.isDirectory()) {
            return context.getResources().getString(R.string.folder);
        } else {
            @SuppressWarnings("StringBufferReplaceableByString")
            StringBuilder file_descriptor = new StringBuilder();
            file_descriptor.append(FilenameUtils.getExtension(file.getName()).toUpperCase(Locale.getDefault()));
            file_descriptor.append(" File - ");
            file_descriptor.append(formatSize(file.length()));
            return file_descriptor.toString();
        }
    }

    private static String formatSize(long size) {
        // Zero or negative sizes return '0' with no unit, which also keeps log10 away from zero.
        if (size <= 0) return "0";
        final String[] byteUnits = new String[]{"B", "kB", "MB", "GB", "TB"};
        // The unit index is the floor of log base 1024 of the size. For 1536 bytes it is 1, and
        // 1536/1024 formats as '1.5 kB'; 500 bytes gives index 0 and '500 B'. The pattern keeps at
        // most one decimal and groups thousands.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " "
                + byteUnits[digitGroups];
    }


}
