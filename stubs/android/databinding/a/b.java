// Stand-in for the data-binding adapters' TextViewBindingAdapter under its obfuscated name.
package android.databinding.a;

import android.databinding.adapters.TextViewBindingAdapter;
import android.widget.TextView;

public class b {

    public static void a(TextView view, CharSequence text) {
        TextViewBindingAdapter.setText(view, text);
    }
}
