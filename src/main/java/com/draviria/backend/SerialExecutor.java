/*
 * Queues server tasks and runs them one at a time on a single background thread, optionally
 * merging requests into BatchServerTask objects. execute() appends or merges under the tasks lock.
 * When nothing is active, it submits a wrapper that may wait out forced-batch mode and may sleep
 * so more requests gather, then drains the queue through executeAll(). pause() and resume() let
 * one thread block until another releases it. gameExiting tells GameServer to pause on its final
 * failure.
 */
package com.draviria.backend;

import com.cedarsoftware.util.io.android.MyDeque;
import com.cedarsoftware.util.io.android.MyLinkedList;
import com.draviria.Log.Log;
import com.draviria.util.CircularBuffer;
import com.draviria.util.Config;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * It is a singleton class. Use getExecutor() to get the instance.
 */
public class SerialExecutor {

	/**
	 * Set by resume(true) and never cleared in this class; being static, it is shared by every
	 * user.
	 */
	public static boolean shouldRetry = false;
	
	/**
	 * Non-null while a drain is pending or running. execute() submits a new wrapper only when this
	 * is null, and executeAll() resets it once the queue is empty or blocked.
	 */
	BaseServerTask active;

	final MyDeque<BaseServerTask> tasks = new MyLinkedList<BaseServerTask>();

	/**
	 * Counts queue entries, not requests. A request merged into an existing batch leaves it
	 * unchanged, and it is only changed while holding tasks.
	 */
	private int queueLength = 0;

	/**
	 * When true, new batches are flagged so executeAll() stops at them. The wrapper also waits on
	 * forcedBatchModeLock until disableForcedBatchMode() notifies it.
	 */
	private boolean forcedBatchMode = false;

	/**
	 * When true, every request gets its own BatchServerTask instead of joining the previous one.
	 */
	private boolean singleURLMode = false;

	private Object forcedBatchModeLock = new Object();
	
	private boolean isPaused = false;
	
	private Object pauseLock = new Object();

	private static String TAG = "SERIAL_EXECUTOR";
	private static SerialExecutor executor;
	public boolean gameExiting = false;
	/**
	 * A single-thread executor, so wrappers and flushes run strictly one after another in the
	 * order they were submitted.
	 */
	private ExecutorService executorService = null;

	private CircularBuffer<String> executedHistory = new  CircularBuffer<String>(100);

	private SerialExecutor() {
		executorService = Executors.newSingleThreadExecutor();
	}

	/**
	 * Lazily creates the one instance; synchronized so two first callers cannot create two.
	 */
	public static synchronized SerialExecutor getExecutor() {
		if (executor == null) {
			executor = new SerialExecutor();
		}
		return executor;
	}
	
	/**
	 * Blocks the calling thread until resume() clears isPaused; a call while already paused
	 * returns at once. The while loop re-checks the flag so that a spurious wake-up keeps waiting.
	 * Any exception ends the wait early with isPaused still true.
	 */
	public void pause() {
		
		if (!isPaused) {
			isPaused = true;
			synchronized (pauseLock) {
				try {
					Log.e("PRADEEP", "Before wait");
					while (isPaused) {
						pauseLock.wait();
					}
					Log.e("PRADEEP", "After wait");
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}catch (NullPointerException npex) {
					npex.printStackTrace();
				}catch (Exception npex) {
					npex.printStackTrace();
				}
			}
		}
	}	
	
	/**
	 * Does nothing unless paused. It notifies while holding pauseLock and clears isPaused before
	 * releasing it, so the woken thread sees false and leaves its loop. When shouldRetry is true,
	 * it also sets the static flag.
	 */
	public void resume(boolean shouldRetry) {
		if (isPaused) {
			synchronized (pauseLock) {
				try{
					if(shouldRetry){
						SerialExecutor.shouldRetry = true;
					}
					pauseLock.notify();
				}catch(NullPointerException e){
					
				}
				isPaused = false;
			}
		}
	}	
	
	/**
	 * Single-URL mode and forced-batch mode exclude each other, so turning this on also releases
	 * any forced-batch wait.
	 */
	public void enableSingleUrlBatchMode() {
		singleURLMode = true;

		disableForcedBatchMode();
	}

	public void disableSingleUrlBatchMode() {
		singleURLMode = false;
	}

	public void enableForcedBatchMode() {
		forcedBatchMode = true;

		singleURLMode = false;
	}

	public void disableForcedBatchMode() {

		forcedBatchMode = false;

		synchronized (tasks) {
			if (!tasks.isEmpty()) {
				// Only the tail task, the one new requests merge into, has its flag cleared. It is
				// taken off and put back, so its position does not change.
				BaseServerTask currentTask = tasks.removeLast();
				currentTask.setForcedBatchMode(false);
				tasks.addLast(currentTask);
			}
		}

		synchronized (forcedBatchModeLock) {
			// Wakes a wrapper waiting in createWrapper so it goes on to sleep and drain the queue.
			forcedBatchModeLock.notify();
		}
	}

