/*
 * Replacement for Firebase Storage's reference to one file: it uploads to and downloads from the
 * in-memory bucket of FirebaseStorage.
 */
package com.google.firebase.storage;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public UploadTask putBytes(byte[] bytes) {
        synchronized (storage.files) {
            storage.files.put(path, bytes.clone());
        }
        Log.i("StandIn", "storage: put " + path + " (" + bytes.length + " bytes)");
        // The task is complete before return, where Firebase's upload runs in the background.
        UploadTask task = new UploadTask();
        task.setResult(task.new TaskSnapshot());
        return task;
    }

    /** Fails for a missing file and for one larger than max bytes. */
    public Task<byte[]> getBytes(long max) {
        Task<byte[]> task = new Task<>();
        byte[] bytes = stored();
        if (bytes == null) {
            // Firebase fails here with a StorageException coded object-not-found, not a
            // FileNotFoundException.
            task.setException(new FileNotFoundException("Object does not exist at location: " + path));
        } else if (bytes.length > max) {
            task.setException(new IOException(path + " has " + bytes.length + " bytes, more than " + max));
        } else {
            task.setResult(bytes.clone());
        }
        return task;
    }

    /** Writes the stored bytes into the file; fails for a missing file. */
    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        byte[] bytes = stored();
        if (bytes == null) {
            task.setException(new FileNotFoundException("Object does not exist at location: " + path));
            return task;
        }
        try (FileOutputStream out = new FileOutputStream(destination)) {
            out.write(bytes);
        } catch (IOException e) {
            task.setException(e);
            return task;
        }
        Log.i("StandIn", "storage: " + path + " (" + bytes.length + " bytes) written to " + destination);
        task.setResult(task.new TaskSnapshot());
        return task;
    }

    private byte[] stored() {
        synchronized (storage.files) {
            return storage.files.get(path);
        }
    }
}
