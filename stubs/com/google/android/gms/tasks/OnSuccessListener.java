/* Stand-in for Play services' Tasks API: the listener a Task calls (see Task). */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
