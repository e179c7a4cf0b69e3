/*
 * Turns a ChatMessage into colored marquee text with gift icons and queues it on a TextViewRunway.
 * showMessage and buildRunwayMessage pick a builder by message type: type "4" goes to
 * appendZodiacWinSpans and every other type goes to appendRunwaySpans. Only a non-empty result
 * reaches displayOnRunway, which makes the view visible and adds the text together with its
 * message. Each builder appends one formatted string to a fresh empty builder, paints all of it
 * white, recolors the names, and lays a gift bitmap, loaded synchronously from the gift cache
 * directory, over two characters. The span offsets are fixed character counts that must match the
 * wording of the string resources and literals they are computed against.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.view.LevelSpan;
import com.ixvavel.sixninexiu.view.TextViewRunway;

import java.io.File;

/**
 * 描述:滚屏控制器
 */
public class GiftMarqueeController {
	/**
	 * Target view for every message. It is set once in the constructor, which also hands it the
	 * FaceHost before any message can be queued.
	 */
	private TextViewRunway runwayView = null;
	private Context context = null;
	public static int DEFAULT_SPAN_TYPE = 1;

	public GiftMarqueeController(TextViewRunway runwayView, Context context,
			FaceHost baseInterface) {
		this.runwayView = runwayView;
		this.runwayView.setBaseInterface(baseInterface);
		this.context = context;
	}

	/**
	 * Null messages are dropped here. buildRunwayMessage repeats the null check, so calling it
	 * directly with null also does nothing.
	 */
	public void showMessage(ChatMessage message) {
		if (message != null)
			buildRunwayMessage(message);
	}

	public void buildRunwayMessage(ChatMessage message) {

		// Both builders assume this builder starts empty, because their span offsets count from
		// index 0 of the appended text.
		SpannableStringBuilder builder = new SpannableStringBuilder("");
		if (message != null) {
			if ("4".equals(message.getType())) {
				// The price packs two counts: whole hundred-thousands give the first count and the
				// remaining thousands give the second, and anything below 1000 is dropped. For
				// example, price 203500 gives 2 and 3.
				long price = message.getPrice();
				int lamborghiniCount = (int) (price / 100000);
				int childCount = (int) ((price % 100000) / 1000);
				builder = appendZodiacWinSpans(builder, message.getNickname(),
						lamborghiniCount, childCount);
			} else {
				// A zero or negative number is shown as 1. Numeric fields become strings here so
				// that their character lengths can serve as span offsets.
				int number = message.getNumber() > 0 ? message.getNumber() : 1;
				builder = appendRunwaySpans(builder, message.getType(),
						message.getSubType(), message.getNickname(),
						message.getDstusername(), message.getGiftName(),
						message.getGid() + "", message.getGiftCount() + "",
						message.getWin_beishu() + "",
						message.getWin_price() + "", number + "",message.getGameName());
			}
			// appendRunwaySpans leaves the builder untouched for types it does not recognize, so
			// such messages never reach the view.
			if (!TextUtils.isEmpty(builder.toString()))
				displayOnRunway(builder, message);
		}
	}

	private void displayOnRunway(SpannableStringBuilder builder,
			ChatMessage message) {
		// Visibility is forced on for every message, so a hidden runway reappears as soon as a
		// message arrives.
		runwayView.setVisibility(View.VISIBLE);
		runwayView.addRunwayMessage(builder, message);
	}

