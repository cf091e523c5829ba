/*
 * Callback handed to access$6400: when access$8600 reports true for the task's controller, it
 * schedules a DeferredFinish on the ServiceLocator handler; otherwise nothing is scheduled from
 * here.
 */
package com.ironsource.adqualitysdk.sdk.report;

import java.lang.reflect.InvocationTargetException;

final class RetryCheck extends SafeRunnable {
    /**
     * Kept visible so DeferredFinish can reach the task's continuation fields.
     */
    final LoadAndNotifyTask task;

    RetryCheck(LoadAndNotifyTask owner) {
        task = owner;
    }

    @Override
    public final void safeRun() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (ReportController.access$8600(task.controller))
            TaskScheduler.schedule(new DeferredFinish(this), ServiceLocator.getInstance().getHandler());
    }
}
