// Stand-in for the data-binding runtime's DataBindingComponent under the obfuscated name the bindings use.
package android.databinding;

public interface d extends DataBindingComponent {
}
