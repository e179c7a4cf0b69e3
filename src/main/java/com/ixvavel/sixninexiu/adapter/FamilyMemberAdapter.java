package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.FamilyMemberInfo;
import com.ixvavel.sixninexiu.bean.FamilyMemberResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.lib.view.sticklistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 家族成员列表：成员按等级（mtype 6 族长 … 1）从高到低排列，每个等级一段，段头显示该等级的头衔。
 * 头衔取自接口的 honor 列表（依次对应等级1-6），没有时用 R.array.grade_select。
 * 管理模式下每行右侧显示“管理”，点击行由页面弹出管理对话框
 */
public class FamilyMemberAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/** updateMember: 踢出家族 */
	public static final int ACTION_KICK = 1;
	/** updateMember: 设置等级 */
	public static final int ACTION_SET_GRADE = 2;
	/** updateMember: 转让族长 */
	public static final int ACTION_TRANSFER = 3;

	private Activity context;
	private List<FamilyMemberInfo> members = new ArrayList<FamilyMemberInfo>();
	private List<String> gradeNames = new ArrayList<String>();
	private boolean manageMode;
	private DisplayImageOptions options;

	public FamilyMemberAdapter(Activity context, FamilyMemberResult result, boolean manageMode) {
		this.context = context;
		this.manageMode = manageMode;
		options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).build();
		if (result != null && result.getData() != null) {
			setHonor(result.getData().getHonor());
			// The response's own list is kept, since some pages append later pages to it directly.
			if (result.getData().getMember() != null) {
				members = result.getData().getMember();
			}
		} else {
			setHonor(null);
		}
		sortMembers();
	}

	/**
	 * Members are kept in grade order, also after a caller appended to the list itself.
	 */
	@Override
	public void notifyDataSetChanged() {
		sortMembers();
		super.notifyDataSetChanged();
	}

	/**
	 * The live member list; callers index it with list positions.
	 */
	public List<FamilyMemberInfo> getMembers() {
		return members;
	}

	/**
	 * Titles by grade: index 0 is grade 1, index 5 is grade 6.
	 */
	public List<String> getGradeNames() {
		return gradeNames;
	}

	/**
	 * Replaces the grade titles. Missing titles fall back to the built-in grade names.
	 */
	public void setHonor(List<String> honor) {
		String[] defaults = context.getResources().getStringArray(R.array.grade_select);
		gradeNames.clear();
		int count = Math.max(defaults.length, honor != null ? honor.size() : 0);
		for (int i = 0; i < count; i++) {
			String name = honor != null && i < honor.size() ? honor.get(i) : null;
			if (name == null || name.length() == 0) {
				name = i < defaults.length ? defaults[i] : "";
			}
			gradeNames.add(name);
		}
		notifyDataSetChanged();
	}

	/**
	 * Shows another member list (a new search or a first page).
	 */
	public void setMembers(List<FamilyMemberInfo> list) {
		members = list != null ? list : new ArrayList<FamilyMemberInfo>();
		notifyDataSetChanged();
	}

	/**
	 * Appends the next page.
	 */
	public void addMembers(List<FamilyMemberInfo> list) {
		if (list != null) {
			members.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Applies a finished management action to one member: 1 removes the member, 2 sets the grade
	 * mtype, 3 makes the member the head and turns the former head (grade 6) into grade 5.
	 */
	public void updateMember(FamilyMemberInfo member, int action, String mtype, String gradeName) {
		switch (action) {
		case ACTION_KICK:
			members.remove(member);
			break;
		case ACTION_SET_GRADE:
			member.setMtype(mtype);
			break;
		case ACTION_TRANSFER:
			for (FamilyMemberInfo m : members) {
				if ("6".equals(m.getMtype()) && m != member) {
					m.setMtype("5");
				}
			}
			member.setMtype(mtype);
			break;
		}
		notifyDataSetChanged();
	}

	private void sortMembers() {
		Collections.sort(members, new Comparator<FamilyMemberInfo>() {
			@Override
			public int compare(FamilyMemberInfo a, FamilyMemberInfo b) {
				return grade(b) - grade(a);
			}
		});
	}

	private static int grade(FamilyMemberInfo member) {
		try {
			return Integer.parseInt(member.getMtype());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String gradeName(int grade) {
		return grade >= 1 && grade <= gradeNames.size() ? gradeNames.get(grade - 1) : "成员";
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_family_member, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.uid = (TextView) convertView.findViewById(R.id.tv_uid);
			holder.manage = (TextView) convertView.findViewById(R.id.tv_manage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FamilyMemberInfo member = members.get(position);
		holder.nickname.setText(member.getNickname());
		holder.uid.setText("ID:" + member.getUid());
		holder.manage.setVisibility(manageMode ? View.VISIBLE : View.GONE);
		ImageLoader.getInstance().displayImage(member.getHeadimage(), holder.avatar, options);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group_title, null);
			convertView.findViewById(R.id.tv_group_more).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tv_group_title)).setText(gradeName(grade(members.get(position))));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return grade(members.get(position));
	}

	private class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView uid;
		TextView manage;
	}
}
