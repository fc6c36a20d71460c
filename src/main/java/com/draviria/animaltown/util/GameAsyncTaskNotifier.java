/*
 * Callbacks that an async server fetch uses to deliver a parsed object or report failure.
 */
package com.draviria.animaltown.util;

/**
 * Async Task notifier for any game related Asynchronous task 
 *
 */
public interface GameAsyncTaskNotifier {
	void onGameAsyncServerResponse(Object data);
	void onGameAsyncRequestFailure();
}
