/*
 * Runs each started intent on one background HandlerThread, taking waiting work from a priority
 * queue instead of in arrival order. onStartCommand runs on the main thread: under the service's
 * own lock it updates the shared queue, the pause flag and the last start id, then posts a
 * message. The worker's handler then drains the queue through processQueue until the queue is
 * empty or paused. Android calls onCreate before any onStartCommand, so the handler exists before
 * the first message is sent. Subclasses do the work in onHandleIntent, always on the worker
 * thread.
 */
package com.draviria.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.PriorityQueue;

/**
 * Like IntentService, handles each started intent on one worker thread and stops itself when the
 * work is done, but takes the waiting intents by priority instead of in arrival order: the
 * highest "kiwi_intent_priority" first, equal priorities in the order they came. An intent whose
 * DOWNLOAD_TASK_TYPE is PAUSE holds the queue after the intent being handled, RESUME lets it run
 * again; every other intent is queued for onHandleIntent.
 */
public abstract class PriorityIntentService extends Service {

	/**
	 * Extra holding the DownloadTask.DownloadTaskType name of a request.
	 */
	public static final String DOWNLOAD_TASK_TYPE = "download_task_type";

	/**
	 * Read with getIntExtra defaulting to 0, so an intent without it ranks below any positive
	 * priority and above any negative one.
	 */
	private static final String PRIORITY = "kiwi_intent_priority";
	private static final int MSG_PROCESS_QUEUE = 1;

	private final String mName;
	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;

	/**
	 * Guarded by this: onStartCommand adds to it on the main thread and processQueue polls it on
	 * the worker.
	 */
	private final PriorityQueue<QueuedIntent> mQueue = new PriorityQueue<QueuedIntent>();
	/**
	 * Only incremented under the lock; it breaks ties between equal priorities in favour of the
	 * earlier start.
	 */
	private long mSequence = 0;
	/**
	 * Set by PAUSE and cleared by RESUME; while it is set, processQueue returns without polling
	 * and queued intents stay where they are.
	 */
	private boolean mPaused = false;
	/**
	 * Includes the start ids of PAUSE, RESUME and null intents; stopSelf(int) stops only if no
	 * newer start has arrived, so a start that comes in while the queue is draining keeps the
	 * service alive.
	 */
	private int mLastStartId = -1;

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message drains the whole queue, so when several messages are queued the later
			// ones find it empty and only repeat stopSelf.
			processQueue();
		}
	}

	/**
	 * The priority is read from the intent once, here, so the order is fixed when the intent is
	 * queued.
	 */
	private static final class QueuedIntent implements Comparable<QueuedIntent> {
		final Intent intent;
		final int priority;
		final long sequence;

		QueuedIntent(Intent intent, int priority, long sequence) {
			this.intent = intent;
			this.priority = priority;
			this.sequence = sequence;
		}

		/**
		 * Higher priority sorts first, then the lower sequence, so PriorityQueue.poll returns the
		 * most urgent and oldest intent. For example (5, seq 7) comes before (5, seq 9), and both
		 * come before (2, seq 1). Comparing instead of subtracting keeps extreme priorities from
		 * overflowing.
		 */
		@Override
		public int compareTo(QueuedIntent other) {
			if (priority != other.priority) {
				return priority > other.priority ? -1 : 1;
			}
			return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
		}
	}

	/**
	 * @param name names the worker thread, for debugging
	 */
	public PriorityIntentService(String name) {
		super();
		mName = name;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread("PriorityIntentService[" + mName + "]");
		thread.start();

		// getLooper blocks until the started thread has prepared its looper, which is why start
		// must come first.
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The lock keeps these updates from interleaving with processQueue polling on the worker
		// thread.
		synchronized (this) {
			mLastStartId = startId;
			// A null intent is neither a command nor queued, but its start id is still recorded
			// and a drain is still posted.
			String taskType = (intent != null) ? intent.getStringExtra(DOWNLOAD_TASK_TYPE) : null;
			// Putting the constant first handles a missing extra. PAUSE and RESUME intents are
			// never queued and never reach onHandleIntent.
			if (DownloadTask.DownloadTaskType.PAUSE.toString().equals(taskType)) {
				Log.i(mName, "Queue paused with " + mQueue.size() + " waiting");
				mPaused = true;
			} else if (DownloadTask.DownloadTaskType.RESUME.toString().equals(taskType)) {
				Log.i(mName, "Queue resumed with " + mQueue.size() + " waiting");
				mPaused = false;
			} else if (intent != null) {
				// For example, intents with priorities 0, 3 and 3 started in that order run as the
				// first 3, then the second 3, then the 0.
				mQueue.add(new QueuedIntent(intent, intent.getIntExtra(PRIORITY, 0), mSequence++));
			}
		}
		// Sent outside the lock. A RESUME needs this message to restart a drain that returned
		// while the queue was paused.
		mServiceHandler.sendEmptyMessage(MSG_PROCESS_QUEUE);
		// The queue lives only in memory, and a process killed with this return value is not
		// restarted to redeliver it, so waiting intents are lost.
		return START_NOT_STICKY;
	}

	/**
	 * Runs on the worker thread: hands the waiting intents to onHandleIntent one at a time, highest
	 * priority first, until the queue is empty (then the service stops itself, unless newer
	 * intents were started meanwhile) or paused (then it waits for RESUME).
	 */
	private void processQueue() {
		while (true) {
			QueuedIntent next;
			// Only the check and the poll hold the lock; onHandleIntent runs outside it so that
			// long work never blocks onStartCommand.
			synchronized (this) {
				// A pause takes effect between intents, so the intent already being handled runs
				// to completion first.
				if (mPaused) {
					return;
				}
				next = mQueue.poll();
				if (next == null) {
					// If a start arrived after the last onStartCommand seen here, its id is newer,
					// the stop is ignored and that start's own message drains again.
					stopSelf(mLastStartId);
					return;
				}
			}
			onHandleIntent(next.intent);
		}
	}

	@Override
	public void onDestroy() {
		// Ends the worker's loop; messages not yet handled are discarded, and intents still queued
		// are never handled.
		mServiceLooper.quit();
		super.onDestroy();
	}

	/**
	 * Not a bound service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Called on the worker thread with one intent at a time.
	 */
	protected abstract void onHandleIntent(Intent intent);
}
