package com.ixvavel.sixninexiu.bean;

/**
 * 豪华房PK主播排行
 */
public class DeluxePKRankAnchor {

}
