/*
 * A scheduled-job service that only logs: onStartJob and onStopJob both return false, so the
 * dispatcher treats the job as finished and does not retry it when stopped.
 */
package com.zalsavik.h5.Firebase;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class FCMJobService  extends JobService {
    private static final String TAG = "Tag_FCMJobService";

    @Override
    public boolean onStartJob(JobParameters job)
    {
        Log.d(TAG, "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Log.d(TAG, "onStopJob");
        return false;
    }
}
