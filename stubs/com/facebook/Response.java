// Stand-in for the Facebook Android SDK 3.x (com.facebook), which can't be had from a registry.
// Only the members this project calls; no Facebook service is contacted.
package com.facebook;

import com.facebook.model.GraphObject;

/** The outcome of a Request: here always an error, since nothing is sent. */
public class Response {

	private final Request request;
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(Request request, GraphObject graphObject, FacebookRequestError error) {
		this.request = request;
		this.graphObject = graphObject;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	@Override
	public String toString() {
		return "{Response: request " + request.getGraphPath() + ", graphObject: " + graphObject
				+ ", error: " + error + "}";
	}
}
