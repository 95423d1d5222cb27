/*
 * Static helpers for the photo cache: measure and trim a folder by size, save or recompress
 * bitmaps as JPEG files, and crop a bitmap into a circle. trimCache uses getDirectorySize and
 * listFilesRecursive to delete the oldest files first. saveBitmap and makeRoundBitmap serve
 * PhotoManager's download and decode paths, and makeRoundBitmap returns null for a null input.
 */
package com.solsalix.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.drarano.framework.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class BitmapFileUtils
{
    /**
     * Sums file lengths recursively through subfolders and returns 0 for a null path or one that
     * cannot be listed.
     */
    public static long getDirectorySize(File directory)
    {
        long ret = 0;

        if(directory != null && directory.listFiles() != null)
        {
            for (File item : directory.listFiles())
            {
                if (item.isFile())
                {
                    ret += item.length();
                }
                else
                {
                    ret += getDirectorySize(item);
                }
            }
        }

        return ret;
    }

    /**
     * Flattens the tree into a list of plain files only; folders are descended into but not
     * returned.
     */
    private static File[] listFilesRecursive(File dir)
    {
        List<File> fileList = new ArrayList<File>();
        for (File item : dir != null && dir.listFiles() != null ? dir.listFiles() : new File[0])
        {
            if (item.isFile())
            {
                fileList.add(item);
            }
            else
            {
                for(File file : listFilesRecursive(item))
                {
                    fileList.add(file);
                }
            }
        }

        return fileList.toArray(new File[fileList.size()]);
    }

    // Once the folder reaches waterMark, deletes the oldest files while the size stays above settleMark
    public static long trimCache(long waterMark, long settleMark, File dir)
    {
        // Example: a 45 MB folder reaches the 40 MB mark; oldest files are removed while the
        // running total stays above 20 MB.
        long ret = getDirectorySize(dir);
        Logger.debug("FileUtils", "deleteFullFile", "Cache Folder Size " + (ret / 1024 / 1024) + " MB");

        if (ret >= waterMark)
        {

            File[] files = listFilesRecursive(dir);
            // Sorts ascending by modification time, so the oldest files are deleted first.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2)
                {
                    return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                }
            });

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            for (File file : files)
            {
                Long fileSize = file.length();
                // A file is kept if deleting it would drop the total to settleMark or below, but
                // later, smaller files may still be deleted.
                if (file.isFile() && (ret - fileSize) > settleMark)
                {
                    ret = ret - fileSize;
                    Logger.debug("FileUtils", "deleteFullFile", file.getName() + " " + sdf.format(file.lastModified()) + " delete!");
                    file.delete();
                }
            }

            // Re-measures the folder instead of trusting the running total, which assumes every
            // delete succeeded.
            ret = getDirectorySize(dir);
            Logger.debug("FileUtils", "deleteFullFile", "Final Cache Folder Size " + (ret / 1024 / 1024) + " MB");
        }

        return ret;
    }

    /**
     * threshold is in megabytes and is compared with the file size in kilobytes; the source file
     * is returned unless a smaller JPEG was written to dstFile.
     */
    public static File compressImageFile(File file, File dstFile, int threshold)
    {
        long orgSize;
        File ret = file;
        int iQuality = 0;
        int fixThreshold = threshold * 1024;
        final int factor = 100;

        try
        {
            if (file != null && file.exists())
            {
                orgSize = file.length() / 1024;

                if (orgSize > fixThreshold)
                {
                    FileInputStream fis = new FileInputStream(file);
                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                    Bitmap bitmap = BitmapFactory.decodeStream(fis, null, decodeOptions);
                    fis.close();

                    // Quality scales with how far the file exceeds the limit: threshold 1 gives
                    // 1024 KB, and a 2048 KB file gets quality 50, written as 49.
                    iQuality = (int) ((fixThreshold / (float) orgSize) * factor);
                    if (iQuality > 0 && bitmap != null)
                    {
                        FileOutputStream fos = new FileOutputStream(dstFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, iQuality - 1, fos);
                        ret = dstFile;
                        fos.close();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // On any exception the method returns what ret held at that moment, usually the source
        // file.
        return ret;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG and creates missing parent folders first; errors are
     * printed and not rethrown.
     */
    public static File saveBitmap(Bitmap bitmap, String dstFilePath)
    {
        FileOutputStream fos = null;
        File targetFile = new File(dstFilePath);
        File folderFile = targetFile.getParentFile();

        // Climbs past ancestors that are plain files to the nearest path that can be created as a
        // folder.
        while (folderFile != null && folderFile.isFile())
        {
            folderFile = folderFile.getParentFile();
        }

        if (folderFile != null && !folderFile.exists())
        {
            folderFile.mkdirs();
        }

        try
        {
            fos = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Logger.info("FileUtils", "saveBitmap", "save successful : " + dstFilePath);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Returns a new File for the path whether or not the write succeeded.
        return new File(dstFilePath);
    }

    // Crops the bitmap to a centred square and clips it to a circle
    public static Bitmap makeRoundBitmap(Bitmap bitmap)
    {
        Bitmap ret = null;

        if (bitmap != null)
        {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int sharedLength = 0;
            Rect srcRect = null;
            Rect dstRect = null;
            Rect rectF = null;
            float roundPx = 0;
            float left = 0;
            float top = 0;
            float right = 0;
            float bottom = 0;

            // Portrait or square images keep the top width×width square; landscape images keep the
            // horizontally centred height×height square.
            if (width <= height)
            {
                roundPx = width / 2;

                sharedLength = width;
                left = 0;
                top = 0;
                right = width;
                bottom = sharedLength;

                width = sharedLength;
                height = sharedLength;
            }
            else
            {
                roundPx = height / 2;

                sharedLength = height;
                // Example: 200×100 gives left 50, right 150 and bottom 100, so the middle 100×100
                // square is used with a radius of 50.
                left = (width - sharedLength) / 2;
                top = 0;
                right = width - left;
                bottom = sharedLength;

                width = sharedLength;
                height = sharedLength;
            }

            ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(ret);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            srcRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
            dstRect = new Rect(0, 0, width, height);
            rectF = new Rect(0, 0, width, height);
            RectF rectF1 = new RectF(rectF);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // A rounded rectangle whose corner radius is half its side is a circle, which acts as
            // the mask.
            canvas.drawRoundRect(rectF1, roundPx, roundPx, paint);

            // SRC_IN keeps the bitmap's pixels only where the circle was painted, leaving the
            // corners transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        }

        return ret;
    }
}
