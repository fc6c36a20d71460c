/*
 * Kinds of connection outcome, with NO_ERROR standing for success.
 */
package com.draviria.backend;

public enum ConnectionErrorType {
    SERVER_NO_RESPONSE, NETWORK, SERVER_IMPROPER_RESPONSE, NO_ERROR, MULTI_DEVICE_CONNECTION
}
