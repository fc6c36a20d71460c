// Stand-in for the Android port of json-io (com.cedarsoftware.util.io.android), which can't be had
// from a registry. Only the members this project calls; the work is handed on to the served
// json-io (com.cedarsoftware:json-io, com.cedarsoftware.util.io).
package com.cedarsoftware.util.io.android;

import java.util.LinkedList;

/** A linked list usable as a MyDeque (push adds at the front) and iterable from first to last. */
public class MyLinkedList<E> extends LinkedList<E> implements MyDeque<E> {

	private static final long serialVersionUID = 1L;

}
