// Stand-in for the data-binding runtime's DataBindingComponent (not served here); no binding uses one.
package android.databinding;

public interface DataBindingComponent {
}
