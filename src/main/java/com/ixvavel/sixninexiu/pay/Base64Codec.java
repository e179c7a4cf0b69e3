package com.ixvavel.sixninexiu.pay;

import android.util.Base64;

/**
 * 签名与密钥的 Base64 编解码
 */
public class Base64Codec {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
