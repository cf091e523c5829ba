/*
 * Scheduled by RetryCheck, resumes the owning LoadAndNotifyTask by passing its controller,
 * context, remaining list and completion callback to ReportController.access$6900.
 */
package com.ironsource.adqualitysdk.sdk.report;

import java.lang.reflect.InvocationTargetException;

final class DeferredFinish extends SafeRunnable {
    private RetryCheck outer;

    DeferredFinish(RetryCheck retryCheck) {
        outer = retryCheck;
    }

    @Override
    public final void safeRun() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ReportController.access$6900(outer.task.controller, outer.task.context, outer.task.remaining, outer.task.onComplete);
    }
}
