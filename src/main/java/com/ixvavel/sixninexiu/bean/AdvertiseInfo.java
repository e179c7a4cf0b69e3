package com.ixvavel.sixninexiu.bean;

/**
 * 首页轮播广告
 */
public class AdvertiseInfo {

}
