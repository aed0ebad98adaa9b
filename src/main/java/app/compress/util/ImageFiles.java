/*
 * Reports whether a path names an existing regular file; null or empty paths give false.
 */
package app.compress.util;

import android.text.TextUtils;

import java.io.File;

/**
 * 图片相关工具类。
 *
 */
public final class ImageFiles {

	public static boolean isExistingFile(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		File original = new File(url);
		return original.exists() && original.isFile();
	}
}
