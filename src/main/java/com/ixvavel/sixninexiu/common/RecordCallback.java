package com.ixvavel.sixninexiu.common;

/**
 * 录制 MV 前的倒计时：MvRecordController 点"开始"后请房间播放倒计时，倒计时结束时开始录制
 */
public interface RecordCallback {
	void startCountdown(int seconds);
}
