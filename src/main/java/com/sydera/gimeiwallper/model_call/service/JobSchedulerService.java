/*
 * System-scheduled job that restarts the service class kept in DaemonEnv, but only once DaemonEnv
 * is initialized.
 */
package com.sydera.gimeiwallper.model_call.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService  extends JobService {
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        if (DaemonEnv.sInitialized) {
            DaemonEnv.startServiceMayBind(DaemonEnv.sServiceClass);
        }
        // False marks the job finished as soon as this returns, with no background work left.
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        return false;
    }
}
