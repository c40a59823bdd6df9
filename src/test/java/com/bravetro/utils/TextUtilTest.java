package com.bravetro.utils;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StringUtil, TextViewUtil, CheckBQ. */
@RunWith(RobolectricTestRunner.class)
public class TextUtilTest {

	/** isEmpty is true for null and ""; vertical text reads in columns from the right. */
	@Test
	public void stringUtil() {
		assertTrue(StringUtil.isEmpty(null) && StringUtil.isEmpty(""));
		assertFalse(StringUtil.isEmpty(" "));
		// a b c down the right column, then d e f, then g, padded with full-width spaces
		assertEquals("gda\n　eb\n　fc", StringUtil.toJpVerticalText("abcdefg", 3));
		assertEquals("da\neb\nfc", StringUtil.toJpVerticalText("abcdef", 3));
		assertEquals("a\nb", StringUtil.toJpVerticalText("ab", 3));
	}

	private static String runs(TextView view) {
		Spanned text = (Spanned) view.getText();
		String runs = "";
		for (ForegroundColorSpan s : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
			runs += text.getSpanStart(s) + "-" + text.getSpanEnd(s) + " ";
			assertEquals(Color.RED, s.getForegroundColor());
		}
		return runs.trim();
	}

	/** Runs of consecutive indexes are coloured as one span each, shifted by the start index. */
	@Test
	public void textViewUtilColoursIndexRuns() {
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		TextViewUtil.setHighlightText(view, "0123456789", new int[] { 1, 2, 3, 7 }, Color.RED);
		assertEquals("0123456789", view.getText().toString());
		assertEquals("1-4 7-8", runs(view));
		TextViewUtil.setHighlightText(view, "0123456789", new int[] { 0, 5, 6 }, Color.RED, 2);
		assertEquals("2-3 7-9", runs(view));
		TextViewUtil.setHighlightText(view, "abc", new int[0], Color.RED);
		assertEquals("", runs(view));
	}

	/** False when any character takes two bytes in UTF-8, true otherwise. */
	@Test
	public void checkBQ() {
		assertTrue(CheckBQ.IsAllBanjiaoJapan("abc 123ｱｲｳ"));
		assertFalse(CheckBQ.IsAllBanjiaoJapan("abcé"));
	}
}
