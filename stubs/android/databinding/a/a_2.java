// Stand-in for the data-binding adapters' Converters (colour to drawable) under its obfuscated name.
package android.databinding.a;

import android.graphics.drawable.ColorDrawable;

public class a_2 {

    public static ColorDrawable a(int color) {
        return new ColorDrawable(color);
    }
}
