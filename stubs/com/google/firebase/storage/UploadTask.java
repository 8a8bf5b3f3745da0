/* Replacement for Firebase Storage's upload task (see StorageReference.putBytes). */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    /** The state of a finished upload. */
    public class TaskSnapshot {
    }
}
