/*
 * Adds D-pad and confirm-key handling to a RecyclerView adapter that keeps its own data.
 * Subclasses supply the item count and the binding, and read getSelectedPosition to draw the
 * highlighted row. onAttachedToRecyclerView installs a key listener: confirm presses click or
 * long-click the selected row, and arrow keys call moveSelection. moveSelection steps by one or by
 * the grid column count, depending on navDisabled and AppUtils.getViewMode(). A long press sets a
 * flag inside the listener that suppresses the click on the matching key-up.
 */
package com.allenia.gamesome.v2.gui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.KeyUtils;

public abstract class KeyNavAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Highlighted adapter position, starting at 0. Only moveSelection checks it against the item
     * count.
     */
    private int selectedPosition = 0;
    /**
     * True forces list-style navigation: up and down move one row, and left and right are ignored.
     */
    private boolean navDisabled = false;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        final RecyclerView recyclerView2 = recyclerView;
        final Context context = recyclerView.getContext();

        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            // Set by a long-press key-down and cleared by the next confirm key-up, so one press
            // yields either a long click or a click, never both. It belongs to this listener
            // instance and lasts across events.
            private boolean longPressHandled = false;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                final RecyclerView.LayoutManager layoutManager = recyclerView2.getLayoutManager();

                // Example: a tapped confirm key has its key-down consumed, and its key-up clicks
                // the row. A held confirm key has its first key-down consumed; a later key-down
                // with FLAG_LONG_PRESS long-clicks and sets longPressHandled; the key-up then
                // skips the click and clears the flag.
                if (event.getAction() == KeyEvent.ACTION_DOWN) { //Key pressed
                    if (KeyUtils.isConfirmKey(event)) {                //Check if it was enter
                        if ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
                            RecyclerView.ViewHolder holder = recyclerView2.findViewHolderForAdapterPosition(selectedPosition);
                            if (holder != null) {
                                holder.itemView.performLongClick();
                            }
                            longPressHandled = true;
                            return true;
                        }
                        // Consumes the press and defers the plain click to key-up.
                        event.startTracking();
                        return true;
                    } else if ((!navDisabled && !AppUtils.getViewMode().equals("LIST"))) { //Check if this is grid view
                        //Intercept left, right, up, and down arrows on the recycler view
                        if (AppUtils.getViewMode().equals("GRID")) {
                            // Grid mode with navigation enabled: horizontal keys step by 1 and
                            // vertical keys by the column count. Any other key falls through
                            // unconsumed.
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
                        // Navigation disabled or LIST mode: up and down move by one row.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            return moveSelection(layoutManager, 1, context, recyclerView2);
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            return moveSelection(layoutManager, -1, context, recyclerView2);
                        }
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) { //Key released
                    if (KeyUtils.isConfirmKey(event)) {
                        // Key-up clicks the selected item unless a long press already fired for
                        // this press.
                        if (!longPressHandled && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != KeyEvent.FLAG_LONG_PRESS) {
                            RecyclerView.ViewHolder holder = recyclerView2.findViewHolderForAdapterPosition(selectedPosition);
                            if (holder != null) {
                                holder.itemView.performClick();
                            }
                            return true;
                        }
                        // Reached only when the click was skipped, so the next press starts with
                        // the flag cleared.
                        longPressHandled = false;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Returns true only if the highlight moved. On success it rebinds the old and new rows and
     * smooth-scrolls to the new one.
     */
    private boolean moveSelection(RecyclerView.LayoutManager layoutManager, int direction, Context context, RecyclerView recyclerView) {
        boolean result = false;
        if (getItemCount() == 0) return false;

        int nextPosition = selectedPosition + direction;

        // List or nav-disabled rule: a target outside 0..count-1 leaves the selection unchanged
        // and the key unconsumed.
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

    /**
     * Stores the value without a bounds check or a rebind, so callers notify the old and new rows
     * themselves, as the click handlers do.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setNavDisabled(boolean navDisabled) {
        this.navDisabled = navDisabled;
    }
}
