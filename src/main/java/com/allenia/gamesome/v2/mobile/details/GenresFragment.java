/*
 * Lists genres with their counts from the ROM content provider in a recycler laid out as a list or
 * a grid, depending on the stored view mode. The host activity must implement both the value and
 * title callbacks. It is told the screen is "GENRES" and is asked to rebuild the fragment when the
 * view mode is toggled. The adapter outlives view recreation and gets its cursor through loader 2.
 * Its selected position is kept in the saved-state bundle, restored in both onCreateView and
 * onActivityCreated, then scrolled into view after layout.
 */
package com.allenia.gamesome.v2.mobile.details;

import android.content.Context;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.PlatformFragmentLayoutBinding;
import com.allenia.gamesome.v2.core.activities.BaseMainActivity;
import com.allenia.gamesome.v2.core.domain.UiHelper;
import com.allenia.gamesome.v2.core.domain.contentproviders.RomsContentProvider;
import com.allenia.gamesome.v2.core.utils.AppUtils;
import com.allenia.gamesome.v2.core.utils.Callbacks;
import com.allenia.gamesome.v2.core.utils.ListenerFactory;
import com.allenia.gamesome.v2.core.utils.ProjectionColumns;
import com.allenia.gamesome.v2.gui.dialogs.NewGenreDialog;
import com.allenia.gamesome.v2.gui.decoration.DividerItemDecoration;
import com.allenia.gamesome.v2.mobile.adapter.GenreAdapter;

