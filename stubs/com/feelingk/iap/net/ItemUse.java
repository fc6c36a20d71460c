// Stand-in for the T store in-app purchase library (com.feelingk.iap), which can't be had from a
// registry. Only the members this project calls; no T store service is contacted.
package com.feelingk.iap.net;

/** Use count of an item, as answered by an item use query. */
public class ItemUse {

	public String pId;
	public String pName;
	public int pCount;
}
