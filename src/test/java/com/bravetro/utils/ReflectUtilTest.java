/*
 * Tests ReflectUtil on small nested fixtures. Base holds a private field that can only be reached
 * by naming Base as the declaring class. Sample adds a private static counter, a private instance
 * field, public static and instance methods, and a private nested class. The last test checks
 * ResourceUtil's bitmap against BitmapFactory's decoding of the same drawable.
 */
package com.bravetro.utils;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sellalia.oa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReflectUtilTest {

	static class Base {
		private String secret = "base";
	}

	static class Sample extends Base {
		/**
		 * Static, so the value 5 set by the test persists for later tests in the same class
		 * loader.
		 */
		private static int counter = 1;
		private String name = "sample";

		public static int twice(int n) {
			return 2 * n;
		}

		public String greet(String who, int times) {
			return name + ":" + who + "x" + times;
		}

		public String hello() {
			return "hi " + name;
		}

		private static class Inner {
		}
	}

	/** Fields, private ones too, are read and set, static and on instances. */
	@Test
	public void readsAndSetsFields() throws Exception {
		ReflectUtil.setFieldValue(Sample.class, "counter", 5);
		// The int 5 is boxed, so the comparison is against the Integer that was read from the
		// field.
		assertEquals(5, ReflectUtil.getFieldValue(Sample.class, "counter"));
		Sample sample = new Sample();
		assertEquals("sample", ReflectUtil.getFieldValue(sample, "name"));
		// secret is declared on Base, not on Sample, so the declaring class is passed explicitly.
		assertEquals("base", ReflectUtil.getFieldValue(sample, Base.class, "secret"));
		assertSame(Sample.Inner.class, ReflectUtil.getInnerClass(Sample.class, "Inner"));
		// An unknown nested class name gives null rather than an exception.
		assertNull(ReflectUtil.getInnerClass(Sample.class, "Outer"));
	}

	/** Public methods are called with the given arguments, or none, static and on instances. */
	@Test
	public void callsMethods() throws Exception {
		// int.class matches the primitive parameter, and 21 is unboxed for the call, returning 2 *
		// 21 = 42.
		assertEquals(42, ReflectUtil.callMethod(Sample.class, "twice", new Class[] { int.class }, new Object[] { 21 }));
		Sample sample = new Sample();
		// "sample" + ":" + "yo" + "x" + 3 gives "sample:yox3".
		assertEquals("sample:yox3", ReflectUtil.callMethod(sample, "greet", new Class[] { String.class, int.class },
				new Object[] { "yo", 3 }));
		// Null parameter types and null arguments select and call the no-argument method.
		assertEquals("hi sample", ReflectUtil.callMethod(sample, "hello", null, null));
	}

	/** The Bitmap of a drawable resource has the image's size. */
	@Test
	public void resourceUtilGivesTheBitmapOfADrawable() {
		Bitmap bitmap = ResourceUtil.getBitmapFromResource(RuntimeEnvironment.getApplication(), R.drawable.icon);
		Bitmap decoded = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.icon);
		assertTrue(bitmap.getWidth() > 0);
		// The width and height must match an independent decode of the same resource.
		assertEquals(decoded.getWidth(), bitmap.getWidth());
		assertEquals(decoded.getHeight(), bitmap.getHeight());
	}
}
