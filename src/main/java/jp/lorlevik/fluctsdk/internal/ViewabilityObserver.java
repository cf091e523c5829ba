/*
 * Watches whether a view shows enough of its area on screen and reports each change between
 * in-view and out-of-view. A pre-draw listener on the root view's tree starts a poll once the view
 * has a window; the poll then runs every 100 ms on the handler, measuring the visible share and
 * switching state with separate enter and leave thresholds. Detaching the view or an invisible
 * window stops the poll, and the next pre-draw starts it again; clear ends it for good and removes
 * both listeners.
 */
package jp.lorlevik.fluctsdk.internal;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikUtils;

public class ViewabilityObserver {
    public static final String TAG = "c0";
    /**
     * Held weakly so the observer does not keep the view reachable; the poll clears the observer
     * once the view is gone.
     */
    public final WeakReference<View> viewRef;
    public final ViewabilityThreshold threshold;
    public final VisibilityChecker visibilityChecker;
    public final ViewabilityTask task;
    public final Handler handler;
    /**
     * Starts OUTVIEW, so the first callback can only report INVIEW.
     */
    public ViewabilityState state = ViewabilityState.OUTVIEW;
    public ObserverState observerState;
    public final ViewabilityListener listener;
    public WeakReference<ViewTreeObserver> treeObserverRef;
    public ViewTreeObserver.OnPreDrawListener preDrawListener;
    public View.OnAttachStateChangeListener attachListener;

    public ViewabilityObserver(View view, ViewabilityThreshold threshold, ViewabilityListener listener) {
        this(
                view,
                threshold,
                new VisibilityChecker(),
                new Handler(),
                listener
        );
    }

    @VisibleForTesting
    public ViewabilityObserver(View view, ViewabilityThreshold threshold, VisibilityChecker visibilityChecker, Handler handler, ViewabilityListener listener) {
        this.listener = listener;
        this.viewRef = new WeakReference<>(view);
        this.threshold = threshold;
        this.visibilityChecker = visibilityChecker;
        this.task = new ViewabilityTask();
        this.handler = handler;
        this.treeObserverRef = new WeakReference<>(null);
        this.observerState = ObserverState.STOP;

        // A null view leaves the observer in STOP with nothing registered, so it never polls.
        if (view != null) {
            observe(view.getContext(), view);
        }
    }

