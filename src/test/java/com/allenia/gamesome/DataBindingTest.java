/*
 * Checks that a row of the main screen's platform grid is driven by data binding. The binding
 * object is kept in the row view's tag, so the test can swap in a new view model and see the
 * subtitle rewritten, then change the model's platform name, notify a property change and see it
 * rewritten again. Each step runs AppRun.idle so pending main-looper work is done before the text
 * is read.
 */
package com.allenia.gamesome;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.allenia.gamesome.databinding.GridPlatformLayoutBinding;
import com.allenia.gamesome.v2.core.mvvm.model.Platform;
import com.allenia.gamesome.v2.core.mvvm.viewmodel.PlatformViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    /** The platforms grid of the main screen shows its view models through the bindings, and follows their changes. */
    @Test
    public void aRowShowsItsModelAndFollowsItsChanges() {
        Activity main = AppRun.startApp();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        // On a fresh start with no profiles installed, the first child of the grid is the Android
        // platform row.
        GridPlatformLayoutBinding row = (GridPlatformLayoutBinding) list.getChildAt(0).getTag();
        assertEquals("Android", row.subtitle.getText().toString());

        Platform platform = Platform.androidPlatform();
        platform.name = "Handhelds";
        PlatformViewModel model = new PlatformViewModel(main, platform);
        row.setViewModel(model);
        AppRun.idle();
        assertEquals("Handhelds", row.subtitle.getText().toString());

        platform.name = "Consoles";
        model.notifyPropertyChanged(0);
        AppRun.idle();
        assertEquals("Consoles", row.subtitle.getText().toString());
    }
}
