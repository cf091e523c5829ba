/*
 * Handles one keyed load step for ReportController. When ServiceLocator says the key should load,
 * it starts the load through access$6400 with a RetryCheck callback. Otherwise it stores a new
 * JSON object for the key and schedules the continuation on the ServiceLocator handler. In both
 * cases the chain continues through access$6900 with the remaining list, either scheduled here or
 * through RetryCheck and DeferredFinish.
 */
package com.ironsource.adqualitysdk.sdk.report;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.json.JSONObject;

final class LoadAndNotifyTask extends SafeRunnable {
    /**
     * The package-private final fields are read by RetryCheck and DeferredFinish to continue the
     * chain; key, name and items are used only in this class.
     */
    final ReportController controller;
    private String key;
    final Context context;
    private String name;
    private List items;
    final List remaining;
    final Runnable onComplete;

    LoadAndNotifyTask(ReportController controller,
                      String key,
                      Context context,
                      String name,
                      List items,
                      List remaining,
                      Runnable onComplete) {
        this.controller = controller;
        this.key = key;
        this.context = context;
        this.name = name;
        this.items = items;
        this.remaining = remaining;
        this.onComplete = onComplete;
    }

    @Override
    public final void safeRun() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (ServiceLocator.getInstance().shouldLoad(this.key,
                (String) ReportController.invoke(new Object[]{controller}, -540044968, 540044972, (int) System.currentTimeMillis()))) {

            // Completion of the load is left to the RetryCheck callback, so this path schedules
            // nothing itself.
            ReportController.access$6400(controller, context, name, this.key, items, new RetryCheck(this));

            return;
        }

        final JSONObject mediationInitResponse = new JSONObject();

        // The fresh object is handed to access$7000 first and then put into the access$8300 map
        // under the same key.
        ReportController.access$7000(controller, this.key, mediationInitResponse);

        ReportController.access$8300(controller).put(this.key, mediationInitResponse);

        final LoadAndNotifyTask self = this;
        // Continues on the ServiceLocator handler with the same access$6900 call that
        // DeferredFinish makes.
        TaskScheduler.schedule(new SafeRunnable() {
            @Override
            public final void safeRun() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
                ReportController.access$6900(self.controller, self.context, self.remaining, self.onComplete);
            }
        }, ServiceLocator.getInstance().getHandler());
    }
}
