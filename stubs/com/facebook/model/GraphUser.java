// Stand-in for the Facebook Android SDK 3.x (com.facebook.model), which can't be had from a registry.
// Only the members this project calls.
package com.facebook.model;

/** A Graph API user. */
public interface GraphUser extends GraphObject {
}
