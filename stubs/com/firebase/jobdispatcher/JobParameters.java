/* Stand-in for Firebase JobDispatcher's JobParameters (see JobService): the job run. */
package com.firebase.jobdispatcher;

public final class JobParameters {
    JobParameters() {
    }
}
