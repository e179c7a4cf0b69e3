/*
 * Renders each ChatMessage as one styled line in a single TextView. getView resets the base text
 * color and calls format, which switches on the message id and builds colored spans through
 * appendName, appendColored and appendContent. Names, gift descriptions, entry notices and zodiac
 * prizes each take their own color resource. Chat text goes through AppInitHelper.formatContent
 * when a helper was given.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.ZodiacGiftInfo;
import com.ixvavel.sixninexiu.common.util.AppInitHelper;
import com.ixvavel.sixninexiu.common.util.FaceHost;
import com.ixvavel.sixninexiu.view.LevelSpan;

import java.util.List;

/**
 * 豪华房聊天页（公聊或私聊）的消息列表。消息列表由页面持有并维护，这里只按消息 id 排版：
 * 3 公聊、4/35 私聊、8/11/23 送礼、9 中奖、1001/1100 进房、-5/-6 十二生肖开奖、-7 本轮中奖生肖，其余显示为系统消息
 */
public class ChatMessageAdapter2 extends BaseAdapter {

	private Activity context;
	private List<ChatMessage> messages;
	private AppInitHelper helper;
	private View rootView;
	private FaceHost host;
	private boolean privateChat;

	public ChatMessageAdapter2(Activity context, List<ChatMessage> messages, AppInitHelper helper, View rootView,
			FaceHost host, boolean privateChat) {
		this.context = context;
		this.messages = messages;
		this.helper = helper;
		this.rootView = rootView;
		this.host = host;
		this.privateChat = privateChat;
	}

	@Override
	public int getCount() {
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_chat_message, null);
		}
		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		// The base color is reset on every bind because recycled rows share one TextView; the
		// spans then override it segment by segment.
		content.setTextColor(color(R.color.mb_live_chat_msg));
		content.setText(format(messages.get(position)));
		return convertView;
	}

	private SpannableStringBuilder format(ChatMessage message) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		switch (message.getMsgId()) {
		case 3:
			appendName(builder, message.getNickname());
			// A target name made only of whitespace counts as absent, so the line reads as a plain
			// public message.
			if (!TextUtils.isEmpty(message.getDstusername()) && message.getDstusername().trim().length() > 0) {
				builder.append(" 对 ");
				appendName(builder, message.getDstusername());
			}
			builder.append("：");
			appendContent(builder, message.getContent());
			break;
		case 4:
		case 35: {
			// The viewer's own messages name the receiver; received ones name the sender.
			boolean mine = NineShowApplication.mUserBase != null
					&& NineShowApplication.mUserBase.getUid() == message.getUid();
			// With no logged-in user, mine is false and every private message reads as received.
			if (mine) {
				builder.append("你 对 ");
				appendName(builder, message.getDstusername());
			} else {
				appendName(builder, message.getNickname());
				builder.append(" 对 你");
			}
			builder.append(" 悄悄说：");
			appendContent(builder, message.getContent());
			break;
		}
		case 8:
		case 11:
		case 23:
			appendName(builder, message.getNickname());
			builder.append(" 送给 ");
			appendName(builder, message.getDstusername());
			// The count and the gift name share one color span; for example, count 3 and name rose
			// yield " 3个rose".
			appendColored(builder, " " + message.getGiftCount() + "个" + nonNull(message.getGiftName()),
					R.color.mb_live_chat_description_gift);
			break;
		case 9:
			builder.append("恭喜 ");
			appendName(builder, message.getNickname());
			appendColored(builder, " 送出" + nonNull(message.getGiftName()) + "中奖" + message.getWin_beishu() + "倍",
					R.color.mb_live_chat_description_gift);
			break;
		case 1001:
		case 1100:
			builder.append("欢迎 ");
			appendName(builder, message.getNickname());
			if (!TextUtils.isEmpty(message.getCarName())) {
				builder.append(" 驾着").append(message.getCarName());
			}
			appendColored(builder, " 进入直播间", R.color.mb_live_chat_user_enter);
			break;
		case -5:
		case -6:
			// Zodiac draw lines start with the draw time in its own color, followed by the winner
			// and each prize message in order; a null gift list leaves only the lead-in text.
			appendColored(builder, nonNull(message.getTime()) + " ", R.color.live_chat_time);
			appendName(builder, message.getNickname());
			builder.append(" 在十二生肖中获得");
			if (message.getGifts() != null) {
				for (ZodiacGiftInfo gift : message.getGifts()) {
					appendColored(builder, " " + nonNull(gift.getMessage()), R.color.live_chat_prizename);
				}
			}
			break;
		case -7:
			// Each winning sign is followed by its icon in place of a trailing space.
			appendColored(builder, nonNull(message.getTime()) + " ", R.color.live_chat_time);
			builder.append(nonNull(message.getContent()));
			// For two signs A and B the text ends "A B ", and each LevelSpan covers only the one
			// space after its sign, with the icon chosen by the gid parsed as an integer.
			for (ZodiacGiftInfo gift : message.getGifts()) {
				builder.append(nonNull(gift.getMessage())).append(" ");
				builder.setSpan(new LevelSpan(context, Integer.parseInt(gift.getGid()), 1), builder.length() - 1,
						builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			break;
		default:
			// Any id not listed above shows only its content in the system color, which is empty
			// when the content is null.
			appendColored(builder, nonNull(message.getContent()), R.color.mb_live_chat_system_default);
			break;
		}
		return builder;
	}

	private void appendName(SpannableStringBuilder builder, String name) {
		appendColored(builder, nonNull(name), R.color.mb_live_chat_user_name);
	}

	/**
	 * Face tags in chat text become face images.
	 */
	private void appendContent(SpannableStringBuilder builder, String content) {
		SpannableStringBuilder text = new SpannableStringBuilder(nonNull(content));
		// Without a helper the raw text is appended and face tags stay as plain text.
		builder.append(helper != null ? helper.formatContent(text) : text);
	}

	private void appendColored(SpannableStringBuilder builder, String text, int colorRes) {
		// The span starts at the old length so only the newly appended text is colored; with
		// INCLUSIVE_EXCLUSIVE, text inserted at the span start would take the color, while text
		// appended after its end would not.
		int start = builder.length();
		builder.append(text);
		builder.setSpan(new ForegroundColorSpan(color(colorRes)), start, builder.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	private int color(int colorRes) {
		return context.getResources().getColor(colorRes);
	}

	/**
	 * Turns null into an empty string before any text is built, so absent fields add nothing to
	 * the line.
	 */
	private static String nonNull(String text) {
		return text == null ? "" : text;
	}
}
