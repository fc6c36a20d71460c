// Stand-in for the Amazon In-App Purchasing API (com.amazon.inapp.purchasing), which can't be had
// from a registry. Only the members this project calls; no Amazon service is contacted.
package com.amazon.inapp.purchasing;

/** Answer to PurchasingManager.initiatePurchaseRequest: FAILED, or SUCCESSFUL when a test delivers it. */
public class PurchaseResponse {

	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED
	}

	/**
	 * Holds no receipt, unlike Amazon's PurchaseResponse, whose getReceipt carries the bought
	 * item.
	 */
	private final String requestId;
	private final PurchaseRequestStatus status;

	public PurchaseResponse(String requestId, PurchaseRequestStatus status) {
		this.requestId = requestId;
		this.status = status;
	}

	public String getRequestId() {
		return requestId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "PurchaseResponse(requestId=" + requestId + ", status=" + status + ")";
	}
}
