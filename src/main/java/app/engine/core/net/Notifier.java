/*
 * Runs queued HTTP requests strictly one at a time through static shared state: queue holds them
 * in order and current points at the started one. startNext() takes the head without removing it
 * and downloads it on a new thread. That thread writes data and responseCode before it sets the
 * volatile finished flag, so a reader that sees finished also sees both values. The caller polls
 * finished, removes the request and calls its listener. The queue is a plain ArrayList with no
 * locking.
 */
package app.engine.core.net;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.util.HttpFetcher;

/**
 * A queue of HTTP requests that run one at a time. send() queues a request; PuzzleGame.onTick
 * starts the head of the queue with startNext(), and once it has finished removes it and hands the
 * answer to its listener, so listeners are called on the GL thread. The download itself runs on a
 * background thread.
 */
public class Notifier {
	/** Queued requests; the head is current once started. */
	public static final List<Notifier> queue = new ArrayList<Notifier>();
	/** The request running or just finished, null while the queue is empty. */
	public static Notifier current;

	public final Listener listener;
	/** The request id given to send(). */
	public final int requestId;
	public final String url;
	public final boolean isGet;
	public final String body;
	/** Set once the download has ended; responseCode and data are valid from then on. */
	public volatile boolean finished;
	/** The HTTP status, or -1 when no answer came. */
	public int responseCode;
	/** The answer's body, or null on failure. */
	public byte[] data;

	public Notifier(Listener listener, int id, String url, boolean isGet, String body) {
		this.listener = listener;
		this.requestId = id;
		this.url = url;
		this.isGet = isGet;
		this.body = body;
	}

	/**
	 * Queues a request. isGet sends body as the query string, otherwise body is POSTed.
	 */
	public static void send(Listener listener, int id, String url, boolean isGet, String body) {
		// Only queues the request; nothing is sent until startNext(). Duplicate ids are allowed.
		queue.add(new Notifier(listener, id, url, isGet, body));
	}

	/**
	 * @return true while a request with this id is queued or running
	 */
	public static boolean isPending(int id) {
		// The head stays in the queue while it runs, so a running request still counts as pending.
		for (Notifier notifier : queue)
			if (notifier.requestId == id)
				return true;
		return false;
	}

	/**
	 * Makes the head of the queue current and starts its download, or sets current to null when
	 * the queue is empty.
	 */
	public static void startNext() {
		// The head is not removed here. The caller takes a finished request out before calling
		// again; otherwise the same head is downloaded a second time.
		current = queue.isEmpty() ? null : queue.get(0);
		if (current == null)
			return;
		// Copied to a final local for the thread, because current can change before the thread
		// runs.
		final Notifier notifier = current;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpFetcher fetcher = new HttpFetcher(notifier.url, notifier.isGet, notifier.body);
				notifier.data = fetcher.download();
				notifier.responseCode = fetcher.responseCode;
				// Set last: finished is volatile, so a thread that reads it as true also sees the
				// data and responseCode written above.
				notifier.finished = true;
			}
		}, "Notifier").start();
	}

	/**
	 * @return the body as UTF-8 text, "" for no body
	 */
	public static String decode(byte[] data) {
		// Null data, as left by a failed request, decodes to an empty string.
		return data == null ? "" : new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * @return true for an HTTP 2xx status
	 */
	public static boolean isSuccess(int code) {
		// E.g. 204 gives true; 304 and -1 give false.
		return code >= 200 && code < 300;
	}

	/**
	 * Receives the answer to a request.
	 */
	public interface Listener {
		/**
		 * @param requestId the request id
		 * @param responseCode the HTTP status, -1 when no answer came
		 * @param data the body, null on failure
		 */
		void onDataReceived(Notifier notifier, int requestId, int responseCode, byte[] data);
	}
}
