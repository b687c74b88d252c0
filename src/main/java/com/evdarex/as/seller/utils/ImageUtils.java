/*
 * Starts the camera with a chosen output file, shrinks a saved image in place to JPEG, and copies
 * files byte for byte. takePhoto returns the path before the camera has written anything, so the
 * caller keeps it, waits for the result under TAKE_PHOTO, and can then pass that path to
 * compressSize.
 */
package com.evdarex.as.seller.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.evdarex.as.seller.ASApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具：拍照、压缩、复制
 */
public class ImageUtils {
	/** 拍照的请求码 */
	public static final int TAKE_PHOTO = 10004;
	/** 压缩后的最大边长 */
	private static final int MAX_SIZE = 1280;

	/** 调起相机拍照，返回照片保存路径 */
	public static String takePhoto(Activity activity) {
		// The file name is the current time in milliseconds appended directly to the projectPath
		// parameter, so that value has to end with a path separator.
		String path = ASApplication.instance.getStringAppParam("projectPath") + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, TAKE_PHOTO);
		return path;
	}

	/** 原地压缩图片：缩小到最大边长并以JPEG保存 */
	public static void compressSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight and returns no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the longer side fits MAX_SIZE: a 4000x3000 photo tries 4000,
		// then 2000, then 1000, so sample 4 yields a 1000x750 bitmap.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A file that can't be decoded is left untouched.
		if (bitmap == null) {
			return;
		}
		try {
			// Writing to the same path replaces the original with the quality-80 JPEG.
			OutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			LogUtils.error("ImageUtils", "压缩失败：" + path, e);
		} finally {
			// Runs whether or not the write throws, freeing the bitmap's pixel memory.
			bitmap.recycle();
		}
	}

	/**
	 * Copies in 8 KB chunks, creating or overwriting the target, and returns false after logging
	 * any IOException.
	 */
	public static boolean copyFile(String from, String to) {
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			LogUtils.error("ImageUtils", "复制失败：" + from, e);
			return false;
		}
	}
}
