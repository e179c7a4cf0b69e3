package com.ixvavel.sixninexiu.bean;

/**
 * 签到礼物
 */
public class SignGiftInfo {

}
