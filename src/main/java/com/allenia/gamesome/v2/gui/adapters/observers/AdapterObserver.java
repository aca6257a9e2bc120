/*
 * Bridges a data set's change and invalidation signals to a CursorRecyclerAdapter: each callback
 * first records whether the cursor is usable, then asks the adapter to redraw every row.
 */
package com.allenia.gamesome.v2.gui.adapters.observers;

import android.database.DataSetObserver;

import com.allenia.gamesome.v2.gui.adapter.CursorRecyclerAdapter;

public class AdapterObserver extends DataSetObserver {

	CursorRecyclerAdapter target;
	
	public AdapterObserver(CursorRecyclerAdapter adapter) {
		super();
		
		target = adapter;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		
		target.setCursorValid(true);
		target.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated() {
		super.onInvalidated();
		
		target.setCursorValid(false);
		target.notifyDataSetChanged();
	}	
}
