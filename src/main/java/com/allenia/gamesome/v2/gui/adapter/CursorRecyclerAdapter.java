/*
 * Backs a RecyclerView with a database Cursor and adds D-pad navigation that moves one highlighted
 * row. The constructor and changeCursor keep a single AdapterObserver registered on whichever
 * cursor is current. changeCursor also rereads the _id column and refreshes every row, and
 * swapCursor does the same but closes the replaced cursor. onBindViewHolder moves the shared
 * cursor to the row and hands it to the subclass's bindCursor. Once the adapter is attached, a key
 * listener turns confirm-key presses into clicks or long clicks on the selected row, and turns
 * arrow keys into moveSelection calls whose step depends on AppUtils.getViewMode() and the column
 * count.
 */
package com.allenia.gamesome.v2.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.KeyUtils;
import com.allenia.gamesome.v2.gui.adapters.observers.AdapterObserver;

import java.lang.ref.WeakReference;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Adapter index of the highlighted row, starting at 0. moveSelection keeps it within
     * 0..getItemCount()-1, but setSelectedPosition stores any value without checking it.
     */
    private int selectedPosition = 0;
    /**
     * When true, the arrows behave as in list mode, moving up or down by one row, even if the view
     * mode is GRID.
     */
    private boolean navDisabled = false;
    /**
     * Records whether the observer is registered on the current cursor, so register and unregister
     * calls stay paired. android.database.Observable throws IllegalStateException on a second
     * register of the same observer, or on an unregister of an observer it does not hold.
     */
    private boolean observerRegistered = false;

    private Cursor cursor;
    /**
     * While this is false, every row is hidden: getItemCount returns 0 and getItemId returns 0,
     * even though a cursor is present.
     */
    private boolean cursorValid;
    /**
     * Index of the _id column. It is -1 when there is no cursor, or when the constructor's cursor
     * lacks the column.
     */
    private int idColumn;

    /**
     * Also kept by observerHolder for the adapter's lifetime; every use still checks get() for null first.
     */
    private WeakReference<AdapterObserver> observer;
    private AdapterObserver observerHolder;

    /**
     * A null cursor gives an empty adapter. getColumnIndex here returns -1 instead of throwing
     * when _id is absent, which differs from changeCursor.
     */
    public CursorRecyclerAdapter(Cursor c) {
        this.cursor = c;
        this.cursorValid = c != null;
        this.idColumn = cursorValid ? cursor.getColumnIndex("_id") : -1;
        observerHolder = new AdapterObserver(this);
        observer = new WeakReference<>(observerHolder);
        if (cursor != null && observer.get() != null && !observerRegistered) {
            cursor.registerDataSetObserver(observer.get());
            observerRegistered = true;
        }
    }

    /**
     * Lets a caller hide or show the rows without replacing the cursor. It sends no notify call,
     * so the caller must notify the RecyclerView before the change appears.
     */
    public void setCursorValid(boolean valid) {
        cursorValid = valid;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        final RecyclerView recyclerView2 = recyclerView;
        final Context context = recyclerView.getContext();

        // setOnKeyListener replaces any earlier key listener on this RecyclerView. Returning true
        // consumes the key; returning false leaves the event to the view's default handling.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                final RecyclerView.LayoutManager layoutManager = recyclerView2.getLayoutManager();

                // Example: a short confirm press is consumed on key-down and clicked on key-up. A
                // held press produces a key-down flagged FLAG_LONG_PRESS, which long-clicks the
                // selected row.
                if (event.getAction() == KeyEvent.ACTION_DOWN) { //Key pressed
                    if (KeyUtils.isConfirmKey(event)) {                //Check if it was enter
                        if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
                            RecyclerView.ViewHolder holder = recyclerView2.findViewHolderForAdapterPosition(selectedPosition);
                            if (holder != null) {
                                holder.itemView.performLongClick();
                            }
                            return true;
                        }
                        // Tracking the press and consuming it defers the plain click to the
                        // matching key-up handled below.
                        event.startTracking();
                        return true;
                    } else if ((!navDisabled && !AppUtils.getViewMode().equals("LIST"))) { //Check if this is grid view
                        //Intercept left, right, up, and down arrows on the recycler view
                        if (AppUtils.getViewMode().equals("GRID")) {
                            // This branch is reached only when navigation is enabled and the mode
                            // is GRID. Horizontal keys step by one and vertical keys step by
                            // AppUtils.getColumnCount, so with 4 columns DOWN from 5 targets 9. In
                            // any other non-LIST mode no key matches, and the key is not consumed.
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                return moveSelection(layoutManager, 1, context, recyclerView2);
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                return moveSelection(layoutManager, -1, context, recyclerView2);
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                return moveSelection(layoutManager, AppUtils.getColumnCount(context), context, recyclerView2);
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                return moveSelection(layoutManager, AppUtils.getColumnCount(context) * -1, context, recyclerView2);
                            }
                        }
                    } else {
                        // When navigation is disabled or the mode is LIST, only up and down move
                        // the selection, one row at a time; left and right fall through
                        // unconsumed.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            return moveSelection(layoutManager, 1, context, recyclerView2);
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            return moveSelection(layoutManager, -1, context, recyclerView2);
                        }
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) { //Key released
                    if (KeyUtils.isConfirmKey(event)) {
                        // The click fires on key-up only when that up event lacks FLAG_LONG_PRESS.
                        // A null holder means the selected row is not laid out; the key is
                        // consumed anyway.
                        if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != KeyEvent.FLAG_LONG_PRESS) {
                            RecyclerView.ViewHolder holder = recyclerView2.findViewHolderForAdapterPosition(selectedPosition);
                            if (holder != null) {
                                holder.itemView.performClick();
                            }
                            return true;
                        }
                    }
                }

                return false;
            }
        });
    }

    /**
     * Moves the highlight by direction rows, rebinds the old and new rows so their backgrounds
     * update, and smooth-scrolls the new row into view. The returned flag tells the key listener
     * whether to consume the key.
     */
    private boolean moveSelection(RecyclerView.LayoutManager layoutManager, int direction, Context context, RecyclerView recyclerView) {
        boolean result = false;
        // An empty list never moves, which also stops getItemCount()-1 from becoming -1 in the
        // grid clamp below.
        if (getItemCount() == 0) return false;

        int nextPosition = selectedPosition + direction;

        // List rule: a target outside 0..count-1 is refused and the selection stays where it is.
        if(navDisabled || "LIST".equals(AppUtils.getViewMode())) {
            if (nextPosition >= 0 && nextPosition < getItemCount()) {
                notifyItemChanged(selectedPosition);
                selectedPosition = nextPosition;
                notifyItemChanged(selectedPosition);
                recyclerView.smoothScrollToPosition(selectedPosition);
                result = true;
            }
        } else if("GRID".equals(AppUtils.getViewMode())) {
            if (nextPosition >= 0 && nextPosition < getItemCount()) {
                notifyItemChanged(selectedPosition);
                selectedPosition = nextPosition;
                notifyItemChanged(selectedPosition);
                recyclerView.smoothScrollToPosition(selectedPosition);
                result = true;
            } else if (nextPosition >= getItemCount() && selectedPosition != getItemCount() - 1) {
                notifyItemChanged(selectedPosition);
                selectedPosition = getItemCount() - 1;
                notifyItemChanged(selectedPosition);
                recyclerView.smoothScrollToPosition(selectedPosition);
                result = true;
            }
        }

        return result;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setNavDisabled(boolean navDisabled) {
        this.navDisabled = navDisabled;
    }

    @Override
    public int getItemCount() {
        if (cursorValid && cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    /**
     * Moves the shared cursor to the row and reads its _id. It returns 0 when the rows are hidden,
     * there is no cursor, or the position is out of range.
     */
    @Override
    public long getItemId(int position) {
        if (cursorValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        }
        return 0;
    }

    /**
     * Stable ids are turned on whatever the argument is, so RecyclerView can match rows by
     * getItemId across notifyDataSetChanged.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    /**
     * The shared cursor is positioned before delegating, so bindCursor must read the row at once.
     * Any later move, including one by getItemId, repositions the cursor.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!cursorValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        bindCursor(holder,cursor);
    }

    /**
     * Closes the replaced cursor. When the same instance is passed in, changeCursor returns null,
     * so the cursor still in use is not closed.
     */
    public void swapCursor(Cursor cursor) {
        Cursor old = changeCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.  Unlike
     * {@link #swapCursor(Cursor)}, the returned old Cursor is <em>not</em>
     * closed.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     * If the given new Cursor is the same instance is the previously set
     * Cursor, null is also returned.
     */
    public Cursor changeCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }

        Cursor oldCursor = cursor;
        // Detaches from the old cursor first, so its later changes no longer reach this adapter.
        if (oldCursor != null && observer.get() != null && observerRegistered) {
            oldCursor.unregisterDataSetObserver(observer.get());
            observerRegistered = false;
        }

        cursor = newCursor;
        if (cursor != null) {
            if (observer.get() != null && !observerRegistered) {
                cursor.registerDataSetObserver(observer.get());
                observerRegistered = true;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException when the new cursor has no _id
            // column.
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            cursorValid = true;
            notifyDataSetChanged();
        } else {
            idColumn = -1;
            cursorValid = false;
            notifyDataSetChanged();
            //There is no notifyDataSetInvalidated() method in RecyclerView.Adapter
        }

        return oldCursor;
    }

    /**
     * <p>Binds the Cursor to the ViewHolder for this position.<p>
     *
     * @param holder The ViewHolder that hold the views for this Cursor item.
     * @param cursor The cursor from which to get the data. The Cursor is already moved to the correct
     * position.
     */
    public abstract void bindCursor(VH holder, Cursor cursor);
}
