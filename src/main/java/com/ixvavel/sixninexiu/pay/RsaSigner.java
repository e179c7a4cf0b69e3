/*
 * Signs and verifies strings with SHA1withRSA over their UTF-8 bytes, passing keys and signatures
 * as Base64 text through Base64Util. sign takes a PKCS#8 private key and builds it with the "BC"
 * provider's key factory. verify takes an X.509 public key and uses the default provider.
 */
package com.ixvavel.sixninexiu.pay;

import com.ixvavel.sixninexiu.common.util.Base64Util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaSigner {

    public static final String SIGN_ALGORITHM = "SHA1WithRSA";

    public static String sign(String content, String privateKey) {
        String charset = "utf-8";
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec( Base64Util.decode(privateKey) );
            KeyFactory keyf = KeyFactory.getInstance("RSA", "BC");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            Signature signature = Signature
                .getInstance(SIGN_ALGORITHM);

            signature.initSign(priKey);
            signature.update( content.getBytes(charset) );

            byte[] signed = signature.sign();

            return Base64Util.encode(signed);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        // Any failure, such as a missing BC provider or a malformed key, prints the trace and
        // returns null.
        return null;
    }
    
    public static boolean verify(String content, String sign, String publicKey) {
        String charset = "utf-8";
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64Util.decode(publicKey);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));


            Signature signature = Signature
                .getInstance(SIGN_ALGORITHM);

            signature.initVerify(pubKey);
            signature.update( content.getBytes(charset) );

            boolean bverify = signature.verify( Base64Util.decode(sign) );
            return bverify;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Any exception, such as undecodable Base64 or a malformed key, is reported as a failed
        // verification.
        return false;
    }
}
