/*
 * Static helpers on java.io.File: create a file along with its parent directories, and list the
 * names in a directory that start with a prefix.
 */
package com.ixvavel.sixninexiu.common.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作
 */
public class FileUtil {

	/**
	 * 建好上级目录并创建空文件（已存在则保留）
	 */
	public static File createFile(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (!file.exists()) {
			file.createNewFile();
		}
		return file;
	}

	/**
	 * 目录下以 prefix 开头的文件名；目录不存在时为空数组
	 */
	public static String[] findFilesByPrefix(String dirPath, String prefix) {
		List<String> names = new ArrayList<String>();
		// File.list returns null when the path is not a readable directory; the guard turns that
		// case into an empty array.
		String[] all = new File(dirPath).list();
		if (all != null) {
			for (String name : all) {
				if (name.startsWith(prefix)) {
					names.add(name);
				}
			}
		}
		// Names keep the order File.list returned them in, which is not guaranteed to be sorted.
		return names.toArray(new String[names.size()]);
	}
}
