/*
 * These tests check the background task classes. ShortTask must run doInBackground off the
 * caller's thread, keep each execute call's parameters apart and hand the result to onPostExecute
 * and the result field. ScheduleTask must repeat at its period until cancel(). Latches with
 * five-second waits replace fixed sleeps wherever the test only needs to wait for a run to happen.
 */
package com.bravetro.backgroundtask;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

	/** ShortTask works on a thread of its own and hands the result to onPostExecute. */
	@Test
	public void shortTaskRunsOffTheCallerAndDeliversTheResult() throws Exception {
		// One-element arrays let the anonymous task write values that the test thread reads after
		// the latch.
		final Thread[] worker = new Thread[1];
		final String[] delivered = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		ShortTask<String, String> task = new ShortTask<String, String>() {
			@Override
			protected String doInBackground(String... params) {
				worker[0] = Thread.currentThread();
				return params[0] + params[1];
			}

			@Override
			protected void onPostExecute(String result) {
				delivered[0] = result;
				done.countDown();
			}
		};
		task.execute("a", "b");
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), worker[0]);
		assertEquals("ab", delivered[0]);
		// The result is also kept in the task's field, not only passed to onPostExecute.
		assertEquals("ab", task.result);
	}

	/** Two quick calls of one ShortTask each run with their own parameters. */
	@Test
	public void shortTaskRunsKeepTheirOwnParams() throws Exception {
		final CountDownLatch go = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(2);
		final Set<String> got = ConcurrentHashMap.newKeySet();
		ShortTask<String, String> task = new ShortTask<String, String>() {
			@Override
			public void run() {
				// a thread that starts late
				try {
					go.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				super.run();
			}

			@Override
			protected String doInBackground(String... params) {
				got.add(params[0]);
				done.countDown();
				return params[0];
			}
		};
		task.execute("a");
		task.execute("b");
		// Releases the workers only after both calls, so they really overlap.
		go.countDown();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), got);
	}

	/** Counts its runs: each run returns the count times the parameter. */
	static class Counter extends ScheduleTask<Integer, Integer> {
		final AtomicInteger runs = new AtomicInteger();
		final CountDownLatch three = new CountDownLatch(3);

		Counter(long delay, long period) {
			super(delay, period);
		}

		Counter(Date when, long period) {
			super(when, period);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// With parameter 10 the runs return 10, 20, 30 and so on, so the third run gives 30.
			return runs.incrementAndGet() * params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			three.countDown();
		}
	}

	/** ScheduleTask, started after a delay or at a date, repeats at its period until cancel(). */
	@Test
	public void scheduleTaskRepeatsUntilCancelled() throws Exception {
		// One task starts after a zero delay and the other at the current date. Both repeat every
		// 20 ms.
		for (Counter task : new Counter[] { new Counter(0, 20), new Counter(new Date(), 20) }) {
			task.execute(10);
			assertTrue(task.three.await(5, TimeUnit.SECONDS));
			task.cancel();
			assertTrue(task.isCancelled());
			// Lets a run that was already under way finish before the count is read.
			Thread.sleep(30);
			int after = task.runs.get();
			// Three deliveries mean at least the third run (3 × 10 = 30) has finished.
			assertTrue(task.result >= 30);
			// 100 ms is five periods, so any run still scheduled would raise the count.
			Thread.sleep(100);
			assertEquals(after, task.runs.get());
		}
	}
}
