// Stand-in for the Amazon In-App Purchasing API (com.amazon.inapp.purchasing), which can't be had
// from a registry. Only the members this project calls; no Amazon service is contacted.
package com.amazon.inapp.purchasing;

/** Answer to an item data request. */
public class ItemDataResponse {

	public enum ItemDataRequestStatus {
		SUCCESSFUL, FAILED
	}

	/**
	 * Holds no item data, unlike Amazon's ItemDataResponse, whose getItemData maps skus to items.
	 */
	private final String requestId;
	private final ItemDataRequestStatus status;

	public ItemDataResponse(String requestId, ItemDataRequestStatus status) {
		this.requestId = requestId;
		this.status = status;
	}

	public String getRequestId() {
		return requestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "ItemDataResponse(requestId=" + requestId + ", status=" + status + ")";
	}
}
