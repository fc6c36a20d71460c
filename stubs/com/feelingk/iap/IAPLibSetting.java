// Stand-in for the T store in-app purchase library (com.feelingk.iap), which can't be had from a
// registry. Only the members this project calls; no T store service is contacted.
package com.feelingk.iap;

/** Settings handed to IAPActivity.IAPLibInit. */
public class IAPLibSetting {

	public String AppID;
	public String BP_IP;
	public int BP_Port;
	public IAPLib.OnClientListener ClientListener;
}
