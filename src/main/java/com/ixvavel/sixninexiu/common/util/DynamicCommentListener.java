/*
 * One-method callback; implementers receive both beans and must handle a null comment.
 */
package com.ixvavel.sixninexiu.common.util;

import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicCommentSimple;

/**
 * 动态列表里点“评论”或点某条评论时回调：comment 为 null 表示评论这条动态，否则是回复这条评论
 */
public interface DynamicCommentListener {

	void onCommentSent(Dynamic dynamic, DynamicCommentSimple comment);
}
