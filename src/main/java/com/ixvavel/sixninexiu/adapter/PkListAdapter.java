/*
 * Shows incoming PK invitations with the inviting anchor's avatar, nickname and PK length in
 * minutes, and passes accept or refuse taps to a listener. The list and the listener are fixed at
 * construction. Each getView binds the row's invite into fresh click handlers, so every answer
 * carries the pkid of the invite the row shows at that moment.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.PKListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * PK邀请列表：邀请方主播的头像、昵称和PK时长，“接受”“拒绝”两个按钮交给监听者答复
 */
public class PkListAdapter extends BaseAdapter {

	/**
	 * 答复一条PK邀请
	 */
	public interface PkListAdapterListener {
		void respondToInvite(String invitationId, boolean isAgree);
	}

	private Context context;
	private List<PKListBean.DataBean.PklistBean> invites;
	/**
	 * May be null; taps are then ignored.
	 */
	private PkListAdapterListener listener;
	private DisplayImageOptions options;

	public PkListAdapter(Context context, List<PKListBean.DataBean.PklistBean> invites, PkListAdapterListener listener) {
		this.context = context;
		this.invites = invites;
		this.listener = listener;
		options = FansRankAdapter.avatarOptions();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return invites != null ? invites.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return invites.get(position);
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
			convertView = View.inflate(context, R.layout.item_pk_invite, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.accept = (TextView) convertView.findViewById(R.id.tv_accept);
			holder.refuse = (TextView) convertView.findViewById(R.id.tv_refuse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click handlers below capture the invite at this position, not
		// whatever the recycled row showed before.
		final PKListBean.DataBean.PklistBean invite = invites.get(position);
		holder.nickname.setText(invite.getNickname());
		// With a pktime of 10 the line reads 邀请你进行10分钟PK.
		holder.info.setText("邀请你进行" + invite.getPktime() + "分钟PK");
		ImageLoader.getInstance().displayImage(invite.getHeadimage(), holder.avatar, options);
		// Handlers are replaced on every bind because rows are recycled; an old handler would
		// answer the wrong invite.
		holder.accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// true accepts the invite; the refuse handler below passes false.
					listener.respondToInvite(invite.getPkid(), true);
				}
			}
		});
		holder.refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.respondToInvite(invite.getPkid(), false);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView info;
		TextView accept;
		TextView refuse;
	}
}
