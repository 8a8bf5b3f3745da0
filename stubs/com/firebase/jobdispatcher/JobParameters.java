/* Stand-in for Firebase JobDispatcher's JobParameters (see JobService): the job run. */
package com.firebase.jobdispatcher;

public final class JobParameters {
    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "JobParameters{" + tag + "}";
    }
}
