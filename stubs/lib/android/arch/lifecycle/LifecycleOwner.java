// Empty stand-in for android.arch.lifecycle.LifecycleOwner (not served); support FragmentActivity, loaded via Glide 3.7, implements it.
package android.arch.lifecycle;

public interface LifecycleOwner {
}
