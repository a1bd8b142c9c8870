/*
 * Delegates to HttpGetBack.MD5Util, so both names give the same digest.
 */
package com.cylenor.http;

public class Md5Cipher {

    /** Lower-case hex MD5 of the text. */
    public static String encrypt(String text) {
        return HttpGetBack.MD5Util.MD5(text);
    }
}
