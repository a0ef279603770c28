/*
 * Stores and reads byte blobs by name in the app's private files directory through the Context
 * file API. save writes a whole array, and load returns an open buffered stream that the caller
 * must close. exists and getFileList read the same directory listing, while getSize and getSaveDir
 * use the absolute path taken at construction.
 */
package com.zendarix.android.file;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHandler {

    private Context context;
    private String saveFolder;

    public FileHandler(Context context) {
        this.context = context;
        // The trailing separator lets getSize append a file name directly.
        saveFolder = context.getFilesDir().getAbsolutePath() + File.separator;
    }

    public boolean delete(String id) {
        boolean ret = context.deleteFile(id);
        return ret;
    }

    public boolean exists(String id) {
        boolean found = false;
        String[] fileList = context.fileList();
        // Linear scan with an exact, case-sensitive name match.
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].equals(id)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public long getAvailableSize() {
        return 0;
    }

    public String[] getFileList() {
        return context.fileList();
    }

    public String getSaveDir() {
        return saveFolder;
    }

    public long getSize(String id) {
        File file = new File(saveFolder + id);
        // File.length returns 0 for a missing file, so an absent id reads as size 0.
        long size = file.length();
        return size;
    }

    public InputStream load(String id) throws FileNotFoundException {
        FileInputStream inputStream = context.openFileInput(id);
        BufferedInputStream buf = new BufferedInputStream(inputStream);
        DataInputStream dataInputStream = new DataInputStream(buf);
        return dataInputStream;
    }

    public void save(String id, byte[] data) throws IOException {
        FileOutputStream outputStream = context.openFileOutput(id, Context.MODE_PRIVATE);
        try {
            outputStream.write(data);
            outputStream.flush();
        } finally {
            // Closing in finally releases the stream even when write or flush throws.
            outputStream.close();
        }
    }
}
