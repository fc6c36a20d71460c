/*
 * Declares calls to obtain and release a helper, each tied to a version class.
 */
package com.draviria.db;

public interface IGame {
	abstract void getHelper(String databaseName, Class dbVersionClass);
	abstract void releaseHelper(String who, Class dbVersionClass);
}
