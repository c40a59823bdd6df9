/*
 * Tests DebugUtil's output: it logs a cursor's rows, logs the rows of a content URI, and reports
 * the memory figures. Its lines go to the DEBUG log tag, and the memory figures are also shown as
 * a toast. Provider is registered under an authority and answers queries with a fresh two-row
 * cursor, which it keeps in the static served. The test can then check that printUriContent closed
 * that cursor. log() both reads and clears ShadowLog, so each assertion sees only the lines logged
 * since the previous call.
 */
package com.bravetro.utils;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebugUtilTest {

	/**
	 * Static because Robolectric creates the provider itself. The test reaches the cursor only
	 * through this field, which is replaced on each query.
	 */
	static MatrixCursor served;

	/** Answers every query with two rows. */
	public static class Provider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			served = new MatrixCursor(new String[] { "_id", "name" });
			served.addRow(new Object[] { 1, "张三" });
			// A null cell is expected to print as "null".
			served.addRow(new Object[] { 2, null });
			return served;
		}
	}

	/** The DEBUG log's lines since the last call. */
	private static String log() {
		// List.toString joins the messages as "[m1, m2, ...]", which gives the expected strings
		// their shape.
		String lines = ShadowLog.getLogsForTag("DEBUG").stream().map(i -> i.msg).collect(Collectors.toList()).toString();
		ShadowLog.clear();
		return lines;
	}

	/**
	 * A cursor's header and rows are logged, leaving it before its first row; a URI's rows are
	 * queried, logged and the cursor closed; an unknown URI is reported.
	 */
	@Test
	public void printsTheRowsOfACursorAndAUri() {
		MatrixCursor cursor = new MatrixCursor(new String[] { "a", "b" });
		cursor.addRow(new Object[] { "x", 1.5 });
		// Clears the log first, so lines logged earlier do not appear in the comparison.
		ShadowLog.clear();
		DebugUtil.printCursorContent(cursor);
		// The header is "header:" plus the tab-separated column names, and each row is numbered
		// from 1. For the row {"x", 1.5} this gives "1:\tx\t1.5".
		assertEquals("[header:\ta\tb, 1:\tx\t1.5]", log());
		// A position of -1 means the cursor sits before its first row, so a caller can still
		// iterate it from the start.
		assertEquals(-1, cursor.getPosition());

		Robolectric.buildContentProvider(Provider.class).create("test.debug");
		DebugUtil.printUriContent(Uri.parse("content://test.debug/u"), RuntimeEnvironment.getApplication().getContentResolver());
		assertEquals("[query content://test.debug/u, header:\t_id\tname, 1:\t1\t张三, 2:\t2\tnull]", log());
		assertTrue(served.isClosed());
		// No provider has this authority, so the resolver's query returns null and DebugUtil logs
		// "invalid content uri".
		DebugUtil.printUriContent(Uri.parse("content://nobody/x"), RuntimeEnvironment.getApplication().getContentResolver());
		assertEquals("[query content://nobody/x, invalid content uri]", log());
	}

	/** The memory figures are logged and toasted, alloc being total less free. */
	@Test
	public void printsTheMemoryFigures() {
		ShadowLog.clear();
		DebugUtil.printMemoryAlloc(RuntimeEnvironment.getApplication());
		String msg = ShadowToast.getTextOfLatestToast();
		ShadowLog.LogItem logged = ShadowLog.getLogsForTag("DEBUG").get(0);
		assertEquals(msg, logged.msg);
		assertEquals(Log.DEBUG, logged.type);
		// Captures total, alloc and free. The max figure is only required to be a number.
		Matcher m = Pattern.compile("Memory dump: total: (\\d+), alloc: (\\d+), free: (\\d+), max: \\d+").matcher(msg);
		assertTrue(msg, m.matches());
		// The alloc figure must equal total minus free.
		assertEquals(Long.parseLong(m.group(1)), Long.parseLong(m.group(2)) + Long.parseLong(m.group(3)));
	}
}
