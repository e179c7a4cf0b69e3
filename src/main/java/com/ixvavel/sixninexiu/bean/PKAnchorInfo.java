package com.ixvavel.sixninexiu.bean;

/**
 * PK对手主播
 */
public class PKAnchorInfo {

}
