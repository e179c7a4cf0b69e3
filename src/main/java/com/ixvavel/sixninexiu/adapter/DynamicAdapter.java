/*
 * Binds Dynamic posts into item_dynamic rows with an author header, text, up to three photo
 * thumbnails, like and comment counts, and the first MAX_COMMENTS comments. Each tap on a like,
 * the comment button, a comment line, the all-comments link or the row first stores that dynamic
 * in currentDynamic. The caller reads that state back through getCurrentDynamic and getComments.
 * Comment taps go to the DynamicCommentListener with the dynamic and either the tapped comment or
 * null. Like taps call praise, which sends a signed GET request and on code 200 marks the dynamic
 * liked, adds one to upnum and refreshes the list, while open taps go through openDetail to
 * AnchorDynamicDetailFragment in SubPageActivity.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.CommentResult;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicCommentSimple;
import com.ixvavel.sixninexiu.common.net.SignedHttpClient;
import com.ixvavel.sixninexiu.common.util.AppInitHelper;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.DynamicCommentListener;
import com.ixvavel.sixninexiu.common.util.TimeUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtil;
import com.ixvavel.sixninexiu.fragment.AnchorDynamicDetailFragment;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.ixvavel.sixninexiu.lib.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;

/**
 * 动态列表（关注动态、主播主页动态）：发布者、时间、文字、最多三张图、喜欢数与评论数，以及前几条评论。
 * 点评论按钮或某条评论时记下这条动态为“当前动态”，并交给监听者弹出输入框；发送成功后调用方通过
 * getCurrentDynamic / getComments 更新这条动态
 */
public class DynamicAdapter extends BaseAdapter {

	/** 每条动态下最多显示的评论条数 */
	private static final int MAX_COMMENTS = 3;

	/**
	 * Inflates rows, starts activities and shows toasts and the login dialog.
	 */
	private Activity context;
	private List<Dynamic> dynamics;
	/**
	 * Optional; when null, text is shown without formatContent.
	 */
	private AppInitHelper helper;
	/**
	 * The follow feed shows several anchors, so the author's avatar leads to that anchor's home
	 * page. An anchor's own home page does not link back to itself.
	 */
	private boolean linkAuthor;
	/**
	 * May be null; comment taps then only set currentDynamic.
	 */
	private DynamicCommentListener listener;
	/** 1 关注动态, 2 主播主页 */
	private int fromPage;
	/**
	 * Written only by the click handlers in this class and never cleared here, so it stays on the
	 * last tapped dynamic.
	 */
	private Dynamic currentDynamic;
	private DisplayImageOptions options;

