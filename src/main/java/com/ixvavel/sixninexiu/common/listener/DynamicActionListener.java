/*
 * Callback that receives the CommentData chosen in a comment list, so the implementer can start a
 * reply to it.
 */
package com.ixvavel.sixninexiu.common.listener;

import com.ixvavel.sixninexiu.bean.CommentData;

/**
 * 动态详情的评论列表里点了某条评论：回复这条评论
 */
public interface DynamicActionListener {

	void onReplyTo(CommentData comment);
}
