/*
 * Two-way result callback: the entered-room bean on success, otherwise a string code and a
 * message.
 */
package com.ixvavel.sixninexiu.common.util;

import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;

/**
 * 进入房间的结果（LiveState.enterRoom）：有权限进入时 onSuccess，其余情况 onError 给出错误码和提示。
 */
public interface EnterRoomCallback {

    void onSuccess(EnterRoomResultInfo result);

    void onError(String code, String message);
}