	public void execute(final ServerTask r) {

		// Each history entry is the current time in milliseconds followed by the request URL.
		executedHistory.add(System.currentTimeMillis() + " " + r.serverRequest.url);
		long start = System.nanoTime();

		removeRedundantTasks(r);

		boolean spawnNewThread = false;

		synchronized (tasks) {
			// The request is stored only as a marker that a drain is scheduled; executeAll() later
			// replaces it with the real head of the queue.
			if (active == null) {
				active = r;
				spawnNewThread = true;
			} 

			if (Config.BATCHING_ENABLED) {

				// The cast relies on every queued task being a BatchServerTask. That holds while
				// batching stays enabled, because batchUpTask adds only that type.
				if (!tasks.isEmpty()) {
					BaseServerTask prevTask = tasks.removeLast();
					batchUpTask((BatchServerTask) prevTask, r);
				} else {
					batchUpTask(null, r);
				}
			} else {
				tasks.addLast(r);
				alterQueueSize(1);
			}
		}

		if (spawnNewThread) {
			// Submitted outside the lock. The delay gives later requests time to join the same
			// batch before the first send.
			startExecution(Config.WAIT_TIME_TO_SEND_FIRST_BATCH_REQUEST);
		}

		long end = System.nanoTime();

	}

	/**
	 * Must be called holding tasks, with prevTask already removed from the tail. Example: three
	 * quick requests that the tail batch accepts all merge into one task, and queueLength stays 1.
	 * If canAddRequestToBatch refuses the next one, the old tail is put back and a new batch is
	 * appended, so queueLength becomes 2.
	 */
	private void batchUpTask(BatchServerTask prevTask, ServerTask r) {
		if (singleURLMode || prevTask == null
				|| !prevTask.canAddRequestToBatch(r.serverRequest)) {

			if (prevTask != null) {
				tasks.addLast(prevTask);
			}

			BatchServerTask batchTask = new BatchServerTask(r.serverRequest);
			batchTask.setForcedBatchMode(forcedBatchMode);
			batchTask.setSingleURLMode(singleURLMode);

			tasks.addLast(batchTask);
			alterQueueSize(1);
		} else {
			prevTask.setForcedBatchMode(forcedBatchMode);

			prevTask.addRequestToBatch(r.serverRequest);
			tasks.addLast(prevTask);
		}
	}

	private Runnable createWrapper(final long sleepTime) {
		return new Runnable() {
			@Override
			public void run() {

				long t1 = System.currentTimeMillis();

				synchronized (forcedBatchModeLock) {
					if (forcedBatchMode) {
						try {
							forcedBatchModeLock.wait();
						} catch (InterruptedException e) {
						}
					}
				}

				long t2 = System.currentTimeMillis();

				try {
					// t2 - t1 is the time spent waiting on forced-batch mode. Example: with
					// sleepTime 500 and no wait, the thread sleeps the full 500 ms if fewer than
					// two tasks are queued; after a 600 ms wait it does not sleep. With two or
					// more tasks queued, the sleep is skipped.
					if ((sleepTime - (t2 - t1)) > 0) {
						if (tasks.size() < 2) {
							Thread.sleep(sleepTime);
						}
					}
				} catch (Exception iex) {
					Log.e(TAG, " exection while sleeping", iex);
				}

				executeAll();

			}
		};
	}

	protected void startExecution(long sleeptTime) {

		Runnable runnable = createWrapper(sleeptTime);
		executorService.execute(runnable);
	}

	public void startForceSync() {
		// No delay, but the wrapper still waits while forced-batch mode is on.
		startExecution(0);
	}

	/**
	 * Takes tasks from the head under the lock and runs each one outside it, so execute() can keep
	 * queuing while a task runs. A head task flagged for forced batch mode is put back and active
	 * is cleared. That ends the drain until a later wrapper or flush runs.
	 */
	protected void executeAll() {
		BaseServerTask next;
		do{
			next = null;
			synchronized (tasks) {

				if (tasks.isEmpty()) {
					active = null;
				} else {
					active = tasks.removeFirst();
					if (!active.isForcedBatchMode()) {
						alterQueueSize(-1);
						next = active;
					} else {
						tasks.addFirst(active);
						active = null;
					}
				}
			}

			if (next != null) {
				next.executeTask();
			}

		} while (next != null);
	}

	protected void removeRedundantTasks(BaseServerTask serverTask) {
	}

	/**
	 * Called only while holding tasks.
	 */
	private void alterQueueSize(int size) {
		queueLength += size;
	}

	public int getPendingActions() {
		return queueLength;
	}

	/**
	 * Returns at most the last length entries. Example: with 100 entries, length 10 gives entries
	 * 90 to 99; length 150 starts at 0 and returns all 100.
	 */
	public List<String> getExecutedHistory(int length) {
		int size = executedHistory.size();

		int startIndex = size - length;
		int endIndex = size;
		if (startIndex < 0) {
			startIndex = 0;
		}

		return executedHistory.toList().subList(startIndex, endIndex);

	}

	/**
	 * Sets the flag on the singleton; GameServer reads it after its last retry to pause the
	 * thread.
	 */
	public void notifyGameExit() {
		if(executor!=null){
			executor.gameExiting = true;
		}
	}

	public void flushPendingActions(){
		flushPendingActions(false);
	}
	
	/**
	 * false drops every queued task and resets the count. true submits executeAll() to the same
	 * single thread, so it runs after any wrapper already submitted and skips the forced-batch
	 * wait and the sleep.
	 */
	public void flushPendingActions(boolean execute){
		if(!execute){
			synchronized (tasks) {
				tasks.clear();
				queueLength = 0;
			}
		}else{
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					executeAll();
				}
			});
		}
	}
	
}