	/**
	 * Picks a string resource by type, then places spans at offsets built from the lengths of the
	 * inserted values plus fixed gaps (4, 3, 9, 10, 14 and so on). These gaps are the counts of
	 * literal template characters between placeholders, so rewording a template means changing the
	 * matching constant. type must be non-null because equals is called on it, and the name and
	 * count strings must be non-null for their lengths. Returns the same builder it was given.
	 */
	private SpannableStringBuilder appendRunwaySpans(
			SpannableStringBuilder builder, String type, int subType,
			String nickName, String dstusername, String giftName,
			String gid, String giftCount, String win_beishu,String win_price, String number,String gameName) {
		Bitmap bitmap;
		String str = "";
		int start = 0;
		int temp;
		if (type.equals("1")) {
			str = context.getString(R.string.runway_sendgift, nickName,
					dstusername, giftCount, giftName);
			builder.append(str);
			// The white span covers the whole appended string first; the name spans set after it
			// cover sub-ranges of the same text.
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.white)), 0, str.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			// 发送人昵称
			start = nickName.length() + 4;
			// In this template the sender name sits at the very start, and the receiver name
			// begins four characters after it.
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.mb_live_chat_user_name)), 0, nickName
					.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			builder
					.setSpan(
							new ForegroundColorSpan(context.getResources()
									.getColor(R.color.mb_live_chat_user_name)),
							start, start + dstusername.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// Skips the receiver name, three literal characters and the count digits to reach the
			// icon. Example: sender "Amy", receiver "Bob", count "10": the receiver spans 7 to 10,
			// and the icon starts at 7 + 3 + 3 + 2 = 15 and covers 15 to 17.
			start = start + dstusername.length() + 3 + giftCount.length();
			File cache = CommonUtils
					.getGiftCacheDir(context);
			// The icon file is named from the gift id inside the gift cache directory.
			// ImageLoader's synchronous call reads it on the calling thread, and the bitmap is
			// null if it cannot be loaded.
			File imageFile = new File(cache, "/mgift" + gid);
			String uri = "file://" + imageFile.getAbsolutePath();
			bitmap = ImageLoader.getInstance().loadImageSync(uri);
			// The icon span covers exactly the two characters at start; if the computed offset
			// runs past the end of the text, setSpan throws IndexOutOfBoundsException.
			builder.setSpan(new LevelSpan(context, bitmap,
					1), start, start + 2,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if (type.equals("2")) {
			// Type "2" has no receiver, so the icon offset is the sender length, nine template
			// characters, then the count digits. Sender "Amy" and count "5" put the icon at 3 + 9
			// + 1 = 13.
			str = context
					.getString(R.string.runway_egg, nickName, giftCount, giftName);
			builder.append(str);
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.white)), 0, str.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			// 发送人昵称
			start = nickName.length();
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.mb_live_chat_user_name)), 0, nickName
					.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			start = start + 9 + giftCount.length();
			File cache = CommonUtils
					.getGiftCacheDir(context);
			File imageFile = new File(cache, "/mgift" + gid);
			String uri = "file://" + imageFile.getAbsolutePath();
			bitmap = ImageLoader.getInstance().loadImageSync(uri);
			builder.setSpan(new LevelSpan(context, bitmap,
					1), start, start + 2,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if (type.equals("6")) {
			// Same layout as type "1", but with a three-character gap before the receiver and nine
			// characters after it before the count.
			str = context.getString(R.string.runway_redpacket, nickName,
					dstusername, giftCount, giftName);
			builder.append(str);
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.white)), 0, str.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			// 发送人昵称
			start = nickName.length() + 3;
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.mb_live_chat_user_name)), 0, nickName
					.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			builder
					.setSpan(
							new ForegroundColorSpan(context.getResources()
									.getColor(R.color.mb_live_chat_user_name)),
							start, start + dstusername.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			start = start + dstusername.length() + 9 + giftCount.length();
			File cache = CommonUtils
					.getGiftCacheDir(context);
			File imageFile = new File(cache, "/mgift" + gid);
			String uri = "file://" + imageFile.getAbsolutePath();
			bitmap = ImageLoader.getInstance().loadImageSync(uri);
			builder.setSpan(new LevelSpan(context, bitmap,
					1), start, start + 2,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if (type.equals("7")) {
			// Sender only: the icon lands ten template characters plus the count digits after the
			// name.
			str = context.getString(R.string.runway_luckywheel, nickName,
					giftCount, giftName);
			builder.append(str);
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.white)), 0, str.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			// 发送人昵称
			start = 0;
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.mb_live_chat_user_name)), start,
					start + nickName.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			start = start + nickName.length() + 10 + giftCount.length();
			File cache = CommonUtils
					.getGiftCacheDir(context);
			File imageFile = new File(cache, "/mgift" + gid);
			String uri = "file://" + imageFile.getAbsolutePath();
			bitmap = ImageLoader.getInstance().loadImageSync(uri);
			builder.setSpan(new LevelSpan(context, bitmap,
					1), start, start + 2,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if (type.equals("13")) {
			// In this template four characters separate the sender from the receiver.
			start = 4;
			String temp_activityname = "";
			// subType 1 to 3 selects the closing phrase. Any other value leaves the phrase empty,
			// and the rest of the text still builds.
			if (subType == 1) {
				temp_activityname = "瞬间士气大增！";
			} else if (subType == 2) {
				temp_activityname = "瞬间气势如虹！";
			} else if (subType == 3) {
				temp_activityname = "瞬间霸气侧漏！";
			}
			// The receiver is passed twice, but only its first occurrence, right after the sender,
			// gets the name color.
			str = context.getString(R.string.runway_activity, nickName,
					dstusername, giftCount, giftName, dstusername,
					temp_activityname);
			builder.append(str);
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.white)), 0, str.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// sendNickName
			temp = nickName.length();
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.mb_live_chat_user_name)), 0, temp,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// recNickName
			start = temp + start;
			temp = start + dstusername.length();
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.mb_live_chat_user_name)), start, temp,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// The icon offset is the receiver's end plus three template characters and the count
			// digits. These steps reuse temp, so their order matters.
			start = temp + 3 + giftCount.length();
			// logo
			File cache = CommonUtils
					.getGiftCacheDir(context);
			File imageFile = new File(cache, "/mgift" + gid);
			String uri = "file://" + imageFile.getAbsolutePath();
			bitmap = ImageLoader.getInstance().loadImageSync(uri);
			builder.setSpan(new LevelSpan(context, bitmap,
					1), start, start + 2,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if (type.equals("17")) {
			// Three characters precede the sender name in this template, so its color span runs
			// from 3 to 3 plus the name length, and the icon sits four characters after the name.
			str = context.getString(R.string.runway_winning, nickName,
					giftName, win_beishu, number, win_price);
			builder.append(str);
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.white)), 0, str.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			temp = 3 + nickName.length();
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.mb_live_chat_user_name)), 3, temp,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// logo
			start = temp + 4;
			File cache = CommonUtils
					.getGiftCacheDir(context);
			File imageFile = new File(cache, "/mgift" + gid);
			String uri = "file://" + imageFile.getAbsolutePath();
			bitmap = ImageLoader.getInstance().loadImageSync(uri);
			builder.setSpan(new LevelSpan(context, bitmap,
					1), start, start + 2,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if (type.equals("18")) {
			// Fourteen template characters lie between the sender name and the count digits that
			// precede the icon.
			str = context.getString(R.string.runway_football, nickName,
					giftCount, giftName);
			builder.append(str);
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.white)), 0, str.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// 发送人昵称
			start = nickName.length();
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.mb_live_chat_user_name)), 0, nickName
					.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			start = start + 14 + giftCount.length();
			File cache = CommonUtils
					.getGiftCacheDir(context);
			File imageFile = new File(cache, "/mgift" + gid);
			String uri = "file://" + imageFile.getAbsolutePath();
			bitmap = ImageLoader.getInstance().loadImageSync(uri);
			builder.setSpan(new LevelSpan(context, bitmap,
					1), start, start + 2,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else if(type.equals("20")){
			// Type "20" adds no icon. It colors the sender name from offset 3 and the game name
			// from three characters after the sender's end, so gameName must be non-null.
			str = context.getString(R.string.runway_thirdgame, nickName,
					gameName, win_price);
			builder.append(str);
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.white)), 0, str.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			temp = 3 + nickName.length();
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.mb_live_chat_user_name)), 3, temp,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// 游戏名
			start = temp + 3;
			temp = start + gameName.length();
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.mb_live_chat_user_name)), start, temp,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}



		return builder;
	}

	/**
	 * Builds the type "4" text from inline literals rather than a resource, adding a segment only
	 * for a positive count; each segment ends in two spaces that its icon covers. Offsets assume
	 * the builder is empty on entry. Example: nickname "Amy" with counts 2 and 3: the phrase ends
	 * at 11, the first icon covers 17 to 19, start moves to 19, and the second icon covers 24 to
	 * 26. With both counts zero only the name and phrase appear, with no icon.
	 */
	public SpannableStringBuilder appendZodiacWinSpans(
			SpannableStringBuilder builder, String nickname,
			int lamborghiniCount, int childCount) {
		Bitmap bitmap;
		StringBuffer sb = new StringBuffer();
		sb.append(nickname + "在十二生肖中获得");
		if (lamborghiniCount > 0) {
			sb.append(lamborghiniCount + "辆兰博基尼  ");

		}
		if (childCount > 0) {
			sb.append(childCount + "个小色孩  ");

		}
		builder.append(sb);
		int start = 0;
		// sendNickName
		start = nickname.length();
		builder.setSpan(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.mb_live_chat_user_name)), 0, start,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Offsets are computed from the lengths of the same literals that were appended, so
		// editing a literal requires changing both the append and the matching length expression.
		start = start + "在十二生肖中获得".length();
		// 图片盖在每段文字后的两个空格上
		if (lamborghiniCount > 0) {
			start = start + (lamborghiniCount + "").length()
					+ "辆兰博基尼".length();
			File cache = CommonUtils
					.getGiftCacheDir(context);
			// These two icons use fixed file names rather than a gift id from the message.
			File imageFile = new File(cache, "/mgift100024");
			String uri = "file://" + imageFile.getAbsolutePath();
			bitmap = ImageLoader.getInstance().loadImageSync(uri);
			builder.setSpan(new LevelSpan(context, bitmap,
					1), start, start + 2,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// Steps past the two spaces just covered, so the second segment's offset starts after
			// them; without this the second icon would land two characters early.
			start = start + +2;
		}
		if (childCount > 0) {
			start = start + (childCount + "").length() + "个小色孩".length();
			File cache = CommonUtils
					.getGiftCacheDir(context);
			File imageFile = new File(cache, "/mgift2000214");
			String uri = "file://" + imageFile.getAbsolutePath();
			bitmap = ImageLoader.getInstance().loadImageSync(uri);
			builder.setSpan(new LevelSpan(context, bitmap,
					1), start, start + 2,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

}
