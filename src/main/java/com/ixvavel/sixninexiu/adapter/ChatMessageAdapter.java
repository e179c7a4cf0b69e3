/*
 * Turns live-room chat messages into styled rows for a list: getView picks a layout from each
 * ChatMessage's numeric msgId, formats its text from string resources, and places colours and
 * icons by index arithmetic over that exact text. Messages enter through addMessage, which folds
 * runs of low-wealth entry notices into one, and trimMessages cuts the list down once it grows
 * past 150. Badge placeholders such as [level] are removed by stripTags first, and applyTagSpans
 * then covers the remaining ones with icon spans, so both must see the same string. Icon spans are
 * reused through three LRU caches that clearCaches empties. Taps on a row reach a per-holder
 * MessageClickListener, which opens a user menu through BlacklistHelper or a two-user report
 * popup.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.activity.RegisterActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.GiftInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.ZodiacGiftInfo;
import com.ixvavel.sixninexiu.common.util.AppInitHelper;
import com.ixvavel.sixninexiu.common.util.BlacklistHelper;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.FaceHost;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;
import com.ixvavel.sixninexiu.service.DownLoadService;
import com.ixvavel.sixninexiu.view.LevelSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each row is a single TextView, and all formatting happens in getView from the shared messages
 * list.
 */
