// Stand-in for the data-binding runtime's ViewDataBinding under the obfuscated names that 23 bindings
// use: a(...) maps the views, a(View) sets the root tag, e() requests a rebind, a(int, Observable)
// registers an observed field; b(), c() and a(int, Object, int) are what the bindings override.
package android.databinding;

import android.util.SparseIntArray;
import android.view.View;

public abstract class l extends ViewDataBinding {

    public static class b extends IncludedLayouts {
    }

    protected l(d bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    protected static Object[] a(d bindingComponent, View root, int numBindings, b includes,
                                SparseIntArray viewsWithIds) {
        return mapBindings(bindingComponent, root, numBindings, includes, viewsWithIds);
    }

    protected void a(View view) {
        setRootTag(view);
    }

    protected void e() {
        requestRebind();
    }

    protected boolean a(int localFieldId, Observable observable) {
        return updateRegistration(localFieldId, observable);
    }

    protected abstract void b();

    public abstract boolean c();

    protected abstract boolean a(int localFieldId, Object object, int fieldId);

    @Override
    protected final void executeBindings() {
        b();
    }

    @Override
    public final boolean hasPendingBindings() {
        return c();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return a(localFieldId, object, fieldId);
    }
}
