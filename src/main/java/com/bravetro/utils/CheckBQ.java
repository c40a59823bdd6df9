/*
 * Tests whether any character of a string takes exactly two bytes in UTF-8.
 */
package com.bravetro.utils;

import org.apache.http.util.EncodingUtils;

public class CheckBQ {

    // 任一字符的 UTF-8 编码为两字节时返回 false
    public static Boolean IsAllBanjiaoJapan(String parStr) {
        char[] cs = parStr.toCharArray();
        for (Character c : cs) {
            byte[] b = EncodingUtils.getBytes(c.toString(), "utf-8");
            // For example, 'a' (1 byte) and a kana (3 bytes) pass, while 'é' (2 bytes) returns
            // false; an empty string returns true.
            if (b.length == 2) {
                return false;
            }
        }
        return true;
    }
}
