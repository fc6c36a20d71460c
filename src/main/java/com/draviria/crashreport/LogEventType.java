/*
 * Report event types, stored by name under the log_event custom-data key.
 */
package com.draviria.crashreport;

public enum LogEventType {
	UNCAUGHT_EXCEPTION, REQUEST_FROM_SERVER, LOADING_TIME, SERVER_ERROR, ASSET_LOADING_ERROR, PLAN_PURCHASE_ERROR, DATABASE_COPY_ERROR, DATABASE_STATE_ERROR, INCONSISTENT_DATA_ERROR, INCONSISTENT_BORDER_ERROR, IN_APP_PURCHASE, HACKED_PURCHASE
};
