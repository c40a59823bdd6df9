/*
 * Colours chosen characters of a TextView's text. It groups an ascending array of indices into
 * runs of consecutive positions and places one ForegroundColorSpan on each run. The four-argument
 * form uses no offset. The five-argument form shifts every index by startIndex before the span is
 * set.
 */
package com.bravetro.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * TextView控制基本支持
 */
public class TextViewUtil
{
    /**
     * TextView字符高亮以及颜色设置。
     * 
     * @param textView
     *            显示文本的控件
     * @param text
     *            显示文本
     * @param index
     *            高亮字符的下标（升序）
     * @param color
     *            高亮颜色
     */
    public static void setHighlightText(TextView textView, String text,
            int[] index, int color)
    {
        setHighlightText(textView, text, index, color, 0);
    }

    /**
     * TextView字符高亮以及颜色设置。
     * 
     * @param textView
     *            显示文本的控件
     * @param text
     *            显示文本
     * @param index
     *            高亮字符的下标（升序）
     * @param color
     *            高亮颜色
     * @param startIndex
     *            下标在text中的偏移量
     */
    public static void setHighlightText(TextView textView, String text,
            int[] index, int color, int startIndex)
    {
        SpannableStringBuilder style = new SpannableStringBuilder(text);

        // 记录起始连续点的位置
        int start = -1;
        int end = -1;

        int indexP = 0;

        int arrLength = index.length;
        
        // 逻辑比较复杂，在遍历到N+1位时才做出判定
        for (int i = 0; i <= arrLength; i++)
        {
            // 到了末尾时用-1作结束标记，使最后一段也被设置
            if (i == arrLength)
            {
                indexP = -1;
            }
            else
            {
                indexP = index[i];
            }

            // 首次将起止位置置为当前下标
            if (start == -1)
            {
                // With an empty index array, the only pass sees the -1 end mark here, so no span
                // is set and the plain text is shown.
                start = indexP;
                end = indexP;
            }
            else
            {
                // Example: index {1,2,3,7} with startIndex 0 gives the runs 1–3 and 7, and the
                // spans cover [1,4) and [7,8). The run for 7 is closed only on the final pass. A
                // repeated or smaller index also closes the current run and starts a new one.
                if (indexP == (end + 1))
                {
                    // 连续，继续累计范围
                    end++;
                }
                else
                {
                    // 非连续
                    style.setSpan(new ForegroundColorSpan(color), start + startIndex, end
                            + startIndex + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // 记录当前的次位置
                    start = indexP;
                    end = indexP;
                }
            }
        }
        textView.setText(style);
    }
}
