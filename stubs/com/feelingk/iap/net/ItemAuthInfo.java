// Stand-in for the T store in-app purchase library (com.feelingk.iap), which can't be had from a
// registry. Only the members this project calls; no T store service is contacted.
package com.feelingk.iap.net;

/** Authorization of an item; pToken is null when no token was issued. */
public class ItemAuthInfo {

	public String pToken;
}