public class ChatMessageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Messages currently shown, in display order; getCount and getView index into this list
	 * directly.
	 */
	private List<ChatMessage> messages;
	/**
	 * Scratch list used only inside trimMessages to hold the kept tail while messages is cleared;
	 * it is emptied again before that method returns.
	 */
	private List<ChatMessage> pendingMessages;
	/**
	 * Singleton whose formatContent converts the text of plain chat messages (msgId 3 without an
	 * image tag).
	 */
	private AppInitHelper userManager;
	/**
	 * Keyed by drawable resource id and shared by the level, rank, guard, vip, love and wealth
	 * helpers, so the same id always yields the same LevelSpan object; capacity 10.
	 */
	private LruCache<Integer, LevelSpan> resourceSpanCache;
	/**
	 * Keyed by gift id as a string, or by the two fixed keys used for the heart and sofa icons;
	 * capacity 10.
	 */
	private LruCache<String, LevelSpan> giftSpanCache;
	/**
	 * Keyed by car id and filled only by applyEnterColors; capacity 10.
	 */
	private LruCache<Integer, LevelSpan> carSpanCache;

	/**
	 * Host room callbacks: room info and id, the popup anchor, the host page for activity results,
	 * and leaving the room.
	 */
	private FaceHost						roomCallback;
	/**
	 * Report popup views, inflated on the first showReportPopup call and reused for every later
	 * popup.
	 */
	private View 							reportView;
	private TextView 						reportText;
	private TextView 						blacklistText;
	private LinearLayout					popupLayout;
	private TextView 						cancelText;
	private PopupWindow 					popupWindow;
	private BlacklistHelper 					shareHelper;
	/**
	 * Placeholder tokens inside string resources. stripTags removes those that do not apply, and
	 * applyTagSpans overlays the rest with icons; their lengths feed the offset arithmetic
	 * ("[level]" is 7 characters, "[vip]" 5).
	 */
	private String 						levelTag = "[level]";
	private String 						vipTag = "[vip]";
	private String 						guardTag = "[guard]";
	private String 						loveTag = "[love]";
	private String 						rankTag = "[rank]";
	
	/**
	 * Handed to BlacklistHelper after a name in the report popup is tapped, so the popup closes
	 * when the helper signals a dismissal.
	 */
	private BlacklistHelper.DismissCallback dismissListener = new BlacklistHelper.DismissCallback() {

        @Override
	    public void onDismiss() {
	        if(popupWindow != null && popupWindow.isShowing()){
	            popupWindow.dismiss();
	        }
	    }
    };

	/**
	 * All three caches start empty with room for 10 spans each. The helper is created here, but
	 * openUserMenu and the popup listeners recreate it if it is ever null.
	 */
	public ChatMessageAdapter(Context context, FaceHost callback) {
		this.context = context;
		messages = new ArrayList<ChatMessage>();
		pendingMessages = new ArrayList<ChatMessage>();
		this.userManager = AppInitHelper.getInstance();
		roomCallback = callback;
		shareHelper = new BlacklistHelper();
		giftSpanCache = new LruCache<String, LevelSpan>(10);
		resourceSpanCache = new LruCache<Integer, LevelSpan>(10);
		carSpanCache = new LruCache<Integer, LevelSpan>(10);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the ChatMessage stored at that position.
		return position;
	}
	
	/**
	 * Only when a user is logged in does the nickname pass through CommonUtils.formatNickname
	 * together with that user's own nickname. Span offsets are later computed from this same
	 * decorated value, so text and offsets must both go through it.
	 */
	private String decorateNickname (String nickname) {
	    if (NineShowApplication.mUserBase != null) {
	        nickname = CommonUtils.formatNickname(nickname, NineShowApplication.mUserBase.getNickname());
	    }
	    return nickname;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		long beforeTime = System.nanoTime();
		ViewHolder holder;
		// A recycled row already carries its holder as a tag; a newly inflated row gets one stored
		// so the next recycle finds it.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.mb_item_liveroom_chat, null);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		}
		// Visibility is reset first because a recycled row may have been hidden by the
		// out-of-range branch below.
		holder.contentView.setVisibility(View.VISIBLE);
		// Only the chat (3) and gift (8, 11, 23) cases fill this; at the end it decides whether
		// spans stay clickable and what a tap on the row opens.
		String nickname = "";
		// A position past the end of the list yields a hidden row instead of an exception.
		if (null != messages && messages.size() <= position) {
			holder.contentView.setVisibility(View.GONE);
			return convertView;
		}
		final ChatMessage message = messages.get(position);
		// Link movement is enabled so ClickableSpans respond; rows that end up with a nickname
		// have it removed again after the switch.
		holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
		holder.contentView.setTextColor(context.getResources().getColor(
				R.color.mb_live_chat_msg));
		
		// Each msgId selects a template. Offsets inside each case assume the exact wording of the
		// resource it formats, so changing a resource string means changing the arithmetic with
		// it.
		switch (message.getMsgId()) {
		case 3: {
			// Set whenever a non-blank target name exists, telling applyNameColors to colour that
			// second name as well.
			boolean hasSelfMention = false;
			// Content that holds an inline img style is not put into the text. Instead,
			// buildColorBar appends a face span derived from the image file name.
			if (message.getContent().indexOf("<img style=") != -1) {
				String nicknameFormat;
				// A blank target name selects the one-name template; otherwise the two-name
				// template includes the target.
				if ("".equals(message.getDstusername().trim()))
					nicknameFormat = context.getString(
							R.string.mb_live_chat_user_say, decorateNickname(message.getNickname()),
							"");
				else {
					nicknameFormat = context.getString(
							R.string.mb_live_chat_user_say2b, decorateNickname(message
									.getNickname()), message.getDstusername(), "");
					hasSelfMention = true;
				}
				// Tags are stripped before the builder is made, so applyNameColors scans the very
				// string that sits in the builder.
				nicknameFormat = stripTags(nicknameFormat, message);
				SpannableStringBuilder builder = new SpannableStringBuilder(
						nicknameFormat);
				applyNameColors(nicknameFormat, message, builder, hasSelfMention);
				nickname = decorateNickname(message.getNickname());
				// The colour-bar span is appended after the name colours, so it does not shift any
				// offset computed above.
				builder.append(buildColorBar(message));
				holder.contentView.setText(builder);
			} else {
				String nicknameFormat;
				if ("".equals(message.getDstusername().trim()))
					nicknameFormat = context.getString(
							R.string.mb_live_chat_user_say, decorateNickname(message.getNickname()),
							message.getContent());
				else {
					nicknameFormat = context.getString(
							R.string.mb_live_chat_user_say2b, decorateNickname(message
									.getNickname()), message.getDstusername(),
							message.getContent());
					hasSelfMention = true;
				}

				nicknameFormat = stripTags(nicknameFormat, message);
				SpannableStringBuilder builder = new SpannableStringBuilder(
						nicknameFormat);
				applyNameColors(nicknameFormat, message, builder, hasSelfMention);
				nickname = decorateNickname(message.getNickname());
				// Name colours are applied before formatContent, and the builder it returns is
				// what the row displays.
				builder = userManager.formatContent(builder);
				holder.contentView.setText(builder);
			}

		}
			break;
		case -6:
		case -5: {
			// index is one past the time. The spans assume a two-character word there, then a
			// space, the nickname, a space, a four-character game name and four more characters
			// before the gifts. Example: time "12:30" gives index 6, the coloured word at 6–8 and
			// the nickname starting at 9.
			int index = message.getTime().length() + 1;
			String nicknameFormat2 = context.getString(
					R.string.live_chat_zodiac, message.getTime(),
					message.getNickname()) + " ";
			// Every gift message is followed by a space; that space is the single character the
			// gift icon span later covers.
			for (ZodiacGiftInfo gift : message.getGifts()) {
				nicknameFormat2 += gift.getMessage() + " ";
			}
			SpannableStringBuilder builder2 = new SpannableStringBuilder(
					nicknameFormat2);
			builder2.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.live_chat_time)), 0, message.getTime()
					.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder2.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.live_chat_congratulations)), index,
					index + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder2.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.mb_live_chat_user_name)),
					index + 2 + 1,
					index + 2 + 1 + message.getNickname().length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder2.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.live_chat_gamename)),
					index + 2 + 1 + message.getNickname().length() + 1, index
							+ 2 + 1 + message.getNickname().length() + 1 + 4,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			// Start of the first gift message. Example: index 6 and nickname "Ann" give
			// 6+2+1+3+1+4+4 = 21.
			int giftBeginIndex = index + 2 + 1 + message.getNickname().length()
					+ 1 + 4 + 4;
			// For each gift, the message text is coloured and the icon goes on the following
			// space. The next gift starts one past that space, which matches how the string was
			// concatenated above.
			for (ZodiacGiftInfo gift : message.getGifts()) {
				int giftEndIndex = giftBeginIndex + gift.getMessage().length();
				builder2.setSpan(
						new ForegroundColorSpan(context.getResources().getColor(
								R.color.live_chat_prizename)), giftBeginIndex,
						giftEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				// Gift icons are files named mgift<gid> in the gift cache directory. A missing
				// file triggers a gift list reload through DownLoadService, and the gift is shown
				// without an icon.
				File giftFolder = CommonUtils.getGiftCacheDir(context);
				String gid = gift.getGid();
				File giftFile = new File(giftFolder, "/mgift" + gid);
				if (giftFile.exists()) {
					// A cached span is reused for the same gid, so the file is decoded
					// synchronously only on the first bind after a cache miss.
					if (giftSpanCache.get(gid) == null) {
						Bitmap giftIcon = ImageLoader.getInstance().loadImageSync(
								"file://" + giftFile.getAbsolutePath());
						LevelSpan span = new LevelSpan(context, giftIcon, 0);
						builder2.setSpan(span, giftEndIndex, giftEndIndex + 1,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						giftSpanCache.put(gid, span);
					} else {
						builder2.setSpan(giftSpanCache.get(gid), giftEndIndex,
								giftEndIndex + 1,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				} else {
					startGiftDownload();
				}
				giftBeginIndex = giftEndIndex + 1;
			}
			holder.contentView.setText(builder2);
		}
			break;
		// Entry notices; car ids at or above 2000000 switch to the car templates and enable the
		// car icon.
		case 1001:
		case 1100:
			holder.contentView.setTextColor(context.getResources().getColor(
					R.color.mb_live_chat_user_enter));
			String enterDescription = "";
			boolean hasCarChecked = false;
			// car ids below 2000000 mean the user enters without a car
			if (message.getCarId() < 2000000) {
				// isRich on the wealth value chooses between the rich and normal wording; the
				// identity prefix is glued onto the nickname as one argument.
				if (CommonUtils.isRich(message.getWealth())) {
					enterDescription = context.getString(
							R.string.mb_live_enter_room_rich, message.getIntoRoomIdentity() + message.getNickname(), accountTag(message));
				} else {
					enterDescription = context.getString(
							R.string.mb_live_enter_room_nomal, message.getIntoRoomIdentity() + message.getNickname(), accountTag(message));
				}
				hasCarChecked = false;
			} else {
				if (CommonUtils.isRich(message.getWealth())) {
					enterDescription = context.getString(
							R.string.mb_live_enter_room_rich_car, message.getIntoRoomIdentity() + message.getNickname(), accountTag(message),
							message.getCarName());
				} else {
					enterDescription = context.getString(
							R.string.mb_live_enter_room_car, message.getIntoRoomIdentity() + message.getNickname(), accountTag(message),
							message.getCarName());
				}
				// Tells applyEnterColors to locate and decorate the car name.
				hasCarChecked = true;
			}

			// Stripped before building so applyEnterColors and applyTagSpans index into the same
			// text.
			enterDescription = stripTags(enterDescription, message);
			SpannableStringBuilder enterBuilder = new SpannableStringBuilder(
					enterDescription);
			applyEnterColors(enterDescription, message, enterBuilder,
					hasCarChecked);
			holder.contentView.setText(enterBuilder);
			break;
		case 1000:
			holder.contentView.setTextColor(context.getResources().getColor(
					R.color.mb_live_chat_system_default));
			// Plain system text shown as it is, in the default system colour.
			String contentDes = message.getContent();
			SpannableStringBuilder contentBuilder = new SpannableStringBuilder(
					contentDes);
			holder.contentView.setText(contentBuilder);
			break;
		case -2:
		case -4:
			holder.contentView.setTextColor(context.getResources().getColor(
					R.color.mb_live_chat_system_default));
			SpannableStringBuilder systemBuilder = new SpannableStringBuilder(
					message.getContent());
			// ActionSpan 2 covers characters 77 and 78 of the content. The content must be at
			// least 79 characters long, because setSpan rejects a range past the end of the text.
			systemBuilder.setSpan(new ActionSpan(2), 77, 79,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.contentView.setText(systemBuilder);
			break;
		case -3:
		case -1:
			holder.contentView.setTextColor(context.getResources().getColor(
					R.color.mb_live_chat_system_default));
			SpannableStringBuilder systemUnregisterBuilder = new SpannableStringBuilder(
					message.getContent());
			// ActionSpan 0 (register) covers characters 56–57 and ActionSpan 1 (login) covers
			// 59–60; -1 also gets ActionSpan 2 at 109–110, so that content must be at least 111
			// characters long.
			systemUnregisterBuilder.setSpan(new ActionSpan(0), 56, 58,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			systemUnregisterBuilder.setSpan(new ActionSpan(1), 59, 61,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			if (-1 == message.getMsgId()) {
				systemUnregisterBuilder.setSpan(new ActionSpan(2), 109, 111,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			holder.contentView.setText(systemUnregisterBuilder);
			break;
		case -8:
            holder.contentView.setTextColor(context.getResources().getColor(R.color.mb_live_chat_system_default));
            // "系统消息：" is five characters, so index 5 is the sixth character of the formatted line
            // when the template places this prefix first.
            String systemMessage = context.getString(R.string.mb_live_chat_item_text_public, "系统消息：", message.getContent());
            SpannableStringBuilder systemMessageBuilder = new SpannableStringBuilder(systemMessage);
            // Only type "248" gets the drawable over that single character.
            if (message.getType().equals("248")) {
                systemMessageBuilder.setSpan(new LevelSpan(context, R.drawable.mb_chat_share_caidan), 5, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // A non-empty activity URL makes the whole line one link to AdvertiseActivity.
            if (!TextUtils.isEmpty(message.getActivityUrl())) {
                systemMessageBuilder.setSpan(new ActivityLinkSpan(message.getActivityUrl()), 0, systemMessage.toString().length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.contentView.setText(systemMessageBuilder);
            break;
		case 8:
		case 11:
		case 23: {
			holder.contentView.setTextColor(context.getResources().getColor(
					R.color.mb_live_chat_description_gift));
			String giftDescription = context.getString(
					R.string.mb_live_chat_send_gift, decorateNickname(message.getNickname()),
					message.getDstusername(), message.getGiftName(),
					message.getGiftCount() + "");
			giftDescription = stripTags(giftDescription,message);
			SpannableStringBuilder giftBuilder = new SpannableStringBuilder(
					giftDescription);
			// applyTagSpans returns the index one past the last badge tag, which is where the
			// decorated nickname starts.
			int currentIndex = applyTagSpans(giftDescription, message, giftBuilder);
			int nicknameEndIndex = currentIndex + decorateNickname(message.getNickname()).length();
			// The gift template is assumed to hold one character after the nickname, one character
			// coloured white, one more character, then the target name three characters after the
			// nickname's end.
			giftBuilder
					.setSpan(
							new ForegroundColorSpan(context.getResources()
									.getColor(R.color.white)),
							nicknameEndIndex + 1, nicknameEndIndex + 2,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			giftBuilder
					.setSpan(
							new ForegroundColorSpan(context.getResources()
									.getColor(R.color.mb_live_chat_user_name)),
							currentIndex, nicknameEndIndex,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			giftBuilder
					.setSpan(
							new ForegroundColorSpan(context.getResources()
									.getColor(R.color.mb_live_chat_user_name)),
							nicknameEndIndex + 3,
							nicknameEndIndex + 3
									+ message.getDstusername().length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			nickname = decorateNickname(message.getNickname());
			// The icon slot is one character, three past the end of the target name. Example: tags
			// end at 8, "Ann" spans 8–11, "Bo" spans 14–16, and the icon sits at 19.
			int currentLeft = nicknameEndIndex + 3 + message.getDstusername().length() + 3;
			int currentRight = currentLeft + 1;
			// msgId 8 uses the downloaded gift file; 11 and 23 use the bundled heart and sofa
			// drawables.
			if (message.getMsgId() == 8) {
				File giftFolder = CommonUtils.getGiftCacheDir(context);
				File giftFile = new File(giftFolder, "/mgift"
                        + message.getGid());
				if (giftFile.exists()) {
					if(giftSpanCache.get(message.getGid() +"") == null) {
						Bitmap giftIcon = ImageLoader.getInstance().loadImageSync(
								"file://" + giftFile.getAbsolutePath());
						LevelSpan span = new LevelSpan(context, giftIcon, 1);
						giftBuilder.setSpan(span, currentLeft, currentRight,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						giftSpanCache.put(message.getGid() +"", span);
					} else {
						giftBuilder
								.setSpan(
										giftSpanCache.get(message.getGid() +""),
										currentLeft,
										currentRight,
										Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				} else {
					startGiftDownload();
				}
			} else if (message.getMsgId() == 11) {
				// fixed cache key for the send-heart icon span
				if(giftSpanCache.get("2130838350") == null) {
					// The bundled drawable span is built once and then served from the same gift
					// cache as downloaded icons.
					LevelSpan span = new LevelSpan(
							context, R.drawable.ns_live_chat_sendheart, 1);
					giftBuilder.setSpan(span, currentLeft,
							currentRight,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					giftSpanCache.put("2130838350", span);
				} else {
					giftBuilder.setSpan(giftSpanCache.get("2130838350"), currentLeft,
							currentRight,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				
			} else if (message.getMsgId() == 23) {
				// fixed cache key for the send-sofa icon span
				if(giftSpanCache.get("2130838351") == null) {
					LevelSpan span = new LevelSpan(
							context, R.drawable.ns_live_chat_sendsofa, 1);
					giftBuilder.setSpan(span, currentLeft,
							currentRight,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					giftSpanCache.put("2130838351", span);
				} else {
					giftBuilder.setSpan(giftSpanCache.get("2130838351"), currentLeft,
							currentRight,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				
			}
			holder.contentView.setText(giftBuilder);
		}
			break;
		case 9: {
			// Offsets assume the prize template begins with the time, a separator, the icon, the
			// coloured word and a separator. Example: time "12:30" puts the icon at 6, the
			// coloured word at 7–8 and the nickname from 10.
			int firstEndIndex = message.getTime().length() + 5;
			// A null nickname is formatted as "null", so its span covers those four characters.
			int nicknameEndIndex = firstEndIndex + String.valueOf(message.getNickname()).length();
			// The target name is taken to end one character before this index and to start three
			// characters after the nickname. Example: nickname end 13 with "Bo" gives 19, and the
			// target is coloured at 16–18.
			int dstNameEndIndex = nicknameEndIndex +4 + message.getDstusername().length();
			String daScendingText = context.getString(R.string.live_chat_win_prize_text,
					message.getTime(),message.getNickname(),message.getDstusername(),message.getGiftName(),message.getWin_beishu()+"",
					message.getWin_num()+"",message.getWin_price()+"");
			SpannableStringBuilder builder = new SpannableStringBuilder(
					daScendingText);
			builder.setSpan(new LevelSpan(context, R.drawable.ns_live_chat_xixun), firstEndIndex-4, firstEndIndex-3,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.live_chat_congratulations)), message.getTime()
							.length() + 2, message.getTime().length() + 4,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.mb_live_chat_user_name)), firstEndIndex,
					nicknameEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.mb_live_chat_user_name)),  dstNameEndIndex - message.getDstusername().length() - 1,
					 dstNameEndIndex - 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			File giftFolder = CommonUtils.getGiftCacheDir(context);
			File giftFile = new File(giftFolder, "/mgift"
					+ message.getGid());
			// Here the gift icon covers the whole gift name range, not one character. A missing
			// file leaves the name as text and starts no download.
			if (giftFile.exists()) {
				if (giftSpanCache.get(message.getGid() + "") == null) {
					Bitmap giftIcon = ImageLoader.getInstance().loadImageSync(
							"file://" + giftFile.getAbsolutePath());
					LevelSpan span = new LevelSpan(context, giftIcon, 1);
					builder.setSpan(span, dstNameEndIndex +1, dstNameEndIndex + 1 + message.getGiftName().length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					giftSpanCache.put(message.getGid()+"", span);
				} else {
					builder.setSpan(giftSpanCache.get(message.getGid()+""), dstNameEndIndex +1, dstNameEndIndex + 1 + message.getGiftName().length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			holder.contentView.setText(builder);
		}
			break;
		case 14: {
			// The manager, ban, unban and kick notices (14–18) put one colour over the whole
			// formatted line.
			String mgrCancellationText = context.getString(
					R.string.mb_live_chat_item_set_manager,
					message.getDstusername());
			SpannableStringBuilder mgrCancellationBuilder = new SpannableStringBuilder(
					mgrCancellationText);
			mgrCancellationBuilder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.mb_live_chat_description_entroom)), 0,
					mgrCancellationText.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.contentView.setText(mgrCancellationBuilder);
		}
			break;
		case 15: {
			String mgrCancellationText = context.getString(
					R.string.mb_live_chat_item_cancel_manager,
					message.getDstusername());
			SpannableStringBuilder mgrCancellationBuilder = new SpannableStringBuilder(
					mgrCancellationText);
			mgrCancellationBuilder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.mb_live_chat_description_entroom)), 0,
					mgrCancellationText.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.contentView.setText(mgrCancellationBuilder);
		}
			break;
		case 16: {
			String mgrCancellationText = context.getString(
					R.string.mb_live_chat_item_banspeak,
					message.getDstusername());
			SpannableStringBuilder mgrCancellationBuilder = new SpannableStringBuilder(
					mgrCancellationText);
			mgrCancellationBuilder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.mb_live_chat_description_entroom)), 0,
					mgrCancellationText.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.contentView.setText(mgrCancellationBuilder);
		}
			break;
		case 17: {
			String mgrCancellationText = context.getString(
					R.string.mb_live_chat_item_recoverspeak,
					message.getDstusername());
			SpannableStringBuilder mgrCancellationBuilder = new SpannableStringBuilder(
					mgrCancellationText);
			mgrCancellationBuilder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.mb_live_chat_description_entroom)), 0,
					mgrCancellationText.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.contentView.setText(mgrCancellationBuilder);
		}
			break;
		case 18: {
			String mgrCancellationText = context.getString(
					R.string.mb_live_chat_item_kick, message.getNickname(),
					message.getDstusername());
			SpannableStringBuilder mgrCancellationBuilder = new SpannableStringBuilder(
					mgrCancellationText);
			mgrCancellationBuilder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.mb_live_chat_description_entroom)), 0,
					mgrCancellationText.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.contentView.setText(mgrCancellationBuilder);
		}
			break;
		case 26: {
			// index1 is one past the time and index2 two further on. Example: time "12:30" and
			// nickname "Ann" colour the word at 6–8, the nickname at 9–12 and the game name at
			// 13–16.
			int index1 = message.getTime().length() + 1;
			int index2 = index1 + 2;
			String godEggDescription = "";
			StringBuffer giftBuffer = new StringBuffer();
			List<GiftInfo> giftInfos = message.getEggRewardList();
			// Each reward is written as its count, the character 个 and its name, with ", " between
			// entries; a null or empty list leaves the reward text empty and its span zero-length.
			if(giftInfos != null && giftInfos.size() > 0){
				for (int j = 0; j < giftInfos.size(); j ++) {
					if (j == giftInfos.size() - 1) {
						giftBuffer.append(giftInfos.get(j).getNum() + "个" + giftInfos.get(j).getName());
					} else {
						giftBuffer.append(giftInfos.get(j).getNum() + "个" + giftInfos.get(j).getName() + ", ");
					}
				}
			}
			// A positive award count selects the template with the extra lucky-award clause, which
			// the span block further below colours.
			if(message.getAwardCount() > 0){
				godEggDescription = context.getString(
						R.string.live_chat_glod_egg_luck, message.getTime(), message.getNickname(), 
						giftBuffer.toString(), message.getAwardCount() + "", message.getAwardGiftName());
			}else{
				godEggDescription = context.getString(
						R.string.live_chat_glod_egg, message.getTime(), message.getNickname(), 
						giftBuffer.toString());
			}
			SpannableStringBuilder godEggBuilder = new SpannableStringBuilder(
					godEggDescription);
			godEggBuilder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.live_chat_time)), 0, message.getTime()
							.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			godEggBuilder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.live_chat_congratulations)), index1,
					index2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			godEggBuilder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.mb_live_chat_user_name)),
					index2 + 1,
					index2 + 1 + message.getNickname().length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			godEggBuilder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.live_chat_gamename)),
					index2 + 1 + message.getNickname().length() + 1, index2 + 1
							+ message.getNickname().length() + 1 + 3,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// Rewards begin four characters after the game name. Example continues: 8+1+3+1+3+4 =
			// 20.
			int giftBeginIndex = index2 + 1 + message.getNickname().length()
					+ 1 + 3 + 4;
			int giftEndIndex = giftBeginIndex + giftBuffer.toString().length();
			godEggBuilder.setSpan(new ForegroundColorSpan(context
					.getResources().getColor(R.color.live_chat_prizename)),
					giftBeginIndex, giftEndIndex,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			if (message.getAwardCount() > 0) {
				// The lucky clause is assumed to begin one character after the rewards: a
				// seven-character phrase, then a five-character coloured stretch.
				int luckBeginIndex = giftEndIndex + 1;
				int luckEndIndex = luckBeginIndex + 7;
				godEggBuilder.setSpan(new ForegroundColorSpan(context
						.getResources().getColor(R.color.live_chat_gamename)),
						luckBeginIndex, luckEndIndex,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				int luckLuckBeginIndex = luckEndIndex + 5;
				godEggBuilder.setSpan(new ForegroundColorSpan(context
						.getResources().getColor(R.color.live_chat_congratulations)),
						luckEndIndex, luckLuckBeginIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				int luckLuckGiftName = luckLuckBeginIndex + 1;
				// The award span covers the award name plus the digits of its count plus three
				// template characters. Example: "Rose" with count 12 covers 4+2+3 = 9 characters.
				int luckLuckGiftCount = luckLuckGiftName + message.getAwardGiftName().length() + String.valueOf(message.getAwardCount()).length() + 3;
				godEggBuilder.setSpan(new ForegroundColorSpan(context
						.getResources().getColor(R.color.live_chat_prizename)), luckLuckGiftName, luckLuckGiftCount, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			holder.contentView.setText(godEggBuilder);
		}
			break;
		case 90: {
			// Same layout as msgId 26, but with a ten-character game name and the gift count and
			// name formatted directly instead of a reward list.
			int index1 = message.getTime().length() + 1;
			int index2 = index1 + 2;
			String godEggDescription = "";
			if(message.getAwardCount() > 0){
				godEggDescription = context.getString(
						R.string.live_chat_luck_football_luck, message.getTime(), message.getNickname(), 
						message.getGiftCount() + "", message.getGiftName(), message.getAwardCount() + "", message.getAwardGiftName());
			}else{
				godEggDescription = context.getString(
						R.string.live_chat_luck_football, message.getTime(), message.getNickname(), 
						message.getGiftCount() + "", message.getGiftName());
			}
			SpannableStringBuilder godEggBuilder = new SpannableStringBuilder(
					godEggDescription);
			godEggBuilder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.live_chat_time)), 0, message.getTime()
							.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			godEggBuilder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.live_chat_congratulations)), index1,
					index2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			godEggBuilder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.mb_live_chat_user_name)),
					index2 + 1,
					index2 + 1 + message.getNickname().length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			godEggBuilder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.live_chat_gamename)),
					index2 + 1 + message.getNickname().length() + 1, index2 + 1
							+ message.getNickname().length() + 1 + 10,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// Example: time "12:30" and nickname "Ann" start the gift at 8+1+3+1+10+1 = 24; count
			// 5 with "Rose" ends it at 24+4+1+3 = 32.
			int giftBeginIndex = index2+ 1 + message.getNickname().length() + 1 + 10 + 1;
			int giftEndIndex = giftBeginIndex + message.getGiftName().length() + String.valueOf(message.getGiftCount()).length() + 3;
			godEggBuilder.setSpan(new ForegroundColorSpan(context
					.getResources().getColor(R.color.live_chat_prizename)),
					giftBeginIndex, giftEndIndex,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			if (message.getAwardCount() > 0) {
				int luckBeginIndex = giftEndIndex + 1;
				int luckEndIndex = luckBeginIndex + 7;
				godEggBuilder.setSpan(new ForegroundColorSpan(context
						.getResources().getColor(R.color.live_chat_gamename)),
						luckBeginIndex, luckEndIndex,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				int luckLuckBeginIndex = luckEndIndex + 5;
				godEggBuilder.setSpan(new ForegroundColorSpan(context
						.getResources().getColor(R.color.live_chat_congratulations)),
						luckEndIndex, luckLuckBeginIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				int luckLuckGiftName = luckLuckBeginIndex + 1;
				int luckLuckGiftCount = luckLuckGiftName + message.getAwardGiftName().length() + String.valueOf(message.getAwardCount()).length() + 3;
				godEggBuilder.setSpan(new ForegroundColorSpan(context
						.getResources().getColor(R.color.live_chat_prizename)), luckLuckGiftName, luckLuckGiftCount, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			holder.contentView.setText(godEggBuilder);
		}
			break;
		case -7:
			// The line is the time, a space and the content, then each gift message with a
			// trailing space; beginIndex marks where the gift messages start.
			String zodiacReport = message.getTime() + " "
					+ message.getContent();
			int beginIndex = zodiacReport.length();
			for (ZodiacGiftInfo info : message.getGifts()) {
				zodiacReport += info.getMessage() + " ";
			}
			SpannableStringBuilder zodiacBuilder = new SpannableStringBuilder(
					zodiacReport);
			zodiacBuilder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.live_chat_time)), 0, message.getTime()
							.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			for (ZodiacGiftInfo info : message.getGifts()) {
				// The cursor is advanced past the gift message, and the icon covers the following
				// space, which keeps it in step with the concatenation above.
				beginIndex = beginIndex + info.getMessage().length();
				int giftEndIndex = beginIndex + 1;
				// gid is parsed with Integer.parseInt and passed to LevelSpan as its int argument,
				// so a non-numeric gid throws NumberFormatException.
				zodiacBuilder
						.setSpan(
								new LevelSpan(context, Integer.parseInt(info
										.getGid()), 1), beginIndex,
								giftEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				beginIndex = giftEndIndex;
			}
			holder.contentView.setText(zodiacBuilder);

			break;

		case 34: {
			holder.contentView.setTextColor(context.getResources().getColor(R.color.mb_live_chat_system_default));
			// An empty type gives a generic system line: it links to the activity URL when rid is
			// "0" and has a URL, and otherwise links to the room rid.
			if (TextUtils.isEmpty(message.getType())) {
				String systemMessage34 = context.getString(R.string.mb_live_chat_item_text_public, "系统消息：", message.getContent());
				SpannableStringBuilder systemMessageBuilder34 = new SpannableStringBuilder(systemMessage34);
				int timeEndIndex = message.getTime().length();
				systemMessageBuilder34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, timeEndIndex,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				if ("0".equals(message.getRid())) {
					if (!TextUtils.isEmpty(message.getActivityUrl())) {
						systemMessageBuilder34.setSpan(new ActivityLinkSpan(message.getActivityUrl()), 0, systemMessage34.toString().length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				} else {
					systemMessageBuilder34.setSpan(new RoomLinkSpan(message.getRid(), message.getIsplay(), message.getRoomType()), 0,
							systemMessage34.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				holder.contentView.setText(systemMessageBuilder34);
			} else {
				// type 1 小红包、2 大红包、3 财神红包、5 家族红包、4 带房间链接的系统消息
				String type = message.getType();
				// a and b walk the formatted red-packet text by adding the lengths of the fixed
				// words in the local strings and of the inserted values. Those strings only supply
				// lengths, so they must match the resource wording character for character.
				int a = 0;
				int b = 0;
				SpannableStringBuilder builder34;
				// Example with nickname "Ann", target "Bo" and count 3: the sender icon goes at 5,
				// the target level icon at 10, the packet icon at 11+2+5+1+1 = 20, and a last
				// target icon at 26.
				if ("1".equals(type)) {
					String system = "系统消息：";
					String name1 = "在";
					String name2 = "房间派发了";
					String name3 = "个";
					String name4 = "小红包~！";
					String text34 = context.getString(R.string.mblive_chat_bonuses_text4,
							message.getNickname(), message.getDstusername(),
							message.getGiftCount() + "", message.getDstusername());
					builder34 = new SpannableStringBuilder(text34);
					a = 0;
					b = a + system.length();
					// When sender and target share a name, the first icon uses the anchor level
					// from dstlevel; otherwise it uses the wealth level from wealthlevel.
					if (message.getNickname().equals(message.getDstusername())) {
						setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
					} else {
						setWealthSpan(builder34, 1, message.getWealthlevel(), b, b + 1);
					}
					a = b + 1;
					b = a + name1.length() + message.getNickname().length();
					setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
					b = b + 1;
					a = b + message.getDstusername().length() + name2.length()
							+ (message.getGiftCount() + "").length() + name3.length();
					builder34.setSpan(new LevelSpan(context, R.drawable.ns_small_bonuses, 1), a, a + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					a = a + 1;
					b = a + name4.length();
					setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
					holder.contentView.setText(builder34);
				} else if ("2".equals(type)) {
					// The three-second notice also links from the end of the time prefix through
					// the end of the closing phrase to the room rid.
					if (message.getSeconds() == 3) {
						int addrStart = 0;
						String system = "系统消息：";
						String name1 = "在";
						String name2 = "直播间准备";
						String name3 = "分钟之后派发";
						String name4 = "个";
						String name5 = "大红包，见者有份，速来领红包！";
						String text34 = context.getString(R.string.mblive_chat_bonuses_text1,
								message.getNickname(), message.getDstusername(), message.getSeconds() + "", message.getGiftCount() + "", "大红包");
						builder34 = new SpannableStringBuilder(text34);
						a = addrStart;
						b = a + system.length();
						if (message.getNickname().equals(message.getDstusername())) {
							setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						} else {
							setWealthSpan(builder34, 1, message.getWealthlevel(), b, b + 1);
						}
						a = b + 1;
						b = a + name1.length() + message.getNickname().length();
						setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						b = b + 1;
						a = b + message.getDstusername().length() + name2.length()
								+ (message.getSeconds() + "").length() + name3.length() + (message.getGiftCount() + "").length()
								+ name4.length();
						builder34.setSpan(new LevelSpan(context, R.drawable.ns_big_bonuses, 1), a, a + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						a = a + 1;
						b = a + name5.length();
						builder34.setSpan(new RoomLinkSpan(message.getRid(), message.getIsplay(), message.getRoomType()), message.getTime().length(), b,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						holder.contentView.setText(builder34);
					} else if (message.getSeconds() > 0) {
						String system = "系统消息：";
						String name1 = "将在";
						String name2 = "分钟之后派发";
						String name3 = "个";
						String text34 = context.getString(R.string.mblive_chat_bonuses_text2, message.getNickname(), message.getSeconds() + "",
								message.getGiftCount() + "", "大红包");
						builder34 = new SpannableStringBuilder(text34);
						a = 0;
						b = a + system.length();
						if (message.getNickname().equals(message.getDstusername())) {
							setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						} else {
							setWealthSpan(builder34, 1, message.getWealthlevel(), b, b + 1);
						}
						a = b + 1;
						b = a + name1.length() + message.getNickname().length();
						a = b + (message.getSeconds() + "").length() + name2.length() + (message.getGiftCount() + "").length()
								+ name3.length();
						builder34.setSpan(new LevelSpan(context, R.drawable.ns_big_bonuses, 1), a, a + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						holder.contentView.setText(builder34);
					} else {
						String system = "系统消息：";
						String name1 = "向";
						String name2 = "直播间的所有用户派发了";
						String name3 = "个";
						String name4 = "大红包，感谢";
						String text34 = context.getString(R.string.mblive_chat_bonuses_text3,
								message.getNickname(), message.getDstusername(), message.getGiftCount() + "", "大红包", message.getNickname());
						builder34 = new SpannableStringBuilder(text34);
						a = 0;
						b = a + system.length();
						if (message.getNickname().equals(message.getDstusername())) {
							setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						} else {
							setWealthSpan(builder34, 1, message.getWealthlevel(), b, b + 1);
						}
						a = b + 1;
						b = a + name1.length() + message.getNickname().length();
						setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						b = b + 1;
						a = b + message.getDstusername().length() + name2.length() + (message.getGiftCount() + "").length()
								+ name3.length();
						builder34.setSpan(new LevelSpan(context, R.drawable.ns_big_bonuses, 1), a, a + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						a = a + 1;
						b = a + name4.length();
						setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						holder.contentView.setText(builder34);
					}
				} else if ("5".equals(type)) {
					if (message.getSeconds() == 3) {
						int addrStart = 0;
						String system = "系统消息：";
						String name1 = "在";
						String name2 = "直播间准备";
						String name3 = "分钟之后派发";
						String name4 = "个";
						String name5 = "家族红包，见者有份，速来领红包！";
						String text34 = context.getString(R.string.mblive_chat_bonuses_text1,
								message.getNickname(), message.getDstusername(), message.getSeconds() + "", message.getGiftCount() + "", "家族红包");
						builder34 = new SpannableStringBuilder(text34);
						a = addrStart;
						b = a + system.length();
						if (message.getNickname().equals(message.getDstusername())) {
							setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						} else {
							setWealthSpan(builder34, 1, message.getWealthlevel(), b, b + 1);
						}
						a = b + 1;
						b = a + name1.length() + message.getNickname().length();
						setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						b = b + 1;
						a = b + message.getDstusername().length() + name2.length()
								+ (message.getSeconds() + "").length() + name3.length() + (message.getGiftCount() + "").length()
								+ name4.length();
						builder34.setSpan(new LevelSpan(context, R.drawable.ns_mammon_bonuses, 1), a, a + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						a = a + 1;
						b = a + name5.length();
						builder34.setSpan(new RoomLinkSpan(message.getRid(), message.getIsplay(), message.getRoomType()), message.getTime().length(), b,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						holder.contentView.setText(builder34);
					} else if (message.getSeconds() > 0) {
						String system = "系统消息：";
						String name1 = "将在";
						String name2 = "分钟之后派发";
						String name3 = "个";
						String text34 = context.getString(R.string.mblive_chat_bonuses_text2, message.getNickname(), message.getSeconds() + "",
								message.getGiftCount() + "", "家族红包");
						builder34 = new SpannableStringBuilder(text34);
						a = 0;
						b = a + system.length();
						if (message.getNickname().equals(message.getDstusername())) {
							setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						} else {
							setWealthSpan(builder34, 1, message.getWealthlevel(), b, b + 1);
						}
						a = b + 1;
						b = a + name1.length() + message.getNickname().length();
						a = b + (message.getSeconds() + "").length() + name2.length() + (message.getGiftCount() + "").length()
								+ name3.length();
						builder34.setSpan(new LevelSpan(context, R.drawable.ns_mammon_bonuses, 1), a, a + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						holder.contentView.setText(builder34);
					} else {
						String system = "系统消息：";
						String name1 = "向";
						String name2 = "直播间的所有用户派发了";
						String name3 = "个";
						String name4 = "家族红包，感谢";
						String text34 = context.getString(R.string.mblive_chat_bonuses_text3,
								message.getNickname(), message.getDstusername(), message.getGiftCount() + "", "家族红包", message.getNickname());
						builder34 = new SpannableStringBuilder(text34);
						a = 0;
						b = a + system.length();
						if (message.getNickname().equals(message.getDstusername())) {
							setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						} else {
							setWealthSpan(builder34, 1, message.getWealthlevel(), b, b + 1);
						}
						a = b + 1;
						b = a + name1.length() + message.getNickname().length();
						setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						b = b + 1;
						a = b + message.getDstusername().length() + name2.length() + (message.getGiftCount() + "").length()
								+ name3.length();
						builder34.setSpan(new LevelSpan(context, R.drawable.ns_mammon_bonuses, 1), a, a + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						a = a + 1;
						b = a + name4.length();
						setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						holder.contentView.setText(builder34);
					}
				} else if ("3".equals(type)) {
					if (message.getSeconds() == 3) {
						int addrStart = 0;
						String system = "系统消息：";
						String name1 = "在";
						String name2 = "直播间准备";
						String name3 = "分钟之后派发";
						String name4 = "个";
						String name5 = "财神红包，见者有份，速来领红包！";
						String text34 = context.getString(R.string.mblive_chat_bonuses_text1,
								message.getNickname(), message.getDstusername(), message.getSeconds() + "", message.getGiftCount() + "", "财神红包");
						builder34 = new SpannableStringBuilder(text34);
						a = addrStart;
						b = a + system.length();
						if (message.getNickname().equals(message.getDstusername())) {
							setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						} else {
							setWealthSpan(builder34, 1, message.getWealthlevel(), b, b + 1);
						}
						a = b + 1;
						b = a + name1.length() + message.getNickname().length();
						setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						b = b + 1;
						a = b + message.getDstusername().length() + name2.length()
								+ (message.getSeconds() + "").length() + name3.length() + (message.getGiftCount() + "").length()
								+ name4.length();
						builder34.setSpan(new LevelSpan(context, R.drawable.ns_mammon_bonuses, 1), a, a + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						a = a + 1;
						b = a + name5.length();
						builder34.setSpan(new RoomLinkSpan(message.getRid(), message.getIsplay(), message.getRoomType()), message.getTime().length(), b,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						holder.contentView.setText(builder34);
					} else if (message.getSeconds() > 0) {
						String system = "系统消息：";
						String name1 = "将在";
						String name2 = "分钟之后派发";
						String name3 = "个";
						String text34 = context.getString(R.string.mblive_chat_bonuses_text2, message.getNickname(), message.getSeconds() + "",
								message.getGiftCount() + "", "财神红包");
						builder34 = new SpannableStringBuilder(text34);
						a = 0;
						b = a + system.length();
						if (message.getNickname().equals(message.getDstusername())) {
							setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						} else {
							setWealthSpan(builder34, 1, message.getWealthlevel(), b, b + 1);
						}
						a = b + 1;
						b = a + name1.length() + message.getNickname().length();
						a = b + (message.getSeconds() + "").length() + name2.length() + (message.getGiftCount() + "").length()
								+ name3.length();
						builder34.setSpan(new LevelSpan(context, R.drawable.ns_mammon_bonuses, 1), a, a + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						holder.contentView.setText(builder34);
					} else {
						String system = "系统消息：";
						String name1 = "向";
						String name2 = "直播间的所有用户派发了";
						String name3 = "个";
						String name4 = "财神红包，感谢";
						String text34 = context.getString(R.string.mblive_chat_bonuses_text3,
								message.getNickname(), message.getDstusername(), message.getGiftCount() + "", "财神红包", message.getNickname());
						builder34 = new SpannableStringBuilder(text34);
						a = 0;
						b = a + system.length();
						if (message.getNickname().equals(message.getDstusername())) {
							setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						} else {
							setWealthSpan(builder34, 1, message.getWealthlevel(), b, b + 1);
						}
						a = b + 1;
						b = a + name1.length() + message.getNickname().length();
						setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						b = b + 1;
						a = b + message.getDstusername().length() + name2.length() + (message.getGiftCount() + "").length()
								+ name3.length();
						builder34.setSpan(new LevelSpan(context, R.drawable.ns_mammon_bonuses, 1), a, a + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						a = a + 1;
						b = a + name4.length();
						setWealthSpan(builder34, 0, message.getDstlevel(), b, b + 1);
						holder.contentView.setText(builder34);
					}
				} else if ("4".equals(type)) {
					// Type 4 formats the time, a bracketed label and the content, then makes the
					// whole line a link: an activity link when rid is "0" and a URL exists,
					// otherwise the room.
					String text34 = context.getString(R.string.live_chat_item_text_public, message.getTime(),
							"【系统消息】", message.getContent());
					builder34 = new SpannableStringBuilder(text34);
					builder34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, 0,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					builder34.setSpan(new RoomLinkSpan(message.getRid(), message.getIsplay(), message.getRoomType()), 0,
							text34.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					if ("0".equals(message.getRid())) {
						if (!TextUtils.isEmpty(message.getActivityUrl())) {
							builder34.setSpan(new ActivityLinkSpan(message.getActivityUrl()), 0, text34.length(),
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						}
					} else {
						builder34.setSpan(new RoomLinkSpan(message.getRid(), message.getIsplay(), message.getRoomType()), 0,
								text34.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					holder.contentView.setText(builder34);
				} else {
					// Any other non-empty type falls back to the same handling as an empty type.
					String text34 = context.getString(R.string.mb_live_chat_item_text_public, "系统消息：", message.getContent());
					builder34 = new SpannableStringBuilder(text34);
					int timeEndIndex = message.getTime().length();
					builder34.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description)), 0, timeEndIndex,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					if ("0".equals(message.getRid())) {
						if (!TextUtils.isEmpty(message.getActivityUrl())) {
							builder34.setSpan(new ActivityLinkSpan(message.getActivityUrl()), 0, text34.length(),
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						}
					} else {
						builder34.setSpan(new RoomLinkSpan(message.getRid(), message.getIsplay(), message.getRoomType()), 0,
								text34.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
					holder.contentView.setText(builder34);
				}
			}
		}
			break;
		default: {
			// Unknown ids clear the text so a recycled row does not keep an earlier message.
			holder.contentView.setText("");
		}
			break;
		}

		// Rows with a nickname drop link movement so the row's own click listener takes taps; rows
		// without one keep their clickable spans working.
		if (!TextUtils.isEmpty(nickname)) {
			holder.contentView.setMovementMethod(null);
		}
		// The holder's listener is rebound on every bind, so it refers to the message now in this
		// row, not the one the recycled view showed before.
		holder.clickListener.bind(nickname, message);
		holder.contentView.setOnClickListener(holder.clickListener);

		return convertView;
	}

	/**
	 * One instance lives in each ViewHolder and is refilled by bind before it is attached as the
	 * row's click listener.
	 */
	public class MessageClickListener implements View.OnClickListener {
		private String nickname;
		private ChatMessage message;

		public void bind(String nickname, ChatMessage message) {
			this.nickname = nickname;
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			String name = nickname;
			// A signed-out viewer gets the login dialog; the adapter's context is cast to Activity
			// for it.
			if (NineShowApplication.mUserBase == null) {
				CommonUtils
						.showLoginDialog((Activity) context, NineShowApplication.applicationContext
								.getResources().getString(
										R.string.live_login_audience));
			} else {
				// Rows without a nickname (system, entry and prize lines) ignore taps once the
				// viewer is logged in.
				if (TextUtils.isEmpty(name))
					return;
				// isFastDoubleClick debounces repeated taps.
				if (!CommonUtils.isFastDoubleClick()) {
					String dstId = "" + message.getDstuid();
					// A target id of 0 means the message involves only the sender, so that user's
					// menu opens directly.
					if (TextUtils.isEmpty(dstId) || "0".equals(dstId)) {
						String uid = String.valueOf(message.getUid());
						openUserMenu(uid, name);
					} else {
						UserBase userbase = null;
						UserBase srcbase = null;
						// With two users involved, user is always the party other than the viewer
						// when the viewer sent the message, and the sender otherwise.
						if (message.getUid() == NineShowApplication.mUserBase
								.getUid()) {
							userbase = new UserBase(message.getDstuid(),
									message.getDstusername());
							srcbase = new UserBase(message.getUid(),
									message.getNickname());
						} else {
							userbase = new UserBase(message.getUid(),
									message.getNickname());
							srcbase = new UserBase(message.getDstuid(),
									message.getDstusername());
						}
						showReportPopup(roomCallback.getPopupAnchor(), context, userbase,
								srcbase);
					}
				}
			}
		}
	}

	/**
	 * When both the new message and the current last one are low-wealth entry notices, the last
	 * one is replaced, so a burst of such entries shows only the newest. Example: the list ends
	 * with an entry at wealth level 2 and a new level-3 entry replaces it, while a chat message is
	 * simply appended.
	 */
	public void addMessage(ChatMessage message){
		if(messages != null && messages.size() > 0){
			if(isLowWealthEntry(message)){
				ChatMessage preMessage = messages.get(messages.size() - 1);
				if(isLowWealthEntry(preMessage)){
					messages.remove(preMessage);
					messages.add(message);
				}else{
					messages.add(message);
				}
			}else{
				messages.add(message);
			}
		}else{
			messages.add(message);
		}
		// Every call refreshes the list even when an item was only replaced.
		this.notifyDataSetChanged();
	}

	/**
	 * True only for entry notices (1001 or 1100) whose wealth level is 3 or less.
	 */
	public boolean isLowWealthEntry(ChatMessage message) {
		if ((message.getMsgId() == 1001 || message.getMsgId() == 1100)
				&& message.getWealthlevel() <= 3)
			return true;
		return false;
	}

	/**
	 * Once the list holds more than 150 messages, everything from index 140 onward is kept.
	 * Example: 151 messages leave indices 140–150, that is 11 messages.
	 */
	public void trimMessages() {
		if (messages.size() > 150) {
			for (int i = 140; i < messages.size(); i++) {
				pendingMessages.add(messages.get(i));
			}
			messages.clear();
			messages.addAll(pendingMessages);
			pendingMessages.clear();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Holds the row's TextView and its own click listener, which is created once per row and
	 * reused across binds.
	 */
	public class ViewHolder {
		public TextView contentView;
		public MessageClickListener clickListener = new MessageClickListener();
	}

	/**
	 * 点击活动链接
	 */
	class ActivityLinkSpan extends ClickableSpan {
		private String url;

		public ActivityLinkSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			// The URL travels to AdvertiseActivity under the extra "url", and the activity is
			// started from the adapter's context.
			Intent in = new Intent(context, AdvertiseActivity.class);
			in.putExtra("url", url);
			context.startActivity(in);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Link colour matches system text and is underlined so the link stands out.
			ds.setColor(context.getResources().getColor(
					R.color.mb_live_chat_system_default));
			ds.setUnderlineText(true);
		}
	}

	/**
	 * Opens another live room; the room id, play state and room type come from the message.
	 */
	class RoomLinkSpan extends ClickableSpan {
		private String roomId;
		private String playState;
		private int roomType;

		public RoomLinkSpan(String rid, String state, int roomType) {
			this.roomId = rid;
			this.playState = state;
			this.roomType = roomType;
		}

		@Override
		public void onClick(View widget) {
			// The current room is left before the new one is entered.
			if (roomCallback != null)
				roomCallback.onLeaveRoom();
			// Room "99001" is entered with type 2 whatever type the message carried; the field is
			// overwritten, so later clicks on the same span keep type 2.
			if ("99001".equals(roomId + "")) {
				roomType = 2;
			}
			CommonUtils
					.enterLiveRoom(context, roomType, roomId + "", 1, "");
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(context.getResources().getColor(
					R.color.mb_live_chat_system_default));
			ds.setUnderlineText(true);
		}

	}

	/**
	 * Action 0 opens registration, 1 opens login, and 2 opens login when signed out or
	 * ZhifuActivity when signed in. Request codes 0 and 1 let the host page tell the register and
	 * login results apart.
	 */
	class ActionSpan extends ClickableSpan {
		private int action;

		public ActionSpan(int action) {
			this.action = action;
		}

		@Override
		public void onClick(View widget) {
			switch (action) {
			case 0: {
				Intent in = new Intent(context, RegisterActivity.class);
				in.putExtra("isfromliveroom", true);
				roomCallback.getHostPage().startActivityForResult(in, 0);
			}
				break;
			case 1: {
				Intent in = new Intent(context, LoginActivity.class);
				in.putExtra("isfromliveroom", true);
				roomCallback.getHostPage().startActivityForResult(in, 1);
			}
				break;
			case 2: {
				if (NineShowApplication.mUserBase == null) {
					Intent in = new Intent(context, LoginActivity.class);
					in.putExtra("isfromliveroom", true);
					roomCallback.getHostPage().startActivityForResult(in, 1);
				} else {
					Intent in = new Intent(context, ZhifuActivity.class);
					roomCallback.getHostPage().startActivity(in);
				}
			}
				break;
			default:
				break;
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(context.getResources().getColor(
					R.color.public_selece_textcolor));
			// Coloured but not underlined, unlike the room and activity links.
			ds.setUnderlineText(false); // 去掉下划线
		}

	}

	/**
	 * Maps the love level to a drawable id; a cached span for that id is reused, otherwise the
	 * bitmap is decoded, wrapped and cached. The same span object may end up on several rows'
	 * builders.
	 */
	public void setResourceSpan(SpannableStringBuilder builder, int resource,
			int startIndex, int endIndex) {
		int resourseId = CommonUtils.getLoveLevelIcon(resource);
		if (resourceSpanCache.get(resourseId) == null) {
			Bitmap resourceIcon = BitmapFactory.decodeResource(
					context.getResources(), resourseId);
			LevelSpan span = new LevelSpan(context, resourceIcon);
			builder.setSpan(span, startIndex, endIndex,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			resourceSpanCache.put(resourseId, span);
		} else {
			builder.setSpan(resourceSpanCache.get(resourseId), startIndex,
					endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Same caching scheme, keyed by the drawable id that getVipIcon returns for the vip id.
	 */
	public void setVipSpan(SpannableStringBuilder builder, long vipId,
			int startIndex, int endIndex) {
		int vipLevel = CommonUtils.getVipIcon(vipId);
		if (resourceSpanCache.get(vipLevel) == null) {
			Bitmap vipIcon = BitmapFactory.decodeResource(
					context.getResources(), vipLevel);
			LevelSpan span = new LevelSpan(context, vipIcon);
			builder.setSpan(span, startIndex, endIndex,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			resourceSpanCache.put(vipLevel, span);
		} else {
			builder.setSpan(resourceSpanCache.get(vipLevel), startIndex, endIndex,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Rank icon chosen from dan and grade, then cached by drawable id like the other badges.
	 */
	public void setLevelSpan(SpannableStringBuilder builder, int dan,
			int grade, int startIndex, int endIndex) {
		int levelId = CommonUtils.getDanGradeIcon(dan, grade);
		if (resourceSpanCache.get(levelId) == null) {
			Bitmap levelIcon = BitmapFactory.decodeResource(
					context.getResources(), levelId);
			LevelSpan span = new LevelSpan(context, levelIcon);
			builder.setSpan(span, startIndex, endIndex,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			resourceSpanCache.put(levelId, span);
		} else {
			builder.setSpan(resourceSpanCache.get(levelId), startIndex, endIndex,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Guard icon chosen from guard id and guard level, cached by drawable id.
	 */
	public void setGuardSpan(SpannableStringBuilder builder, long guardId,
			int glevel, int startIndex, int endIndex) {
		int id = CommonUtils.getGuardIcon(guardId, glevel);
		if (resourceSpanCache.get(id) == null) {
			Bitmap gurdIcon = BitmapFactory.decodeResource(
					context.getResources(), id);
			LevelSpan span = new LevelSpan(context, gurdIcon);
			builder.setSpan(span, startIndex, endIndex,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			resourceSpanCache.put(id, span);
		} else {
			builder.setSpan(resourceSpanCache.get(id), startIndex, endIndex,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * levelType -1 selects the mystery icon, 0 the anchor level icon and 1 the wealth level icon;
	 * the result shares resourceSpanCache with the other badge helpers.
	 */
	public void setWealthSpan(SpannableStringBuilder builder, int levelType, int level,
			int startIndex, int endIndex) {
		int resourceId = 0;
		// 神秘人
		if (levelType == -1) {
			resourceId = R.drawable.mystery_level_icon;
		} else if (levelType == 0) {
			resourceId = CommonUtils.getAnchorLevelIcon(level);
		} else if (levelType == 1) {
			resourceId = CommonUtils.getWealthLevelIcon(level);
		}
		if (resourceSpanCache.get(resourceId) == null) {
			Bitmap vipIcon = BitmapFactory.decodeResource(
					context.getResources(), resourceId);
			LevelSpan span = new LevelSpan(context, vipIcon);
			builder.setSpan(span, startIndex, endIndex,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			resourceSpanCache.put(resourceId, span);
		} else {
			builder.setSpan(resourceSpanCache.get(resourceId), startIndex, endIndex,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Sends DownLoadService an explicit intent with the gift-list action and isReload true. It is
	 * called each time a missing icon file is met, so several rows may trigger it in one pass.
	 */
	private void startGiftDownload() {
		ComponentName compName = new ComponentName(context,
				DownLoadService.class);
		Intent intent = new Intent(
				"com.ixvavel.sixninexiu.service.DownLoadService.getgiftlist");
		intent.setComponent(compName);
		intent.putExtra("isReload", true);
		context.startService(intent);
	}

	/**
	 * Takes the text between the last "_" and ".gif" in the content and wraps it as a face token,
	 * e.g. "..._5.gif" becomes " [#colorbar5#] ". buildFaceSpan then turns each [#word#] token
	 * into an image span; content without ".gif" after the underscore makes substring throw.
	 */
	public SpannableStringBuilder buildColorBar(ChatMessage message) {
		int st = message.getContent().lastIndexOf("_");
		int end = message.getContent().indexOf(".gif");
		String colorbar = " [#colorbar" + message.getContent().substring(st + 1, end) + "#] ";
		SpannableStringBuilder colorBarSpan = CommonUtils.buildFaceSpan(context, colorbar,
		        "\\[#\\w+#\\]");
		return colorBarSpan;
	}

	/**
	 * Colours the nickname plus one following character starting where the badges end. When
	 * hasSelfMention is set, it also colours the target name plus one character, starting three
	 * characters after the nickname.
	 */
	public void applyNameColors(String chatText, ChatMessage message,
			SpannableStringBuilder builder, boolean hasSelfMention) {
		int currentIndex = applyTagSpans(chatText, message, builder);
		int nicknameEndIndex = currentIndex + decorateNickname(message.getNickname()).length();
		builder.setSpan(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.mb_live_chat_user_name)), currentIndex,
				nicknameEndIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		if (hasSelfMention) {
			int mentionStartIndex = nicknameEndIndex + 3;
			int mentionEndIndex = mentionStartIndex
					+ message.getDstusername().length();
			builder.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.mb_live_chat_user_name)),
					mentionStartIndex, mentionEndIndex + 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Colours the identity prefix and the nickname as one run, then the account tag in red
	 * starting one past the name. Example: tags end at 8, "Ann" covers 8–11, "[123]" is red at
	 * 12–17, and the car name starts at 21.
	 */
	public void applyEnterColors(String enterMessage, ChatMessage message,
			SpannableStringBuilder builder, boolean carOpen) {
		int currentIndex = applyTagSpans(enterMessage, message, builder);
		int levelIndex = currentIndex;

		if (message.getNickname() != null) {
			int nicknameEndIndex = levelIndex +message.getIntoRoomIdentity().length() + message.getNickname().length();
			builder.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.mb_live_chat_user_name)), currentIndex,
					nicknameEndIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			currentIndex = nicknameEndIndex;
		}

		if(!TextUtils.isEmpty(message.getIntoRoomIdentity())){
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(
							R.color.mb_live_chat_user_name)),
							levelIndex, levelIndex+ message.getIntoRoomIdentity().length(),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);	
		}
		
		// After the account tag the cursor moves by its length only, and the car offset of five
		// below counts from there.
		if(accountTag(message).length() > 0){
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(
							R.color.mb_operation_manager_showinfo_red_font)),
							currentIndex + 1, currentIndex + accountTag(message).length() + 1,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			currentIndex = currentIndex + accountTag(message).length();
		}
		
		// An existing car file is shown as an icon over the car name; otherwise the name is
		// coloured red and a gift list reload is requested.
		if (carOpen) {
			File carFolder = CommonUtils.getGiftCacheDir(context);
			File carFile = new File(carFolder, "/car"
					+ message.getCarId());
			int carStartIndex = currentIndex + 5;
			int carEndIndex = carStartIndex + message.getCarName().length();
			if (carFile.exists()) {
				if (carSpanCache.get(message.getCarId()) == null) {
					Bitmap carIcon = ImageLoader.getInstance().loadImageSync(
							"file://" + carFile.getAbsolutePath());
					LevelSpan span = new LevelSpan(context, carIcon, 1);
					builder.setSpan(span, carStartIndex, carEndIndex,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					carSpanCache.put(message.getCarId(), span);
				} else {
					builder.setSpan(carSpanCache.get(message.getCarId()),
							carStartIndex, carEndIndex,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			} else {
				builder.setSpan(
						new ForegroundColorSpan(context.getResources()
								.getColor(R.color.live_chat_nickname_red)),
						carStartIndex, carEndIndex,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				startGiftDownload();
			}
		}
	}

    /**
     * Overlays the badge tags at the start of chatText with icons and returns the index where the
     * nickname begins.
     */
    public int applyTagSpans(String chatText, ChatMessage message, SpannableStringBuilder builder) {
        // For the fixed mystery nickname, all present tags plus their separating spaces are
        // covered by one mystery icon. Example: [level] and [vip] give a span of 0–13, and the
        // method returns 14.
        if ("神秘人".equals(message.getNickname())) {
            int endIndex = 0;
            if (chatText.contains(levelTag)) {// 等级
                endIndex = levelTag.length();
            }
            if (chatText.contains(rankTag)) { // 段位
                int startIndex = endIndex + 1;
                endIndex = startIndex + rankTag.length();
            }
            if (chatText.contains(guardTag)) {
                int startIndex = endIndex + 1;
                endIndex = startIndex + guardTag.length();
            }
            if (chatText.contains(vipTag)) {// vip
                int startIndex = endIndex + 1;
                endIndex = startIndex + vipTag.length();
            }
            if (chatText.contains(loveTag)) { // 真爱等级
                int startIndex = endIndex + 1;
                endIndex = startIndex + loveTag.length();
            }
            int currentIndex = 0;
            setWealthSpan(builder, -1, message.getSrclevel(), currentIndex + 0, currentIndex + endIndex);
            return currentIndex + endIndex + 1;
        } else {
            int currentIndex = 0;
            int levelType = 0;
            // [level] is assumed to sit at index 0. The anchor icon is used when the sender is the
            // room's artist, and the wealth icon for anyone else.
            if (chatText.contains(levelTag)) {// 等级
                currentIndex = levelTag.length();
                if (roomCallback.getRoomInfo() != null && message.getUid() == roomCallback.getRoomInfo().getArtistuid())
                    levelType = 0;
                else
                    levelType = 1;
                // A srclevel of -1 is resolved from srcwealth and written back into the message,
                // so later binds skip the lookup; when srcwealth is also -1 the method returns 1
                // at once.
                if (message.getSrclevel() == -1) {
                    if (message.getSrcwealth() == -1)
                        return 1;
                    if (levelType == 0)
                        message.setSrclevel(CommonUtils.getAnchorLevel("" + message.getSrcwealth()));
                    else
                        message.setSrclevel(CommonUtils.getWealthLevel(message.getSrcwealth()));
                }
                setWealthSpan(builder, levelType, message.getSrclevel(), 0, currentIndex);
            }
            
            // Later tags are found with indexOf, and each one moves currentIndex to its end. The
            // return value therefore follows the last present tag in the order rank, guard, vip,
            // love.
            if (chatText.contains(rankTag)) { // 段位
                int startIndex = chatText.indexOf(rankTag);
                int endIndex = startIndex + rankTag.length();
                setLevelSpan(builder, message.getDan(), message.getGrade(), startIndex, endIndex);
                currentIndex = endIndex;
            }
            if (chatText.contains(guardTag)) {
                int startIndex = chatText.indexOf(guardTag);
                int endIndex = startIndex + guardTag.length();
                setGuardSpan(builder, message.getGuardId(), message.getGuardLevel(), startIndex, endIndex);
                currentIndex = endIndex;
            }
            if (chatText.contains(vipTag)) {// vip
                int startIndex = chatText.indexOf(vipTag);
                int endIndex = startIndex + vipTag.length();
                setVipSpan(builder, message.getVipId(), startIndex, endIndex);
                currentIndex = endIndex;
            }
            if (chatText.contains(loveTag)) { // 真爱等级
                int startIndex = chatText.indexOf(loveTag);
                int endIndex = startIndex + loveTag.length();
                setResourceSpan(builder, message.getLoveLevel(), startIndex, endIndex);
                currentIndex = endIndex;
            }
            return currentIndex + 1;
        }
    }

    /**
     * [level] is dropped only when both srclevel and srcwealth are -1. Guard and vip tags survive
     * only for the four listed ids each. Love is dropped at level 0, and rank when dan or grade is
     * 0; these four are removed together with their trailing space.
     */
    public String stripTags(String chatText, ChatMessage message) {
        if (message.getSrclevel() == -1 && message.getSrcwealth() == -1)
            chatText = chatText.replace(levelTag, "");
        if (message.getGuardId() != 90001 && message.getGuardId() != 90002
                && message.getGuardId() != 90003 && message.getGuardId() != 90004)
            chatText = chatText.replace(guardTag + " ", "");
        if (message.getVipId() != 800001 && message.getVipId() != 800002
                && message.getVipId() != 800003 && message.getVipId() != 800004)
            chatText = chatText.replace(vipTag + " ", "");
        if (message.getLoveLevel() == 0)
            chatText = chatText.replace(loveTag + " ", "");
        if (message.getDan() == 0 || message.getGrade() == 0)
            chatText = chatText.replace(rankTag + " ", "");
        return chatText;
    }

    /**
     * Chooses the menu by whether the viewer is the room's artist and whether the target is.
     * Non-artist viewers pass 2 when they have a manager level and 3 otherwise, and for an artist
     * target they pass an empty uid. A logged-in user and room info are required.
     */
    public void openUserMenu(String targetUid, String targetUsername) {
        if (shareHelper == null) {
            shareHelper = new BlacklistHelper();
        }
        if (NineShowApplication.mUserBase.getUid() == roomCallback.getRoomInfo()
                .getArtistuid()) {// 主播的身份
            if (!TextUtils.isEmpty(targetUid) && targetUid.equals("" + roomCallback.getRoomInfo()
                    .getArtistuid())) {// 点击的是主播
                shareHelper.showUserMenu(
                        (Activity) context, 1, 4, roomCallback.getRoomInfo(), null,
                        roomCallback.getRoomId(), targetUid, null, null,
                        targetUsername, roomCallback, 1);
            } else {// 点击的是其他用户
                shareHelper.showUserMenu((Activity) context, 1, 5, null,
                        null, roomCallback.getRoomId(), targetUid, null, null,
                        targetUsername, roomCallback, 1);
            }
        } else {// 不是主播的身份
            if (!TextUtils.isEmpty(targetUid) && targetUid.equals("" + roomCallback.getRoomInfo()
                    .getArtistuid())) {// 点击的是主播
                shareHelper.showUserMenu(
                        (Activity) context,
                        NineShowApplication.mUserBase.getManagerLevel() > 0 ? 2
                                : 3, 4, roomCallback.getRoomInfo(), null,
                        roomCallback.getRoomId(), "", null, null,
                        targetUsername, roomCallback, 1);
            } else {// 点击的是其他用户
                shareHelper.showUserMenu(
                        (Activity) context,
                        NineShowApplication.mUserBase.getManagerLevel() > 0 ? 2
                                : 3, 5, null, null,
                        roomCallback.getRoomId(), targetUid, null, null,
                        targetUsername, roomCallback, 1);
            }
        }
    }

	/**
	 * Drops every cached span, for example when the icons they hold should no longer be reused.
	 */
	public void clearCaches(){
		carSpanCache.evictAll();
		resourceSpanCache.evictAll();
		giftSpanCache.evictAll();
	}

	/**
	 * Returns the account id in brackets when it is 1 to 7 characters long, e.g. "12345" becomes
	 * "[12345]"; any other value yields an empty string, which drops the tag from the entry text.
	 */
	private String accountTag(ChatMessage message){
		if (!TextUtils.isEmpty(message.getAccountid()) && message.getAccountid().length()>=1 && message.getAccountid().length()<=7) {
			return "[" + message.getAccountid()+ "]";
		}
		return "";
	}
	/**
	 * The popup and its child views are created once and reused, while the listeners are
	 * reassigned on every call so they capture the current pair of users. A background drawable is
	 * set together with outside-touchable so a touch outside closes it.
	 */
	private void showReportPopup(View view, final Context context, final UserBase user, final UserBase other) {
		if (context == null)
			return;
		if (reportView == null) {
			reportView = View.inflate(context, R.layout.popupwindow_report, null);
		}
		if (popupWindow == null) {
			popupWindow = new PopupWindow(reportView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);

			popupLayout = (LinearLayout) reportView.findViewById(R.id.ll_pop);
			reportText = (TextView) reportView.findViewById(R.id.tv_report);
			blacklistText = (TextView) reportView.findViewById(R.id.tv_pushto_backlist);
			cancelText = (TextView) reportView.findViewById(R.id.tv_cancel);
		}
		reportText.setText(user.getNickname());

		// When the other user is the viewer, the fixed word 我 is shown in place of a nickname.
		String bacName = other.getUid() == NineShowApplication.mUserBase.getUid() ? "我" : other.getNickname();
		blacklistText.setText(bacName);
		reportText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a name opens that user's menu, and the dismiss callback then lets the
				// helper close this popup.
				openUserMenu(user.getUid() + "", user.getNickname());
				if (shareHelper == null) {
					shareHelper = new BlacklistHelper();
				}
				shareHelper.setDismissCallback(dismissListener);
			}
		});
		
		blacklistText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserMenu(other.getUid() + "", other.getNickname());
				if (shareHelper == null) {
					shareHelper = new BlacklistHelper();
				}
				shareHelper.setDismissCallback(dismissListener);
			}
		});
		
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		
		// A tap on the outer layout closes the popup, as Cancel does.
		popupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();

				}

			}
		});
		
		// The popup is shown at the bottom of the window that holds the host's anchor view.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

}
