/*
 * Receives the fixes requested by LocationReader. On the first fix it removes updates for every
 * listener created so far, then hands the fix to its reader to store the country.
 */
package com.draviria.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class MyLocationListener implements LocationListener{

	private static final String TAG = MyLocationListener.class.getSimpleName();
	private LocationReader userLocation;
	private LocationManager locationManager;
	/**
	 * Static and only ever appended to. removeAllUpdates therefore covers every listener ever
	 * built, including those from earlier readers.
	 */
	private static ArrayList<MyLocationListener> locationListeners = new ArrayList<MyLocationListener>();
	
	public MyLocationListener(LocationReader userLocation, LocationManager locationManager){
		this.userLocation = userLocation;
		this.locationManager = locationManager;
		locationListeners.add(this);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG, "Location changed - cancel all updates");
		removeAllUpdates();
		userLocation.setCountryInPreferences(location);
	}
	
	private void removeAllUpdates(){
		for(MyLocationListener locationListener: locationListeners)
			locationManager.removeUpdates(locationListener);
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		Log.d(TAG, "Location Provider disabled, cancelling location updates");
		// Removes only this listener, so the other provider's listener keeps receiving updates.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
