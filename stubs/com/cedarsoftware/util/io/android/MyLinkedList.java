// Stand-in for the Android port of json-io (com.cedarsoftware.util.io.android), which can't be had
// from a registry. Only the members this project calls; the work is handed on to the served
// json-io (com.cedarsoftware:json-io, com.cedarsoftware.util.io).
package com.cedarsoftware.util.io.android;

import java.util.LinkedList;

/**
 * A linked list usable as a MyDeque, iterable from first to last. push appends at the end, as the
 * callers take it: SerialExecutor adds to the newest batch with removeLast and runs the oldest
 * with removeFirst; AndroidServerSyncManager fires its waiting tasks in push order.
 */
public class MyLinkedList<E> extends LinkedList<E> implements MyDeque<E> {

	private static final long serialVersionUID = 1L;

	@Override
	public void push(E e) {
		// java.util.LinkedList.push adds at the front, not the end.
		addLast(e);
	}
}
