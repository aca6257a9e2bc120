/*
 * Feeds a view pager from a map keyed by scraper code. Keys are copied and sorted once, in the
 * constructor, so page positions stay fixed and later key changes in the map are not seen. Each
 * page's fragment gets its key and that key's inner map, and each tab title is looked up in
 * ServiceRegistry by the same key.
 */
package com.allenia.gamesome.v2.gui.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.allenia.gamesome.v2.core.domain.ServiceRegistry;
import com.allenia.gamesome.v2.gui.fragments.ScraperSelectorPageFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * One page per scraper, in the order of the sorted scraper codes, each listing the platforms that
 * scraper knows; the tab shows the scraper's name.
 */
public class GamePagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference, not copied: getItem reads the caller's map at the moment a page is
     * created.
     */
    private final HashMap<String, HashMap<String, HashMap<String, String>>> data;
    /**
     * A position is an index into this sorted list; for example, codes {"b", "a"} give page 0 to
     * "a" and page 1 to "b".
     */
    private final ArrayList<String> keys = new ArrayList<>();
    private final Context context;

    public GamePagerAdapter(FragmentManager fm, Context context, HashMap<String, HashMap<String, HashMap<String, String>>> data) {
        super(fm);
        this.context = context;
        this.data = data;
        // A null map leaves the key list empty, so getCount returns 0.
        if (data != null) {
            keys.addAll(data.keySet());
            Collections.sort(keys);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
        // the inner map is read at that time.
        return ScraperSelectorPageFragment.newInstance(keys.get(position), data.get(keys.get(position)));
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The tab name is fetched from the registry on every call, not taken from the map.
        return ServiceRegistry.getInstance(context).getService(keys.get(position)).getName();
    }
}
