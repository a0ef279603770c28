/*
 * Sends one file to an HTTP URL as a single-part multipart/form-data POST and reports whether the
 * exchange completed. uploadFile writes the boundary and the part header, streams the file in
 * chunks of at most 1 MiB, and writes the closing boundary. It then waits for the response status
 * before returning true, whatever that status is. Any exception is logged and yields false.
 * closeQuietly lets the finally block release the stream and the connection without a close
 * failure changing the result.
 */
package com.zendarix.android.net;

import android.util.Log;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUpload {
    public static boolean uploadFile(String urlString, File file, String fieldName) {
        boolean success = false;
        
        Log.d("FileUpload", "uploadFile() " + urlString + " " + file + " " + fieldName);
        
        HttpURLConnection connection = null;
        
        DataOutputStream dos = null;
        FileInputStream fileInputStream = null;

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The boundary must match the Content-Type header and both delimiters in the body: each
        // part starts with "--" plus the boundary, and the body ends with "--" plus the boundary
        // plus "--".
        String boundary =  "*****";
        
        try {
            // Open a HTTP  connection to  the URL
            fileInputStream = new FileInputStream(file);
            
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            Log.d("FileUpload", "uploadFile() writing headers");
            
            dos = new DataOutputStream(connection.getOutputStream());
            
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            // The part header names the form field and the file; the blank line written next
            // separates the headers from the raw file bytes.
            dos.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\";filename=\"" + file.getName() + "\"" + lineEnd);
            dos.writeBytes(lineEnd);

            // create a buffer of maximum size
            int bufferSize = Math.min(fileInputStream.available(), 1 * 1024 * 1024);
            byte[] buffer = new byte[bufferSize];

            Log.d("FileUpload", "uploadFile() reading file and writing it to the output stream");
            
            // read file and write it into form...

            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);  

            // The loop ends when a read returns 0 or -1.
            while (bytesRead > 0) {
                Log.d("FileUpload", "uploadFile() write");
                dos.write(buffer, 0, bytesRead);
                bufferSize = Math.min(fileInputStream.available(), 1 * 1024 * 1024);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);   
            }
            Log.d("FileUpload", "uploadFile() write DONE");
            // send multipart form data necesssary after file data...
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            // Responses from the server (code and message)
            connection.getResponseCode();
            connection.getResponseMessage();
            
            // close the streams
            fileInputStream.close();
            dos.flush();
            dos.close();
            
            success = true;
        }
        catch (Exception e) {
            Log.e("FileUpload", "uploadFile() " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            // The finally block runs on both the success and the failure path and releases
            // whatever was opened.
            closeQuietly(fileInputStream);
            closeQuietly(dos);
            if (connection != null) {
                connection.disconnect();
            }
        }
        
        return success;
    }

    /**
     * Accepts null for a resource that was never opened, and only logs close errors so they never
     * propagate.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        }
        catch (Exception e) {
            Log.e("FileUpload", "closeQuietly() " + e.getMessage());
        }
    }
}
