/* Stand-in for Play services' Tasks API: the listener a Task calls (see Task). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