	public DynamicAdapter(Activity context, List<Dynamic> dynamics, AppInitHelper helper, boolean linkAuthor,
			DynamicCommentListener listener, int fromPage) {
		this.context = context;
		this.dynamics = dynamics;
		this.helper = helper;
		this.linkAuthor = linkAuthor;
		this.listener = listener;
		this.fromPage = fromPage;
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * The dynamic the user last acted on (comment, reply, like or open), or null.
	 */
	public Dynamic getCurrentDynamic() {
		return currentDynamic;
	}

	/**
	 * The comment list of the current dynamic, where a newly sent reply is put.
	 */
	public List<DynamicCommentSimple> getComments() {
		// Null before any tap, or when the tapped dynamic carries no comment list.
		return currentDynamic != null ? currentDynamic.getComment() : null;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return dynamics != null ? dynamics.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for a new row; recycled rows get their holder from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_dynamic, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.level = (ImageView) convertView.findViewById(R.id.iv_level);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			// The photo views are kept in an array so the loop below can fill them by index.
			holder.photos = new ImageView[] { (ImageView) convertView.findViewById(R.id.iv_photo1),
					(ImageView) convertView.findViewById(R.id.iv_photo2),
					(ImageView) convertView.findViewById(R.id.iv_photo3) };
			holder.photoLayout = convertView.findViewById(R.id.ll_photos);
			holder.praiseIcon = (ImageView) convertView.findViewById(R.id.iv_praise);
			holder.praiseNum = (TextView) convertView.findViewById(R.id.tv_praise_num);
			holder.commentNum = (TextView) convertView.findViewById(R.id.tv_comment_num);
			holder.praiseButton = convertView.findViewById(R.id.ll_praise);
			holder.commentButton = convertView.findViewById(R.id.ll_comment);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.ll_comments);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Dynamic dynamic = dynamics.get(position);

		// Each header field is also set in the no-info branch, because a recycled row may still
		// show the previous author.
		if (dynamic.getInfo() != null) {
			holder.nickname.setText(dynamic.getInfo().getNickname());
			CommonUtils.setLevelIcon(dynamic.getInfo().getCreditLevel(), holder.level);
			ImageLoader.getInstance().displayImage(dynamic.getInfo().getHeadimage(), holder.avatar, options);
		} else {
			holder.nickname.setText("");
			holder.level.setImageDrawable(null);
			ImageLoader.getInstance().displayImage(null, holder.avatar, options);
		}
		holder.time.setText(TextUtils.isEmpty(dynamic.getAddtime()) ? "" : "" + TimeUtil.formatTime(dynamic.getAddtime()));
		// The listener is set or cleared on every bind; null removes a link a recycled row may
		// still carry.
		holder.avatar.setOnClickListener(linkAuthor && fromPage != 2 ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// info is read again when the click happens, not when the row was bound.
				if (dynamic.getInfo() == null) {
					return;
				}
				Intent intent = new Intent(context, SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", dynamic.getInfo().getUid());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		} : null);

		// Hidden rather than emptied, so a photo-only dynamic takes no space for text.
		if (TextUtils.isEmpty(dynamic.getContent())) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(format(dynamic.getContent()));
		}

		// A null photo list counts as no photos and hides the whole photo strip.
		int photoCount = dynamic.getPhoto() != null ? dynamic.getPhoto().size() : 0;
		holder.photoLayout.setVisibility(photoCount > 0 ? View.VISIBLE : View.GONE);
		// Example: photoCount 2 fills photo1 and photo2 and makes photo3 INVISIBLE; with 5 photos
		// only the first three are shown. INVISIBLE keeps the empty cell's space in the layout,
		// unlike GONE.
		for (int i = 0; i < holder.photos.length; i++) {
			if (i < photoCount) {
				holder.photos[i].setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(dynamic.getPhoto().get(i).getPhotothumburl(),
						holder.photos[i], options);
			} else {
				holder.photos[i].setVisibility(View.INVISIBLE);
			}
		}

		// Only ispraise 1 shows the selected icon; any other value shows the unselected one.
		holder.praiseIcon.setImageResource(dynamic.getIspraise() == 1 ? R.drawable.freshnews_praise__icon_select
				: R.drawable.freshnews_praise__icon_unselect);
		// A zero count shows a word instead of 0; e.g. upnum 0 shows 喜欢 and upnum 7 shows 7. The
		// comment count below works the same way.
		holder.praiseNum.setText(dynamic.getUpnum() > 0 ? String.valueOf(dynamic.getUpnum()) : "喜欢");
		holder.commentNum.setText(dynamic.getReplynum() > 0 ? String.valueOf(dynamic.getReplynum()) : "评论");
		holder.praiseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before praise runs, so the caller still sees the tapped dynamic when
				// praise returns early for login or an existing like.
				currentDynamic = dynamic;
				praise(dynamic);
			}
		});
		holder.commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentDynamic = dynamic;
				if (listener != null) {
					// A null comment means a new comment on the dynamic rather than a reply.
					listener.onCommentSent(dynamic, null);
				}
			}
		});

		// Rebuilt on every bind, since a recycled row's comment lines belong to another dynamic.
		bindComments(holder.commentLayout, dynamic);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentDynamic = dynamic;
				// toPage 0 here; the all-comments link in bindComments uses 1.
				openDetail(dynamic, 0);
			}
		});
		return convertView;
	}

	/**
	 * The first comments as "name: text" or "name 回复 name: text" lines; a tap on a line replies
	 * to that comment. A dynamic with more comments than shown gets a link to all of them.
	 */
	private void bindComments(LinearLayout layout, final Dynamic dynamic) {
		// Drops the lines of the previous binding; without this, recycled rows would stack
		// comments.
		layout.removeAllViews();
		List<DynamicCommentSimple> comments = dynamic.getComment();
		// Example: 5 comments give count 3; a null list gives 0 and hides the block.
		int count = comments != null ? Math.min(comments.size(), MAX_COMMENTS) : 0;
		layout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < count; i++) {
			final DynamicCommentSimple comment = comments.get(i);
			TextView line = (TextView) View.inflate(context, R.layout.item_dynamic_comment, null);
			SpannableStringBuilder builder = new SpannableStringBuilder(comment.getNickname() == null ? "" : comment.getNickname());
			// touid is a String here, and an empty value or "0" means no reply target; e.g. touid
			// "0" with a tonickname still gives "name：text".
			if (!TextUtils.isEmpty(comment.getTouid()) && !"0".equals(comment.getTouid())
					&& !TextUtils.isEmpty(comment.getTonickname())) {
				builder.append(" 回复 ").append(comment.getTonickname());
			}
			builder.append("：").append(comment.getContent() == null ? "" : comment.getContent());
			// The name, reply target and content are all formatted together.
			line.setText(helper != null ? helper.formatContent(builder) : builder);
			line.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDynamic = dynamic;
					if (listener != null) {
						// Passes the tapped comment so the listener can address the reply to it.
						listener.onCommentSent(dynamic, comment);
					}
				}
			});
			layout.addView(line);
		}
		// Needs replynum above the number of lines shown and at least one line; e.g. replynum 8
		// with 3 lines adds "查看全部8条评论", while replynum 8 with an empty comment list adds nothing.
		if (dynamic.getReplynum() > count && count > 0) {
			TextView more = (TextView) View.inflate(context, R.layout.item_dynamic_comment, null);
			more.setText("查看全部" + dynamic.getReplynum() + "条评论");
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentDynamic = dynamic;
					openDetail(dynamic, 1);
				}
			});
			layout.addView(more);
		}
	}

	/**
	 * toPage 1 opens the detail on its comments tab.
	 */
	private void openDetail(Dynamic dynamic, int toPage) {
		// Unlike the click in DynamicAboutMeAdapter, this also puts the dynamic's type.
		Intent intent = new Intent(context, SubPageActivity.class);
		intent.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
		intent.putExtra("id", dynamic.getDynamicid());
		intent.putExtra("type", dynamic.getType());
		intent.putExtra("toPage", toPage);
		context.startActivity(intent);
	}

	private void praise(final Dynamic dynamic) {
		// With no logged-in user it shows the login dialog and sends nothing.
		if (NineShowApplication.mUserBase == null) {
			CommonUtils.showLoginDialog(context, context.getString(R.string.login_dynam));
			return;
		}
		// An existing like is caught locally, and no request is sent.
		if (dynamic.getIspraise() == 1) {
			ToastUtil.show(context, "已经喜欢过了");
			return;
		}
		SignedHttpClient httpClient = new SignedHttpClient();
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("subid", dynamic.getDynamicid());
		// mUserBase was checked for null above, so getToken is reached only for a logged-in user.
		params.put("token", NineShowApplication.mUserBase.getToken());
		httpClient.get("http://api.liveshow.example/dynamic/praise/addPraise", params,
				new BaseJsonHttpResponseHandler<CommentResult>() {

					@Override
					protected CommentResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						// A body Gson cannot parse gives a null result, which onSuccess then
						// ignores without a toast.
						CommentResult result = null;
						try {
							Gson gson = new GsonBuilder().create();
							result = gson.fromJson(rawJsonData, CommentResult.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							CommentResult response) {
						// Only code 200 counts as a like. The counts are changed locally instead
						// of reloading, so upnum 4 becomes 5 and the icon turns selected on the
						// rebind that notifyDataSetChanged triggers.
						if (response != null && response.getCode() == 200) {
							dynamic.setIspraise(1);
							dynamic.setUpnum(dynamic.getUpnum() + 1);
							notifyDataSetChanged();
						} else if (response != null) {
							// Any other code shows the server's message as a toast.
							ToastUtil.show(context, response.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							CommentResult errorResponse) {
						// Every failure shows the same toast, whatever the status code or error.
						ToastUtil.show(context, "网络连接超时，请重试");
					}
				});
	}

	private CharSequence format(String text) {
		// Null text becomes an empty builder, so callers can pass absent fields as they are.
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		return helper != null ? helper.formatContent(builder) : builder;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView nickname;
		ImageView level;
		TextView time;
		TextView content;
		View photoLayout;
		ImageView[] photos;
		ImageView praiseIcon;
		TextView praiseNum;
		TextView commentNum;
		View praiseButton;
		View commentButton;
		LinearLayout commentLayout;
	}
}
