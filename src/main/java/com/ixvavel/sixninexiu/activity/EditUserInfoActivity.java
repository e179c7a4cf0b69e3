/*
 * Read-only view of the logged-in user's profile, taken from NineShowApplication.mUserBase. No
 * request is made, and the page closes at once when no user is set.
 */
package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

/**
 * 个人资料：登录用户的头像、昵称、ID、性别、财富等级和手机绑定情况（我的 → 头像/昵称）
 */
public class EditUserInfoActivity extends BaseActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.edit_user_info_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title)).setText("个人资料");
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		UserBase user = NineShowApplication.mUserBase;
		// With no user, the page finishes and returns before any field is filled.
		if (user == null) {
			finish();
			return;
		}
		// The avatar loads only for a non-empty URL, otherwise the layout's image stays. Below,
		// sex 1 shows 男, 2 shows 女 and any other value 保密; an empty phone shows 未绑定.
		if (!TextUtils.isEmpty(user.getAvatarUrl120())) {
			NineShowApplication.displayImage((ImageView) findViewById(R.id.iv_user_avatar), user.getAvatarUrl120());
		}
		((TextView) findViewById(R.id.tv_user_nickname)).setText("昵称：" + user.getNickname());
		((TextView) findViewById(R.id.tv_user_id)).setText("ID：" + user.getUid());
		((TextView) findViewById(R.id.tv_user_sex)).setText("性别：" + (user.getSex() == 1 ? "男" : user.getSex() == 2 ? "女" : "保密"));
		((ImageView) findViewById(R.id.iv_user_level)).setImageResource(CommonUtils.getWealthLevelIcon(user.getWealthlevel()));
		((TextView) findViewById(R.id.tv_user_phone)).setText("手机：" + (TextUtils.isEmpty(user.getPhone()) ? "未绑定" : user.getPhone()));
	}
}
