/*
 * Checks a payment result string. It takes the quoted "result" value from a ';'-separated record
 * and reparses it as '&'-separated pairs. It then verifies the RSA signature over everything
 * before "&sign_type=" with a fixed public key through RsaSigner, and parseResult returns one of
 * the three RESULT_ constants.
 */
package com.ixvavel.sixninexiu.pay;

import com.ixvavel.sixninexiu.common.util.LogUtil;

import org.json.JSONObject;

public class AliPayResultChecker {
    String resultString;
    
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_PROCESSING = 1;
    public static final int RESULT_SUCCESS = 2;
    
    public AliPayResultChecker(String s) {
        resultString = s;
    }

    public int parseResult() {
        // The result stays PROCESSING when the sign type is not RSA or the signature fails to
        // verify; only a verified RSA signature gives SUCCESS.
        int retVal = RESULT_PROCESSING;
        try {
            JSONObject json = ResultParser.toJson(resultString, ";");
            
            String result = json.getString("result");
            // Strips the quote character at each end. For inner text a=1&sign_type="RSA"&sign="x",
            // signedStr below becomes a=1.
            String newRetString = result.substring(1, result.length() - 1);
            int index = newRetString.indexOf("&sign_type=");
            String signedStr = newRetString.substring(0, index);
            json = ResultParser.toJson(newRetString, "&");
            String signType = json.getString("sign_type").replace("\"", "");
            String sign = json.getString("sign").replace("\"", "");
            if (signType.equalsIgnoreCase("RSA")) {
                LogUtil.log("result", "ResultChecker:signContent="+signedStr+";sign="+sign);
                boolean verify = RsaSigner.verify(signedStr, sign, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB");
                if (verify == true) {
                    retVal = RESULT_SUCCESS;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse error ends as FAILED. One case is a missing "&sign_type=": indexOf then
            // returns -1 and substring throws.
            retVal = RESULT_FAILED;
        }
        LogUtil.log("result", "ResultChecker:retVal="+retVal);
        
        return retVal;
    }
}
