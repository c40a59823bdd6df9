/*
 * Runs periodic callbacks off one shared java.util.Timer. Every mTimerDelay ms the timer thread
 * calls doTasks, which asks each registered Task to add that interval to its own counter. A Task
 * whose counter reaches its delay posts a message, so doTask runs on the thread that built the
 * Task. After cancel the Timer cannot be scheduled again, so a later start throws
 * IllegalStateException.
 */
package com.bravetro.timer;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class GlobalTimer {
	public static final long BASIC_DELAY = 1000;

	private long mTimerDelay;

	private Timer mTimer;

	private Vector<Task> mTasks;

	public GlobalTimer() {
		this(BASIC_DELAY);
	}

	public GlobalTimer(long timerDelay) {
		this.mTimerDelay = timerDelay;
		this.mTimer = new Timer();
		this.mTasks = new Vector<Task>();
	}

	public void addTask(Task task) {
		mTasks.add(task);
	}

	public void removeTask(Task task) {
		mTasks.remove(task);
	}
	
	public void clearTask() {
		mTasks.clear();
	}

	public void start() {
		TimerTask globalTimerTask = new TimerTask() {
			@Override
			public void run() {
				doTasks();
			}

		};
		mTimer.scheduleAtFixedRate(globalTimerTask, mTimerDelay, mTimerDelay);
	}

	public void cancel() {
		mTimer.cancel();
	}
	
	private void doTasks() {
		// A copy, so tasks added or removed from another thread meanwhile don't break the loop.
		for (Task task : mTasks.toArray(new Task[0])) {
			task.validateTask();
		}
	}


	public abstract class Task {
		private Handler mHandler;

		private long mDelay;
		private long mCurrentDelay;
		
		private boolean mAvailable = true;

		public Task(long delay) {
			this.mDelay = delay;
			// The no-argument Handler binds to the constructing thread's Looper, so a Task must be
			// created on a thread that has one.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					doTask();
				}
			};
		}

		public void validateTask() {
			if (!mAvailable) {
				return;
			}
			// Periods round up to whole ticks: with a 1000 ms tick and a 2500 ms delay the counter
			// reads 1000, 2000, 3000, so the task fires on every third tick.
			mCurrentDelay += mTimerDelay;
			if (mCurrentDelay >= mDelay) {
				mCurrentDelay = 0;
				callTask();
			}
		}

		public void callTask() {
			mHandler.sendMessage(Message.obtain());
		}

		protected abstract void doTask();
		
		public void setAvailable(boolean available) {
			// Clearing the counter means a re-enabled task waits a full delay before firing again.
			reset();
			mAvailable = available;
		}
		
		public void reset() {
			mCurrentDelay = 0;
		}
	}
}
