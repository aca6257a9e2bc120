package com.allenia.gamesome.v2.gui.fullscreen;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * Helper class for implementing fullscreen mode. Picks an implementation matching the
 * API level of the device.
 */
public final class MainView {

    private static final String TAG = MainView.class.getSimpleName();
    /**
     * Used as a convenience handler for {@link #cancelPendingHide()}.
     */
    private final Handler handler;
    private final FullscreenImpl impl;
    /**
     * Used to hide the system UI.
     */
    private final Runnable hideRunnable = new HideRunnable();

    /**
     * Same as the four-argument constructor, with no visibility listener.
     */
    public MainView(Activity activity, int mode, int flags) {
        this(activity, mode, flags, null);
    }

    /**
     * Constructor
     *
     * @param activity The parent activity of this {@link MainView}.
     * @param mode     The initial mode of the view.
     * @param flags    Additional flags.
     * @param listener A listener that is notified when the visibility of the system
     *                 UI changes.
     */
    public MainView(Activity activity, int mode, int flags,
                    VisibilityListener listener) {
        // cancelPendingHide removes hideRunnable from the main thread's message queue through this
        // handler.
        handler = new Handler(Looper.getMainLooper());
        // The checks go from the newest API level to the oldest. Each impl extends the next older
        // one, so the first match gives the richest behaviour; for example, API 18 gets
        // JellyBeanImpl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impl = new KitKatImpl(activity, mode, flags, listener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new JellyBeanImpl(activity, mode, flags, listener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            impl = new IceCreamSandwichImpl(activity, mode, flags, listener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            impl = new HoneycombImpl(activity, mode, flags, listener);
        } else {
            impl = new LegacyImpl(activity, mode, flags, listener);
        }
    }

    /**
     * Cancels any pending hide and applies the fullscreen settings.
     */
    public void apply() {
        // Cancelling first stops a queued hideRunnable from running apply a second time after this
        // call.
        cancelPendingHide();
        impl.apply();
    }

    /**
     * Cancel any pending calls to apply().
     */
    private void cancelPendingHide() {
        handler.removeCallbacks(hideRunnable);
    }

    public interface VisibilityListener {

        void onVisibilityChanged(boolean visible);
    }

    /**
     * An implementation of MainView for legacy devices.
     */
    static class LegacyImpl extends FullscreenImpl {

        LegacyImpl(Activity activity, int mode, int flags, VisibilityListener listener) {
            super(activity, mode, flags, listener);
            // Flag bit 1 lets the window lay out under the system bars. It is applied once, at
            // construction.
            if ((flags & 1) != 0) {
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }

        @Override
        void apply() {
            // Mode 0 or below leaves the window untouched. Any positive mode sets FLAG_FULLSCREEN
            // and reports the system UI as hidden.
            if (mode > 0) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setSystemUiVisible(false);
            }
        }
    }

    /**
     * A class for interfacing with features of the Window framework. Child classes
     * implement specific behavior depending on the API version of the device.
     */
    abstract static class FullscreenImpl {

        final Activity activity;
        final int mode;
        final int flags;
        final VisibilityListener listener;
        /**
         * Starts as visible. It changes only through setSystemUiVisible.
         */
        boolean systemUiVisible = true;

        FullscreenImpl(Activity activity, int mode, int flags,
                       VisibilityListener listener) {
            this.activity = activity;
            this.mode = mode;
            this.flags = flags;
            this.listener = listener;
        }

        /**
         * Use to change the visibility of the system UI.
         *
         * @param visible Whether or not the system UI should be visible.
         */
        void setSystemUiVisible(boolean visible) {
            systemUiVisible = visible;
            // The listener is optional, and it is notified on every call, even when the value did
            // not change.
            if (listener != null) {
                listener.onVisibilityChanged(systemUiVisible);
            }
        }

        /**
         * Call to apply fullscreen settings to an Activity.
         */
        abstract void apply();
    }

    /**
     * A Runnable class that hides the system UI.
     */
    private class HideRunnable implements Runnable {

        @Override
        public void run() {
            // Goes through MainView.apply, which also drops any other queued copy of this
            // runnable.
            apply();
        }
    }
}
