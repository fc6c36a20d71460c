// Stand-in for the Amazon In-App Purchasing API (com.amazon.inapp.purchasing), which can't be had
// from a registry. Only the members this project calls; no Amazon service is contacted.
package com.amazon.inapp.purchasing;

/** Answer to PurchasingManager.initiateGetUserIdRequest. */
public class GetUserIdResponse {

	public enum GetUserIdRequestStatus {
		SUCCESSFUL, FAILED
	}

	/**
	 * Holds no user id, unlike Amazon's GetUserIdResponse, whose getUserId gives it.
	 */
	private final String requestId;
	private final GetUserIdRequestStatus status;

	public GetUserIdResponse(String requestId, GetUserIdRequestStatus status) {
		this.requestId = requestId;
		this.status = status;
	}

	public String getRequestId() {
		return requestId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "GetUserIdResponse(requestId=" + requestId + ", status=" + status + ")";
	}
}