    @VisibleForTesting
    public void observe(Context context, View targetView) {
        // A stored tree observer means the listeners are already registered, so a second call adds
        // none.
        if (treeObserverRef.get() != null) {
            return;
        }

        // Without a root view nothing is registered and treeObserverRef stays empty, so a later
        // call may try again.
        final View rootView = RootViewFinder.findRootView(context, targetView);
        if (rootView == null) {
            return;
        }

        ViewTreeObserver preDrawObserver = rootView.getViewTreeObserver();
        treeObserverRef = new WeakReference<>(preDrawObserver);

        preDrawObserver.addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Only a draw in STOP starts polling; STARTED means a poll is already scheduled
                // and CLEARED is final. While the view has no window token the draw passes without
                // starting, and true is returned in every case so drawing is never cancelled.
                if (observerState != ObserverState.CLEARED && observerState != ObserverState.STARTED) {
                    if (targetView.getWindowToken() == null) {
                        return true;
                    }

                    LorlevikInternalLog.d(TAG, "Start ViewabilityObserver: instance %d", ViewabilityObserver.this.hashCode());
                    observerState = ObserverState.STARTED;

                    handler.postDelayed(task, 100);
                }

                return true;
            }
        });

        targetView.addOnAttachStateChangeListener(attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LorlevikInternalLog.d(TAG, "Detached from window. Stop ViewabilityObserver: instance %d", ViewabilityObserver.this.hashCode());
                // Marks STOP and drops the pending task, so a reattach starts a single new poll.
                observerState = ObserverState.STOP;
                handler.removeCallbacks(task);
            }
        });
    }

    public ViewabilityState viewState() {
        return state;
    }

    public void clear() {
        LorlevikInternalLog.d(TAG, "Clear ViewabilityObserver: instance %d", this.hashCode());
        observerState = ObserverState.CLEARED;
        // Removes both listeners, so neither the tree nor the view keeps this observer.
        final ViewTreeObserver treeObserver = treeObserverRef.get();
        if (treeObserver != null && treeObserver.isAlive()) {
            treeObserver.removeOnPreDrawListener(preDrawListener);
        }
        final View view = viewRef.get();
        if (view != null) {
            view.removeOnAttachStateChangeListener(attachListener);
        }
        treeObserverRef.clear();
        handler.removeCallbacks(task);
    }

    @VisibleForTesting
    public enum ObserverState {
        STOP, STARTED, CLEARED
    }

    /**
     * enum represents whether ad is considered to be visible enough
     */
    public enum ViewabilityState {
        INVIEW, OUTVIEW
    }

    public interface ViewabilityListener {
        void onViewStateChanged(ViewabilityState state);
    }

    public static class ViewabilityThreshold {
        public final float inViewArea;
        public final float outViewArea;

        public ViewabilityThreshold(float inViewArea, float outViewArea) {
            this.inViewArea = inViewArea;
            this.outViewArea = outViewArea;
        }
    }

    public static class VisibilityChecker {
        public Rect visibleRect;

        public VisibilityChecker() {
            this.visibleRect = new Rect();
        }

        /**
         * Fails for a missing, non-VISIBLE, detached or zero-sized view. The areas are longs so
         * large widths times heights cannot overflow int. Example: a 200 by 100 view with a 200 by
         * 60 visible rect gives 12000 against 0.5 times 20000 = 10000, so a ratio of 0.5 passes.
         */
        public boolean isVisibleEnough(View v, float requiredRatio) {
            if (v == null || v.getVisibility() != View.VISIBLE || LorlevikUtils.isDetached(v)) {
                return false;
            }

            boolean shown = v.getGlobalVisibleRect(visibleRect);
            if (!shown) {
                return false;
            }

            long visibleArea = (long) visibleRect.width() * (long) visibleRect.height();
            long viewArea = (long) v.getWidth() * (long) v.getHeight();

            if (viewArea <= 0) {
                return false;
            }

            return visibleArea >= requiredRatio * viewArea;
        }
    }

    public class ViewabilityTask implements Runnable {
        @Override
        public void run() {
            LorlevikInternalLog.v(TAG, "ViewabilityObserver running: instance %d", ViewabilityObserver.this.hashCode());
            // A task still queued when the state left STARTED ends here without rescheduling.
            if (observerState == ObserverState.STOP || observerState == ObserverState.CLEARED) {
                return;
            }

            final View targetView = viewRef.get();
            if (targetView == null) {
                // Once the view has been collected, clear removes the listeners and any queued
                // task.
                clear();
                return;
            }

            if (targetView.getWindowVisibility() != View.VISIBLE) {
                LorlevikInternalLog.d(TAG, "window became invisible. Stop ViewabilityObserver: instance %d", ViewabilityObserver.this.hashCode());
                // Stopping without removing the listeners lets the next pre-draw restart the poll
                // when the window is shown again.
                observerState = ObserverState.STOP;
                return;
            }

            checkVisibility(targetView);
            // The task reposts itself every 100 ms until one of the checks above stops it.
            handler.postDelayed(this, 100);
        }

        @VisibleForTesting
        public void checkVisibility(View targetView) {
            // The leave threshold is the complement of outViewArea. With inViewArea 0.5 and
            // outViewArea 0.7 the view goes INVIEW at 50% visible and returns to OUTVIEW only
            // below 30%, so small scrolls near one border do not flip the state back and forth.
            float inViewThreshold = threshold.inViewArea;
            float outViewThreshold = 1 - threshold.outViewArea;

            // The listener is called only on a transition, never for a repeated state.
            if (state == ViewabilityState.OUTVIEW && visibilityChecker.isVisibleEnough(targetView, inViewThreshold)) {
                state = ViewabilityState.INVIEW;
                listener.onViewStateChanged(state);
            } else if (state == ViewabilityState.INVIEW && !visibilityChecker.isVisibleEnough(targetView, outViewThreshold)) {
                state = ViewabilityState.OUTVIEW;
                listener.onViewStateChanged(state);
            }
        }
    }
}
