// Stand-in for the Android port of json-io (com.cedarsoftware.util.io.android), which can't be had
// from a registry. Only the members this project calls; the work is handed on to the served
// json-io (com.cedarsoftware:json-io, com.cedarsoftware.util.io).
package com.cedarsoftware.util.io.android;

/** A double-ended queue: the operations the project uses. */
public interface MyDeque<E> {

	void push(E e);

	void addFirst(E e);

	void addLast(E e);

	E removeFirst();

	E removeLast();

	boolean isEmpty();

	int size();

	void clear();
}
