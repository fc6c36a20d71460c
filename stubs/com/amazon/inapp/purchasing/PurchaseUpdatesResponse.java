// Stand-in for the Amazon In-App Purchasing API (com.amazon.inapp.purchasing), which can't be had
// from a registry. Only the members this project calls; no Amazon service is contacted.
package com.amazon.inapp.purchasing;

/** Answer to a purchase updates request. */
public class PurchaseUpdatesResponse {

	public enum PurchaseUpdatesRequestStatus {
		SUCCESSFUL, FAILED
	}

	/**
	 * Holds no receipts, unlike Amazon's PurchaseUpdatesResponse, whose getReceipts lists past
	 * purchases.
	 */
	private final String requestId;
	private final PurchaseUpdatesRequestStatus status;

	public PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status) {
		this.requestId = requestId;
		this.status = status;
	}

	public String getRequestId() {
		return requestId;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "PurchaseUpdatesResponse(requestId=" + requestId + ", status=" + status + ")";
	}
}
