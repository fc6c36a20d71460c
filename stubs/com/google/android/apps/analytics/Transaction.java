// Stand-in for Google Analytics SDK v1 for Android (com.google.android.apps.analytics), which can't
// be had from a registry. Only the members this project calls; nothing is sent to Google.
package com.google.android.apps.analytics;

/** An e-commerce transaction, built with Transaction.Builder. */
public class Transaction {

	private final String orderId;
	private final double totalCost;
	private final String storeName;

	private Transaction(Builder builder) {
		this.orderId = builder.orderId;
		this.totalCost = builder.totalCost;
		this.storeName = builder.storeName;
	}

	@Override
	public String toString() {
		return "Transaction(orderId=" + orderId + ", totalCost=" + totalCost + ", storeName=" + storeName + ")";
	}

	public static class Builder {

		private final String orderId;
		private final double totalCost;
		private String storeName;

		public Builder(String orderId, double totalCost) {
			this.orderId = orderId;
			this.totalCost = totalCost;
		}

		public Builder setStoreName(String storeName) {
			this.storeName = storeName;
			return this;
		}

		public Transaction build() {
			return new Transaction(this);
		}
	}
}
