package com.solsalix.unify.util;

import android.content.Context;

import com.drarano.framework.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Useful file IO operations to the app files.
 */
public final class FileUtils {

    /**
     * Returns the file in the application's files directory.
     */
    public static File getAppFile(Context context, String fileName) {
        return new File(context.getApplicationContext().getFilesDir(), fileName);
    }

    /**
     * Write an serializable object to the certain file. If the file doesn't
     * exist yet then creates it.
     *
     * @param object   Any object to be written.
     * @param destFile The destination file.
     * @return {@code true} if file write succeed.
     */
    public static boolean writeObject(Serializable object, File destFile) {
        boolean result = true;
        if (!precheckDestination(destFile)) {
            Logger.debug("<FileUtils>", "writeObject", "Create file failed - " + destFile.getPath());
            result = false;
        } else {
            FileOutputStream fileOut = null;
            ObjectOutputStream objectOut = null;
            try {
                fileOut = new FileOutputStream(destFile.getPath());
                objectOut = new ObjectOutputStream(fileOut);
                objectOut.writeObject(object);
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } finally {
                try {
                    if (objectOut != null) {
                        objectOut.close();
                    }
                    if (fileOut != null) {
                        fileOut.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Read the object from the target file.
     *
     * @param destFile The file to be read.
     * @return Read object.
     */
    public static Object readObject(File destFile) {
        Object object = null;
        if (destFile.exists()) {
            FileInputStream fileIn = null;
            ObjectInputStream objectIn = null;
            try {
                fileIn = new FileInputStream(destFile.getPath());
                objectIn = new ObjectInputStream(fileIn);
                object = objectIn.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (objectIn != null) {
                        objectIn.close();
                    }
                    if (fileIn != null) {
                        fileIn.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }

    /**
     * Prepare the destination storage for file write.
     */
    private static boolean precheckDestination(File dest) {
        boolean isPass = true;
        if (dest == null) {
            isPass = false;
        } else if (dest.exists() && !dest.delete()) {
            logDeleteFailure(dest);
            isPass = false;
        }
        try {
            isPass = dest.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isPass;
    }

    /**
     * Logs the file delete failure.
     */
    private static void logDeleteFailure(File file) {
        Logger.error("<FileUtils>", "delete", "Delete file failed - " + file.getPath());
    }

}
