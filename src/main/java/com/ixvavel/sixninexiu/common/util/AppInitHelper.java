/*
 * init fills a static map, once per process, from each face name to the drawable id at the same
 * index in ApiConstants. formatContent scans text with a bracket pattern and sets a LevelSpan over
 * each match whose id is known and nonzero; any other bracketed text stays as plain characters.
 * getInstance calls init, and formatContent reads faceIcons without a null check, so init must
 * have run first.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.view.LevelSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：表情名 "[微笑]" 与表情图的对应，以及把文字里的表情名换成图。
 */
public class AppInitHelper {

	/** 普通表情名，顺序与 ApiConstants.faceResIds2 一致 */
	static final String[] COMMON_FACES = {"[微笑]", "[大笑]", "[害羞]", "[调皮]", "[惊讶]", "[流泪]", "[发怒]",
			"[得意]", "[可爱]", "[酷]", "[疑问]", "[晕]", "[睡觉]", "[再见]", "[鼓掌]", "[亲亲]", "[色]", "[委屈]",
			"[吐舌]", "[偷笑]"};

	/** VIP 表情名，顺序与 ApiConstants.faceResIds3 一致 */
	static final String[] VIP_FACES = {"[土豪]", "[霸气]", "[飞吻]", "[爱心]", "[玫瑰]", "[干杯]", "[礼物]",
			"[666]", "[点赞]", "[加油]", "[么么哒]", "[抱抱]", "[求关注]", "[威武]", "[冠军]", "[墨镜]", "[皇冠]",
			"[钻石]", "[火箭]", "[烟花]", "[比心]"};

	/**
	 * Matches one bracket pair with at least one non-bracket character inside; in "a[[微笑]" only
	 * "[微笑]" matches, and "[]" never does.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static AppInitHelper instance;
	private static Map<String, Integer> faceIcons;

	public static AppInitHelper getInstance() {
		// Lazy and unsynchronized; getInstance calls init every time, but init returns at once
		// after the first build.
		if (instance == null) {
			instance = new AppInitHelper();
		}
		init();
		return instance;
	}

	/**
	 * 建立表情名到表情图的对应（只做一次）
	 */
	public static void init() {
		if (faceIcons != null) {
			return;
		}
		// Filled in a local map and assigned to faceIcons only when complete.
		Map<String, Integer> icons = new HashMap<String, Integer>();
		// Uses the same index in faceResIds2, whose length ApiConstants takes from
		// COMMON_FACES.length.
		for (int i = 0; i < COMMON_FACES.length; i++) {
			icons.put(COMMON_FACES[i], ApiConstants.faceResIds2[i]);
		}
		for (int i = 0; i < VIP_FACES.length; i++) {
			// VIP names go in after the common ones, so a name present in both arrays would map to
			// the VIP image.
			icons.put(VIP_FACES[i], ApiConstants.faceResIds3[i]);
		}
		faceIcons = icons;
	}

	/**
	 * 全部表情名：先普通表情，后 VIP 表情（表情面板格子的 id 就是这里的下标）
	 */
	public String[] getFaceNames() {
		// Gives 20 common plus 21 VIP names, 41 in all, where index 20 is "[土豪]"; a new array is
		// returned on each call.
		String[] names = new String[COMMON_FACES.length + VIP_FACES.length];
		System.arraycopy(COMMON_FACES, 0, names, 0, COMMON_FACES.length);
		System.arraycopy(VIP_FACES, 0, names, COMMON_FACES.length, VIP_FACES.length);
		return names;
	}

	/**
	 * 一段输入文字，其中的表情名显示成表情图
	 */
	public SpannableStringBuilder parseFaceText(String text) {
		// Wraps the text in a new builder, so the spans live only on the returned builder.
		return formatContent(new SpannableStringBuilder(text));
	}

	/**
	 * 在 builder 上把认得的表情名盖上表情图，返回同一个 builder
	 */
	public SpannableStringBuilder formatContent(SpannableStringBuilder builder) {
		Context context = NineShowApplication.applicationContext;
		if (builder == null || context == null) {
			return builder;
		}
		// Matches against a String copy; spans do not change the characters, so the match offsets
		// still fit the builder.
		Matcher matcher = FACE_PATTERN.matcher(builder.toString());
		while (matcher.find()) {
			Integer icon = faceIcons.get(matcher.group());
			// A zero id means the drawable was not found, so the name stays as text; with face_01
			// missing, "[微笑]" shows literally.
			if (icon != null && icon != 0) {
				// Exclusive on both ends, so text typed right before or after a face is not pulled
				// into its span.
				builder.setSpan(new LevelSpan(context, icon), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
