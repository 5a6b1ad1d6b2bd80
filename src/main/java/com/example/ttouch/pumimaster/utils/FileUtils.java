/*
 * Writes a bitmap as a quality-90 JPEG named name.jpg in a pumimaster folder on external storage
 * and returns that file; a file with the same name is overwritten.
 */
package com.example.ttouch.pumimaster.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件相关工具类
 */
public class FileUtils {

    /**
     * 把图片保存到SD卡的pumimaster目录，返回保存的文件
     */
    public static File saveBitmap(Bitmap bitmap, String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "pumimaster");
        // An existing folder is fine; if none can be made, opening the stream below throws
        // FileNotFoundException.
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // The stream is closed even when compress throws.
            out.close();
        }
        return file;
    }
}
