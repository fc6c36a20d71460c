// Stand-in for Google Analytics SDK v1 for Android (com.google.android.apps.analytics), which can't
// be had from a registry. Only the members this project calls; nothing is sent to Google.
package com.google.android.apps.analytics;

/** One item of an e-commerce transaction, built with Item.Builder. */
public class Item {

	private final String orderId;
	private final String itemSku;
	private final double itemPrice;
	private final long itemCount;
	private final String itemCategory;
	private final String itemName;

	private Item(Builder builder) {
		this.orderId = builder.orderId;
		this.itemSku = builder.itemSku;
		this.itemPrice = builder.itemPrice;
		this.itemCount = builder.itemCount;
		this.itemCategory = builder.itemCategory;
		this.itemName = builder.itemName;
	}

	@Override
	public String toString() {
		return "Item(orderId=" + orderId + ", sku=" + itemSku + ", price=" + itemPrice + ", count=" + itemCount
				+ ", category=" + itemCategory + ", name=" + itemName + ")";
	}

	public static class Builder {

		private final String orderId;
		private final String itemSku;
		private final double itemPrice;
		private final long itemCount;
		private String itemCategory;
		private String itemName;

		public Builder(String orderId, String itemSku, double itemPrice, long itemCount) {
			this.orderId = orderId;
			this.itemSku = itemSku;
			this.itemPrice = itemPrice;
			this.itemCount = itemCount;
		}

		public Builder setItemCategory(String itemCategory) {
			this.itemCategory = itemCategory;
			return this;
		}

		public Builder setItemName(String itemName) {
			this.itemName = itemName;
			return this;
		}

		public Item build() {
			return new Item(this);
		}
	}
}
