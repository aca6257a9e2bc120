/*
 * Draws a drawable divider between the items of a RecyclerView laid out by a LinearLayoutManager.
 * The constructor reads android:listDivider through the given attributes. getItemOffsets reserves
 * the divider's intrinsic size ahead of every item except adapter position 0, on the top edge for
 * vertical lists and the left edge for horizontal ones. onDrawOver then paints the divider over
 * the children at each child's leading edge, and can also paint one after the last visible child.
 * Both callbacks go through getOrientation2, so any other layout manager makes them throw.
 */
package com.allenia.gamesome.v2.gui.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Stays null when the theme supplies no listDivider; both callbacks then reserve and draw
     * nothing.
     */
    private Drawable divider;

    /**
     * Both switches start false, so by default onDrawOver skips the first visible child and draws
     * nothing after the last.
     */
    private boolean showFirstDivider = false;
    private boolean showLastDivider = false;

    public DividerItemDecoration(Context context, AttributeSet attrs) {
        final TypedArray a = context
                .obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (divider == null) {
            return;
        }

        // getChildPosition gives the adapter position, so "< 1" skips item 0 and also a view with
        // no position (-1).
        if (parent.getChildPosition(view) < 1) {
            return;
        }

        final int orientation = getOrientation2(parent);
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        final int left;
        final int right;
        final int top;
        final int bottom;
        final int size;

        final int orientation = getOrientation2(parent);
        final int childCount = parent.getChildCount();

        // For vertical lists the divider spans the parent's width inside its horizontal padding,
        // and its vertical bounds are set per child below. Horizontal lists mirror this.
        if (orientation == LinearLayoutManager.VERTICAL) {
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            top = 0;
            bottom = 0;
        } else {
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            left = 0;
            right = 0;
        }

        final int start;
        if (!showFirstDivider) {
            start = 1;
        } else {
            start = 0;
        }

        // The loop walks visible child indexes, not adapter positions. Example, vertical with size
        // 2: a child with top 100 and topMargin 4 gets bounds from 96 to 98 across left..right.
        for (int i = start; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int theLeft;
            int theRight;
            int theTop;
            int theBottom;
            if (orientation == LinearLayoutManager.VERTICAL) {
                theTop = child.getTop() - params.topMargin;
                theBottom = theTop + size;
                theLeft = left;
                theRight = right;
            } else {
                theLeft = child.getLeft() - params.leftMargin;
                theRight = theLeft + size;
                theTop = top;
                theBottom = bottom;
            }

            divider.setBounds(theLeft, theTop, theRight, theBottom);
            divider.draw(c);
        }

        // The extra divider starts just past the last visible child's bottom (or right) edge plus
        // its margin. It is only drawn when at least one child exists.
        if (showLastDivider && childCount > 0) {
            int theLeft = 0;
            int theRight = 0;
            int theTop = 0;
            int theBottom = 0;

            final View child = parent.getChildAt(childCount - 1);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                theTop = child.getBottom() + params.bottomMargin;
                theBottom = theTop + size;
                theLeft = left;
                theRight = right;
            } else {
                theLeft = child.getRight() + params.rightMargin;
                theRight = theLeft + size;
                theTop = top;
                theBottom = bottom;
            }

            divider.setBounds(theLeft, theTop, theRight, theBottom);
            divider.draw(c);
        }
    }

    /**
     * Throws IllegalStateException for any layout manager that is not a LinearLayoutManager or
     * subclass, and for a missing one.
     */
    private int getOrientation2(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException(
                    "DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
