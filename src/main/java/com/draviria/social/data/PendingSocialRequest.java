/*
 * Common contract for pending requests: two completion callbacks and the neighbor who sent the
 * request.
 */
package com.draviria.social.data;

public interface PendingSocialRequest {
	 public void complete(boolean success);
	 public void completeExtra(boolean success);
	 public SocialNeighbor getRequestingNeighbor();
}