public class GenresFragment extends Fragment implements LoaderManager.LoaderCallbacks
{
	PlatformFragmentLayoutBinding binding;
	private GenreAdapter adapter;
	private Callbacks.TitleListener navigationListener;
	RecyclerView.LayoutManager layoutManager;
	Callbacks.ValueListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both casts use the same host, so a host missing either interface fails here with one
		// combined message rather than at a later call.
		try{
			listener= (Callbacks.ValueListener) context;
			navigationListener= (Callbacks.TitleListener) context;
		}catch(ClassCastException cce){
			throw new ClassCastException(context.toString()+" must implement Several Listeners!");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		listener.onValueChanged("GENRES");
		binding= DataBindingUtil.inflate(inflater, R.layout.platform_fragment_layout, container, false);
		setupLayoutManager();
        binding.recyclerView.setLayoutManager(layoutManager);
        // The adapter field survives onDestroyView, so a recreated view reuses it. onDestroyView
        // clears only its listener and cursor, which is why the listener is set again on every
        // call.
        if(adapter==null){
            adapter=new GenreAdapter(getActivity(),null);
        }
		adapter.setListener(ListenerFactory.createGenreListener((BaseMainActivity)getActivity()));
        if(savedInstanceState!=null){
            // Rebinding the old row, changing the selection, then rebinding the new row moves the
            // highlight. The key must match the one written in onSaveInstanceState, and 0 is used
            // when it is absent.
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("com.allenia.gamesome.v2.mobile.adapters.GenresAdapter.mSelectedItem",0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());
        }
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.requestFocus();
        return binding.getRoot();
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		if(adapter!=null){
			Log.e("Clear","Destroying genresadapter");
			adapter.setListener(null);
			adapter.swapCursor(null);
		}
	}
    @Override
    public void onResume() {
        super.onResume();
        // The action bar may have been hidden while another screen was shown, so it is shown again
        // before the title is set.
        if(!((AppCompatActivity)getActivity()).getSupportActionBar().isShowing()) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        }
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.navigation_menu_genres);
        // Scrolls the selected genre to the top once layout has run. While the selection is past
        // the item count, as can happen before the cursor arrives, the listener stays registered
        // and retries on each later layout. Otherwise it removes itself, using the older removal
        // method below API 16.
        binding.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if(adapter!=null) {
                    // The cast follows the view mode as read now, which matches the manager built
                    // in setupLayoutManager as long as the mode has not changed since the view was
                    // created.
                    if (AppUtils.getViewMode().equals("GRID")) {
                        ((GridLayoutManager) binding.recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                    } else {
                        ((LinearLayoutManager) binding.recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                    }
                }
                    if( adapter!=null && adapter.getSelectedPosition() > adapter.getItemCount()) {
                        // Do nothing
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            binding.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            binding.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }

            }
        });
    }

    private void setupLayoutManager()
	{
		// Any mode other than "LIST", including an unset one, gives a vertical grid with the
		// column count from AppUtils. Only the list layout gets the divider decoration.
		if("LIST".equals(AppUtils.getViewMode())) {
			layoutManager = new LinearLayoutManager(getActivity());
			binding.recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
			((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.VERTICAL);


		}else{
            int recyclerViewColumnCount = AppUtils.getColumnCount((AppCompatActivity)getActivity());
			layoutManager = new GridLayoutManager(getActivity(), recyclerViewColumnCount);
			((GridLayoutManager)layoutManager).setOrientation(GridLayoutManager.VERTICAL);

		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.genres_fragment_menu, menu);
		MenuItem changeViewMode = menu.findItem(R.id.item_view_mode);
		updateViewModeIcon(changeViewMode);
		MenuItem addItem= menu.findItem(R.id.item_add_new_genre);
		// The add icon is tinted white so that it shows on the action bar.
		Drawable mDrawableAdd = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.ic_add_circle_outline_black_24dp));
		DrawableCompat.setTint(mDrawableAdd, ContextCompat.getColor(getContext(),R.color.white));
		DrawableCompat.unwrap(mDrawableAdd);
		addItem.setIcon(mDrawableAdd);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean wasChildItemSelected=false;
		switch(item.getItemId())
		{
		case R.id.item_add_new_genre:
			new NewGenreDialog().show(getActivity().getSupportFragmentManager(),"NEW_GENRE");
			wasChildItemSelected=true;
			break;
        case R.id.item_view_mode:
            // Flipping the stored mode does not re-layout this view. Instead the host rebuilds the
            // fragment under its tag, so setupLayoutManager runs again with the new mode.
            if ("LIST".equals(AppUtils.getViewMode())) {
                UiHelper.putPreference("VIEW_MODE", "GRID");
            }else{
                UiHelper.putPreference("VIEW_MODE", "LIST");
            }
            updateViewModeIcon(item);
            navigationListener.reloadFragment(getTag());
            wasChildItemSelected=true;
            break;

		default:
			wasChildItemSelected=super.onOptionsItemSelected(item);
			break;
		}
		return wasChildItemSelected;
	}
    private void updateViewModeIcon(MenuItem item) {

        // The icon shows the mode a tap switches to: the grid icon while in list mode and the list
        // icon otherwise.
        Drawable viewModeDrawable = "LIST".equals(AppUtils.getViewMode())? ContextCompat.getDrawable(getActivity(), R.drawable.ic_view_module_black_24dp): ContextCompat.getDrawable(getActivity(), R.drawable.ic_view_list_black_24dp);
        viewModeDrawable= DrawableCompat.wrap(viewModeDrawable);
        DrawableCompat.setTint(viewModeDrawable, ContextCompat.getColor(getContext(),R.color.white));
        DrawableCompat.unwrap(viewModeDrawable);
        item.setIcon(viewModeDrawable);

    }
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(adapter!=null) {
			outState.putInt("com.allenia.gamesome.v2.mobile.adapters.GenresAdapter.mSelectedItem", adapter.getSelectedPosition());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// restartLoader is used rather than initLoader, so each new activity or view reruns the
		// genre count query instead of reusing an old result.
		getActivity().getSupportLoaderManager().restartLoader(2,null,this);
        if(savedInstanceState!=null && adapter!=null){
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            adapter.setSelectedPosition(savedInstanceState.getInt("com.allenia.gamesome.v2.mobile.adapters.GenresAdapter.mSelectedItem",0));
            adapter.notifyItemChanged(adapter.getSelectedPosition());
            if(binding.recyclerView!=null) {
                // The scroll is posted so that it runs after the current layout pass. The cast to
                // LinearLayoutManager also holds in grid mode, because GridLayoutManager extends
                // it.
                binding.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
                            Log.e("Scroll", "Scrolling to ");
                        }
                    }
                });
            }
        }
	}
    public void reloadGenres()
    {
        // The adapter is only created in onCreateView, so this does nothing before the view has
        // existed.
        if(adapter!=null){
            getActivity().getSupportLoaderManager().restartLoader(2,null,this);
        }
    }
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader;

		switch (id){
			case 2:
				// Uses the recycler's context, so binding must already exist. Results come sorted
				// by genre name in ascending order, and an unknown id yields a null loader.
				loader=new CursorLoader(binding.recyclerView.getContext(),
						RomsContentProvider.genreCountUri,
						ProjectionColumns.genreColumns,
						null,
						null,
						"genre ASC");
				break;
			default:
				loader=null;

		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		deliverCursor(loader, (Cursor)data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		switch (loader.getId()) {
			case 2:
				// Dropping the cursor stops the adapter from reading a cursor the loader is about
				// to release.
				adapter.swapCursor(null);
				break;
		}
	}

	public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {

		switch (loader.getId()) {
			case 2:
				// Results from other loader ids are ignored.
				adapter.swapCursor(cursor);
				break;
		}

	}
}
