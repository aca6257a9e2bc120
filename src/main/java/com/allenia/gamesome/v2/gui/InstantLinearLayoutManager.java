/*
 * Linear layout manager whose smooth-scroll requests jump straight to the target row instead of
 * animating; the constructors only pass their arguments to the superclass.
 */
package com.allenia.gamesome.v2.gui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class InstantLinearLayoutManager extends LinearLayoutManager
{

	public InstantLinearLayoutManager(Context context) {
		super(context);
	}

	public InstantLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public InstantLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * RecyclerView.smoothScrollToPosition calls land at once through scrollToPosition, and the
	 * state argument is ignored.
	 */
	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		super.scrollToPosition(position);
	}
}
