/*
 * Represents one feed post with its type, author, text, time, photos and a short list of comments.
 * Praise state, like count and reply count are the only settable values, so a client can show a
 * like or a new reply by updating the object in place.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * 动态
 */
public class Dynamic {

	private long dynamicid;
	private int type; // 4 系统消息
	private String content;
	/**
	 * addtime is stored as a string, and no parsing happens here.
	 */
	private String addtime;
	private AnchorInfo info; // 发布者
	private int ispraise; // 1 已赞
	private int upnum;
	private int replynum;
	private List<DynamicPhotoInfo> photo;
	private List<DynamicCommentSimple> comment; // 前几条评论

	public long getDynamicid() {
		return dynamicid;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getAddtime() {
		return addtime;
	}

	public AnchorInfo getInfo() {
		return info;
	}

	public int getIspraise() {
		return ispraise;
	}

	public void setIspraise(int ispraise) {
		this.ispraise = ispraise;
	}

	public int getUpnum() {
		return upnum;
	}

	public void setUpnum(int upnum) {
		this.upnum = upnum;
	}

	public int getReplynum() {
		return replynum;
	}

	public void setReplynum(int replynum) {
		this.replynum = replynum;
	}

	public List<DynamicPhotoInfo> getPhoto() {
		return photo;
	}

	public List<DynamicCommentSimple> getComment() {
		return comment;
	}
}
