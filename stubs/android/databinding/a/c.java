// Stand-in for the data-binding adapters' ViewBindingAdapter (setBackground) under its obfuscated name.
package android.databinding.a;

import android.graphics.drawable.Drawable;
import android.view.View;

public class c {

    public static void a(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
