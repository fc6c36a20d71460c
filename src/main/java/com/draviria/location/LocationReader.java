/*
 * Finds the user's country and stores it, URL-encoded, in UserPreference under countryKey. run
 * prepares a Looper on the calling thread, then getLocation reads which providers are enabled. If
 * either provider has a last-known fix, getLocation uses the newer one straight away. Otherwise it
 * registers a MyLocationListener for each enabled provider. The looper then keeps the thread alive
 * so the listeners' callbacks can reach setCountryInPreferences, which reverse-geocodes the fix
 * through Geocoder.
 */
package com.draviria.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.io.IOException;
import java.util.List;

public class LocationReader implements Runnable{

	private static final String TAG = LocationReader.class.getSimpleName();
	
	private Context context;
	private LocationManager locationManager;
	/**
	 * Refreshed by initialize on every getLocation call. getPreviousLocation reads them to skip
	 * disabled providers.
	 */
	private boolean gpsEnabled = false, networkEnabled = false;
	private UserPreference userPreference;
	private String countryKey;
	
	public LocationReader(final Context context, final UserPreference userPreference, String countryKey){
		this.context = context;
		this.userPreference = userPreference;
		this.countryKey = countryKey;
	}
	
	private void initialize(){
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		gpsEnabled = isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	/**
	 * Does nothing if both providers are disabled. A cached fix ends the lookup at once. Only when
	 * no cached fix exists are live updates requested.
	 */
	private void getLocation(){
	    initialize();
	    
	    if (!gpsEnabled && !networkEnabled) {
	    	Log.d(TAG, "GPS and Network Location providers disabled. Doing nothing");
	    	return;
	    }
	    
	    Location previousLocation = getPreviousLocation();
	    if(previousLocation != null) {
	    	setCountryInPreferences(previousLocation);
	    	return;
	    }
	    
	    // Each constructor adds the listener to MyLocationListener's static list. That lets the
	    // first fix from either provider cancel both.
	    MyLocationListener locationListenerGps = new MyLocationListener(this, locationManager),
	    		locationListenerNetwork = new MyLocationListener(this, locationManager);

	    if (gpsEnabled) {
	    	// A minimum time and distance of 0 ask for updates as often as the provider sends
	    	// them.
	    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
			Log.d(TAG, "GPS Location provider is enabled. Requesting for location updates.");
	    }
	    if(networkEnabled){
    		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
	    	Log.v(TAG, "Network Location provider is enabled. Requesting for location updates.");
	    }
	}
	
	/**
	 * A SecurityException or IllegalArgumentException is logged, and the provider is treated as
	 * disabled.
	 */
	private boolean isProviderEnabled(String locationProvider){
		boolean result = false;
		try {
			result = locationManager.isProviderEnabled(locationProvider);
		} catch(SecurityException se){
			Log.e(TAG, "Location Provider " + locationProvider + " not available", se);
		} catch(IllegalArgumentException iae){
			Log.e(TAG, "Location Provider " + locationProvider + " not available", iae);
		}
		return result;
	}
	
	/**
	 * Returns the newer of the two last-known fixes by getTime. If only one exists it returns that
	 * one, and if neither exists it returns null.
	 */
	private Location getPreviousLocation(){
		Log.d(TAG, "Getting last location");
		Location gpsPreviousLocation = null, networkPreviousLocation = null;
		if(gpsEnabled)
			gpsPreviousLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(networkEnabled)
			networkPreviousLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		if(gpsPreviousLocation != null && networkPreviousLocation != null){
			// Because the test is strict less-than, the GPS fix wins when both times are equal.
			if(gpsPreviousLocation.getTime() < networkPreviousLocation.getTime()){
				gpsPreviousLocation = networkPreviousLocation;
			}
		} else if(gpsPreviousLocation != null){
		} else if(networkPreviousLocation != null){
			gpsPreviousLocation = networkPreviousLocation;
		} else {
			gpsPreviousLocation = null;
		}
		return gpsPreviousLocation;
	}
	
	/**
	 * Sets the country of the user in app preferences
	 * @param location User's location
	 */
	public void setCountryInPreferences(Location location){
		String country = getCountryFromLocation(location);
		// country is null when geocoding fails or finds no address. That null still goes through
		// encodeForURL and is stored.
		userPreference.put(countryKey, Utilities.encodeForURL(country));
		Log.d(TAG, "Country set to " + country);
	}
	
	/**
	 * Gets the user's country through reverse geocoding
	 * @param location User's location
	 * @return User's country name. Returns null for any error.
	 */
	private String getCountryFromLocation(final Location location){
		String countryName = null;
		if(location == null){
			Log.e(TAG, "Location received is null");
			return null;
		}
		
		try {
			Log.d(TAG, "Latitude is: " + location.getLatitude());
			Log.d(TAG, "Longitude is: " + location.getLongitude());
			Geocoder geocoder = new Geocoder(context);
		    // Asks for at most one address. Only the first result's country name is used, and an
		    // empty list leaves countryName null.
		    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		    if (addresses != null && addresses.size() > 0 ) {
		        countryName = addresses.get(0).getCountryName();
		    }
		    Log.d(TAG, "User located in country " + countryName);
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "Invalid value of latitude or longitude", iae);
		} catch (IOException ioe) {
			Log.e(TAG, "Network unreachable", ioe);
		}
		return countryName;
	}

	@Override
	public void run() {
		// The Looper must exist before the no-argument Handler is created and before
		// requestLocationUpdates runs. Both depend on the current thread's looper to deliver
		// callbacks.
		Looper.prepare();
		
		@SuppressWarnings("unused")
		Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	
            }
        };
		
		getLocation();
		
		// Blocks this thread and dispatches listener callbacks for as long as the looper runs.
		// Nothing in this file quits it.
		Looper.loop();
	}
}
