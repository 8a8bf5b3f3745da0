/* Replacement for Firebase Storage's download-to-file task (see StorageReference.getFile). */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
    /** The state of a finished download. */
    public class TaskSnapshot {
    }
}
