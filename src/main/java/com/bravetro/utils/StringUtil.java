/*
 * Holds an empty-string check and a helper that lays a string out as Japanese-style vertical text.
 */
package com.bravetro.utils;

public class StringUtil
{
    public static boolean isEmpty(String value)
    {
        return value == null || value.length() == 0;
    }

    public static String toJpVerticalText(String src, int maxRows)
    {
        int len = src.length();
        int col = len / maxRows;
        int rest = len % maxRows;
        if (rest == 0)
        {
            col = col - 1;
            rest = maxRows;
        }

        int maxR = Math.min(maxRows, len);

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < maxR; i++)
        {
            for (int j = col; j >= 0; j--)
            {
                if (j == col && j > 0 && i >= rest)
                {
                    // 输出全角空格
                    sb.append('　');
                }
                else
                {
                    sb.append(src.charAt(j * maxRows + i));
                }
                if (j == 0 && i != (maxR - 1))
                {
                    sb.append('\n');
                }
            }
        }

        return sb.toString();
    }
}
