/*
 * Plain enums that BillingService, ResponseHandler and the purchase observer pass between them to
 * name order states and request answers.
 */
package com.draviria.billing.android;

/**
 * States and answers of the store's in-app billing (version 2 API) as the game's clients read them.
 */
public class BillingConfig {

	/**
	 * State of an order as the store reports it.
	 */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	/**
	 * Answer of the store to a request.
	 */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_BILLING_UNAVAILABLE
	}
}
