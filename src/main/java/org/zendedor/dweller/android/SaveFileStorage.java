/*
 * Saves and reads game files for ResourceStore by passing each call on to a FileHandler built from
 * the Android Context.
 */
package org.zendedor.dweller.android;

import android.content.Context;

import com.zendarix.android.file.FileHandler;
import com.zendarix.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.zendedor.dweller.ui.ResourceStore;

public final class SaveFileStorage implements ResourceStore {
    private FileHandler fileHandler;

    static {
        Logger.createLogger("SaveFileStorage");
    }
    
    public SaveFileStorage(Context context) {
        this.fileHandler = new FileHandler(context);
    }
    
    public final String getSaveDir() {
        return fileHandler.getSaveDir();
    }
    
    public final void write(String filename, ByteArrayOutputStream out) throws IOException {
        // Writes everything buffered in the stream so far as the file's full contents.
        fileHandler.save(filename, out.toByteArray());
    }

    public final boolean delete(String filename) {
        boolean flag = false;
        // Any exception from the handler is swallowed, so false means either not deleted or
        // failed.
        try {
            flag = fileHandler.delete(filename);
        } catch (Exception ex) {}
        return flag;
    }

    public final boolean exists(String filename) {
        boolean flag = false;
        // As with delete, any exception here reads as false, the same as a missing file.
        try {
            flag = fileHandler.exists(filename);
        } catch (Exception ex) {}
        return flag;

    }

    public final String[] list() {
        return fileHandler.getFileList();
    }

    public final long size(String filename) {
        return fileHandler.getSize(filename);
    }
    
    public final DataInputStream open(String filename) throws FileNotFoundException {
        InputStream inputstream = fileHandler.load(filename);
        // The caller owns the returned stream and must close it.
        return new DataInputStream(inputstream);
    }
}
