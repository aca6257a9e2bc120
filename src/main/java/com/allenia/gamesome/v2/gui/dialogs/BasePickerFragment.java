/*
 * Empty shared parent of the directory and image pickers; adds no behavior.
 */
package com.allenia.gamesome.v2.gui.dialogs;

import android.support.v7.app.AppCompatDialogFragment;

public class BasePickerFragment extends AppCompatDialogFragment{
}
