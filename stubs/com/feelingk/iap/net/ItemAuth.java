// Stand-in for the T store in-app purchase library (com.feelingk.iap), which can't be had from a
// registry. Only the members this project calls; no T store service is contacted.
package com.feelingk.iap.net;

/** An item the user holds, as listed by a whole query. */
public class ItemAuth {

	public String pId;
	public String pName;
}
