package com.ixvavel.sixninexiu.bean;

/**
 * 分享广告
 */
public class ShareAdvertise {

}
