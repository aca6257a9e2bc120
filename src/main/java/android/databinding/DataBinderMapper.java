// The map from a layout to its binding class, which the data-binding compiler generates for an app;
// written here from the bindings' bind() methods and their "layout/<name>_0" root tags.
package android.databinding;

import android.view.View;

import com.allenia.gamesome.R;
import com.allenia.gamesome.databinding.*;

/**
 * Package-private and stateless; every call builds a fresh binding for a view that the caller has
 * already inflated from the layout whose id it passes.
 */
class DataBinderMapper {

    /**
     * Returns the binding that matches layoutId, or null when the id is not listed. Every bind
     * call here passes null as its second argument.
     */
    static ViewDataBinding getDataBinder(View view, int layoutId) {
        // The switch keys on resource ids, so a layout that is added to the app but not listed
        // here gets null. Binding class names do not always follow layout names: for example,
        // item_emulator_layout gives EmulatorItemBinding and game_layout_new gives
        // GameLayoutBinding.
        switch (layoutId) {
            case R.layout.checkbox_genre_layout:
                return CheckboxGenreLayoutBinding.bind(view, null);
            case R.layout.checkbox_platform_visibility_layout:
                return CheckboxPlatformVisibilityLayoutBinding.bind(view, null);
            case R.layout.data_path_chooser_layout:
                return DataPathChooserLayoutBinding.bind(view, null);
            case R.layout.item_emulator_layout:
                return EmulatorItemBinding.bind(view, null);
            case R.layout.item_file_layout:
                return FileItemBinding.bind(view, null);
            case R.layout.game_details_layout:
                return GameDetailsLayoutBinding.bind(view, null);
            case R.layout.game_details_menu_item:
                return GameDetailsMenuItemBinding.bind(view, null);
            case R.layout.game_info_edit_layout:
                return GameInfoEditLayoutBinding.bind(view, null);
            case R.layout.game_layout_new:
                return GameLayoutBinding.bind(view, null);
            case R.layout.list_game_layout:
                return GameListItemBinding.bind(view, null);
            case R.layout.list_genre_layout:
                return GenreListItemBinding.bind(view, null);
            case R.layout.grid_game_layout:
                return GridGameLayoutBinding.bind(view, null);
            case R.layout.grid_genre_layout:
                return GridGenreLayoutBinding.bind(view, null);
            case R.layout.grid_platform_layout:
                return GridPlatformLayoutBinding.bind(view, null);
            case R.layout.main_layout:
                return MainBinding.bind(view, null);
            case R.layout.main_layout_pro:
                return MainProBinding.bind(view, null);
            case R.layout.metadata_search_layout:
                return MetadataSearchBinding.bind(view, null);
            case R.layout.new_genre_layout:
                return NewGenreLayoutBinding.bind(view, null);
            case R.layout.new_horz_game_layout:
                return NewHorzGameLayoutBinding.bind(view, null);
            case R.layout.list_padding_layout:
                return PaddingBinding.bind(view, null);
            case R.layout.paths_list_layout:
                return PathsListLayoutBinding.bind(view, null);
            case R.layout.picker_fragment_layout:
                return PickerFragmentLayoutBinding.bind(view, null);
            case R.layout.platform_fragment_layout:
                return PlatformFragmentLayoutBinding.bind(view, null);
            case R.layout.list_platform_layout:
                return PlatformListItemBinding.bind(view, null);
            case R.layout.preference_list_fragment:
                return PreferenceListFragmentBinding.bind(view, null);
            case R.layout.radio_item_layout:
                return RadioItemLayoutBinding.bind(view, null);
            case R.layout.radio_with_details_item_layout:
                return RadioWithDetailsItemLayoutBinding.bind(view, null);
            case R.layout.recyclerview_layout:
                return RecyclerviewLayoutBinding.bind(view, null);
            case R.layout.rename_game_layout:
                return RenameGameLayoutBinding.bind(view, null);
            case R.layout.roms_fragment_layout:
                return RomsFragmentLayoutBinding.bind(view, null);
            case R.layout.scraperselector_fragment_layout:
                return ScraperselectorFragmentLayoutBinding.bind(view, null);
            case R.layout.list_searchresult_layout:
                return SearchResultBinding.bind(view, null);
            case R.layout.splash_layout:
                return SplashLayoutBinding.bind(view, null);
            case R.layout.game_info_layout:
                // game_info_layout has more than one variant under one id, and the root view's tag
                // picks the binding. A tag of "layout/game_info_layout_0" gives the primary
                // binding. Any other tag, including a null one (equals is false), gives the
                // secondary binding. Both constructors take null first and the root view second.
                return "layout/game_info_layout_0".equals(view.getTag())
                        ? new GameDetailsContentPrimaryBinding(null, view)
                        : new GameDetailsContentSecondaryBinding(null, view);
        }
        // Reached for any id not matched above, including 0, so callers must handle a null
        // binding.
        return null;
    }
}
