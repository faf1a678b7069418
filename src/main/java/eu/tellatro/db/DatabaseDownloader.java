/*
 * Downloads database files named by a DatabaseUrl into the app's private files directory and
 * checks whether they are already present. shouldDownload decides from file existence alone,
 * downloadDb streams the URL's content to that file, and fileExists is also used by callers that
 * delete the files.
 */
package eu.tellatro.db;

import android.content.Context;

import eu.tellatro.shared.model.DatabaseUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DatabaseDownloader {

    protected static final String TAG = "DatabaseDownloader";

    /**
     * Returns true, meaning download, when either argument is null or the lookup throws
     * MalformedURLException. Otherwise it returns true only if the file is absent, so an existing
     * file is never replaced whatever its contents.
     */
    public boolean shouldDownload(Context context, DatabaseUrl databaseUrl) {


        if (context == null || databaseUrl == null) {
            return true;
        }

        boolean fileExists;
        try {
            fileExists = fileExists(context, databaseUrl.getFileName());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return true;
        }
        return !fileExists;
    }

    /**
     * Returns the stored file name on success and null only when context or databaseUrl is null.
     * Connection, read and write errors propagate as IOException after cleanup.
     */
    public String downloadDb(Context context, DatabaseUrl databaseUrl) throws IOException {


        if (context == null || databaseUrl == null) {
            return null;
        }

        URL url = new URL(databaseUrl.getUrl());

        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        boolean completed = false;
        try {

            String fileName = databaseUrl.getFileName();

            URLConnection urlConnection = url.openConnection();

            //Stream to read from url
            inputStream = urlConnection.getInputStream();

            // MODE_PRIVATE opens the file for this app only and truncates any existing file of the
            // same name.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            int read = 0;
            // Copies in 1024-byte chunks; write uses the count returned by read, so a final short
            // chunk of 300 bytes writes only those 300.
            byte[] bytes = new byte[1024];

            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }

            // Set just before returning, so any exception during the copy leaves it false and the
            // finally block deletes the partial file.
            completed = true;
            return fileName;

        } finally {
            if (outputStream != null) {
                // The delete runs only if the output file was opened; a failure while connecting
                // leaves no file to remove.
                if (!completed) {
                    context.deleteFile(databaseUrl.getFileName());
                }
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Resolves the name inside the app's files directory; any exception is logged and reported as
     * false.
     */
    public boolean fileExists(Context context, String fileName) {
        try {
            File targetLocation = context.getFileStreamPath(fileName);
            return targetLocation != null && targetLocation.exists();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
