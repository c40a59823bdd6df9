package com.bravetro.timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalTimerTest {

	/** Counts the runs of doTask, checking that each runs on the thread that made the task. */
	static class Counting extends GlobalTimer.Task {
		int runs;
		final Thread owner = Thread.currentThread();

		Counting(GlobalTimer timer, long delay) {
			timer.super(delay);
		}

		@Override
		protected void doTask() {
			assertEquals(owner, Thread.currentThread());
			runs++;
		}
	}

	/** Lets the timer tick for ms, then runs what it posted to the main thread. */
	private static void tick(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each added task runs at its own delay; removeTask, clearTask and cancel stop them. */
	@Test
	public void runsTasksAtTheirDelaysUntilRemovedClearedOrCancelled() throws Exception {
		GlobalTimer timer = new GlobalTimer(20);
		Counting fast = new Counting(timer, 20);
		Counting slow = new Counting(timer, 100);
		timer.addTask(fast);
		timer.addTask(slow);
		timer.start();
		long end = System.currentTimeMillis() + 10000;
		while (slow.runs < 2 && System.currentTimeMillis() < end) {
			tick(20);
		}
		assertTrue(slow.runs >= 2);
		assertTrue(fast.runs + " / " + slow.runs, fast.runs >= 5 * slow.runs);

		timer.removeTask(fast);
		tick(60);
		int fastRuns = fast.runs;
		int slowRuns = slow.runs;
		while (slow.runs == slowRuns && System.currentTimeMillis() < end) {
			tick(20);
		}
		assertEquals(fastRuns, fast.runs);
		assertTrue(slow.runs > slowRuns);

		timer.clearTask();
		tick(60);
		slowRuns = slow.runs;
		tick(300);
		assertEquals(slowRuns, slow.runs);

		timer.addTask(fast);
		timer.cancel();
		tick(300);
		assertEquals(fastRuns, fast.runs);
	}

	/** A task added from another thread while the timer goes over its tasks keeps the timer going. */
	@Test
	public void addingATaskWhileTheTimerRunsKeepsItTicking() throws Exception {
		GlobalTimer timer = new GlobalTimer(20);
		CountDownLatch looping = new CountDownLatch(1);
		CountDownLatch added = new CountDownLatch(1);
		Counting first = new Counting(timer, 20) {
			@Override
			public void validateTask() {
				looping.countDown();
				try {
					added.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				super.validateTask();
			}
		};
		Counting later = new Counting(timer, 20);
		timer.addTask(first);
		timer.start();
		assertTrue(looping.await(5, TimeUnit.SECONDS));
		timer.addTask(later);
		added.countDown();
		long end = System.currentTimeMillis() + 5000;
		while (later.runs < 2 && System.currentTimeMillis() < end) {
			tick(20);
		}
		timer.cancel();
		assertTrue(later.runs >= 2);
	}

	/**
	 * A task fires once its counted ticks reach its delay, then counts from zero (2500 ms at a
	 * 1000 ms tick: every third tick); setAvailable(false) stops it and re-enabling waits a full
	 * delay again.
	 */
	@Test
	public void taskFiresWhenItsTicksReachItsDelay() {
		GlobalTimer timer = new GlobalTimer();
		Counting task = new Counting(timer, 2500);
		int[] expected = { 0, 0, 1, 1, 1, 2 };
		for (int i = 0; i < expected.length; i++) {
			task.validateTask();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(expected[i], task.runs);
		}
		task.validateTask();
		task.setAvailable(false);
		task.validateTask();
		task.setAvailable(true);
		task.validateTask();
		task.validateTask();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, task.runs);
		task.validateTask();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, task.runs);
	}
}
