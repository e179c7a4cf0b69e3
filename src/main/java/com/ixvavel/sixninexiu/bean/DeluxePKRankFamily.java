package com.ixvavel.sixninexiu.bean;

/**
 * 豪华房PK家族排行
 */
public class DeluxePKRankFamily {

}
