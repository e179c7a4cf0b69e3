/*
 * City index entry that builds an uppercase initials string once, in the constructor, and sorts by
 * it: ASCII is upper-cased, GB2312 double-byte characters are mapped through SEC_POS_VALUES
 * ranges, anything else is kept.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.UnsupportedEncodingException;

/**
 * 城市快速索引数据
 */
public class QuickData implements Comparable<QuickData> {

	/**
	 * GB2312 一级汉字按拼音排序, 每个声母首字母开始的区位码
	 */
	private static final int[] SEC_POS_VALUES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
			3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] FIRST_LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M',
			'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	private String name; // 城市名称
	private String pinyin; // 城市名称每个字的拼音首字母(大写)

	public QuickData(String name) {
		this.name = name;
		this.pinyin = toFirstLetters(name);
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	/**
	 * 按拼音首字母排序
	 */
	@Override
	public int compareTo(QuickData another) {
		return pinyin.compareTo(another.pinyin);
	}

	private static String toFirstLetters(String text) {
		StringBuilder letters = new StringBuilder();
		// A null name gives an empty pinyin instead of an exception.
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				letters.append(firstLetter(text.charAt(i)));
			}
		}
		return letters.toString();
	}

	/**
	 * 取一个字的拼音首字母; 英文字母转为大写, 其他字符原样返回
	 */
	private static char firstLetter(char c) {
		if (c < 128) {
			return Character.toUpperCase(c);
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return c;
		}
		if (bytes.length < 2) {
			return c;
		}
		// Bytes 0xB0,0xA1 give 16*100+1 = 1601, inside the first range, so 'A'.
		int secPosValue = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < FIRST_LETTERS.length; i++) {
			// SEC_POS_VALUES holds 24 bounds for 23 letters, so i + 1 stays in range; codes below
			// 1601 or from 5590 up fall through.
			if (secPosValue >= SEC_POS_VALUES[i] && secPosValue < SEC_POS_VALUES[i + 1]) {
				return FIRST_LETTERS[i];
			}
		}
		return c;
	}
}
