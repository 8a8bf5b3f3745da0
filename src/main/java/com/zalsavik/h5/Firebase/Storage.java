/*
 * Moves text files between the app and Firebase Storage and reports outcomes to the script side
 * through Core.sendMsg, with payloads built as Gson maps and quoted by Core.toEvalJson. Uploads
 * answer with "onPutTxtFile" and in-memory downloads with "onFile". Both send a "state" flag and,
 * on success, the ref or the text. The download to a local file writes into a temp file and sends
 * no message.
 */
package com.zalsavik.h5.Firebase;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.zalsavik.h5.Core;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Storage {

    private static final String TAG = "H5 Storage";
    private static final String PACKAGE = "H5.Firebase.Storage";

    /**
     * 1024 * 1024 = 1,048,576 bytes, the most getTxtFile will read into memory.
     */
    private static final long ONE_MEGABYTE = 1024 * 1024;
    private static final FirebaseStorage storage = FirebaseStorage.getInstance();

    public static void putTxtFile(final String ref, String contents){
        // Encodes with the platform default charset; getTxtFile decodes with the same default, so
        // text round-trips on one device.
        byte[] bytes = contents.getBytes();

        storage.getReference(ref).putBytes(bytes)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("state", true);
                        // Only the success message names the ref; the failure message carries
                        // state false alone.
                        map.put("ref", ref);
                        Gson gson = new Gson();
                        Core.sendMsg(PACKAGE, "onPutTxtFile", Core.toEvalJson(gson.toJson(map)));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("state", false);
                        Gson gson = new Gson();
                        Core.sendMsg(PACKAGE, "onPutTxtFile", Core.toEvalJson(gson.toJson(map)));
                    }
                });
    }

    public static void getTxtFile(final String path){
        // A stored file larger than ONE_MEGABYTE makes the task fail, so the caller gets state
        // false rather than partial text.
        storage.getReference(path).getBytes(ONE_MEGABYTE)
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("state", true);
                        // Decodes the whole array with the default charset, the same as new
                        // String(bytes).
                        map.put("value", new String(bytes, 0, bytes.length));
                        Gson gson = new Gson();
                        Core.sendMsg(PACKAGE, "onFile", Core.toEvalJson(gson.toJson(map)));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed download sends state false. Gson drops null map entries by
                        // default, so the message here has no "value" key at all.
                        Map<String, Object> map = new HashMap<>();
                        map.put("state", false);
                        map.put("value", null);
                        Gson gson = new Gson();
                        Core.sendMsg(PACKAGE, "onFile", Core.toEvalJson(gson.toJson(map)));
                    }
                });
    }

    public static void getLocalTxtFile(final String path){
        // The path must contain a "/" followed later by a "." or substring throws. For "a/b/c.txt"
        // the file is named like "h5_c123txt" (createTempFile needs a prefix of 3 characters and
        // no slash in it). The suffix "txt" gets no dot added.
        int index1 = path.lastIndexOf("/");
        int index2 = path.lastIndexOf(".");
        try {
            // createTempFile puts the file in the default temp directory with a random number in
            // its name, so repeated calls for one path create new files rather than overwrite one.
            File tmp = File.createTempFile("h5_" + path.substring(index1 + 1, index2),"txt");
            storage.getReference(path).getFile(tmp)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    });
        } catch (IOException e) {
            // If the temp file cannot be created, the stack trace is printed and no download
            // starts.
            e.printStackTrace();
        }
    }
}
