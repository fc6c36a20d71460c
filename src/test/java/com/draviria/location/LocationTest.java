/*
 * Checks that the player's country is taken from the device's last known GPS location at launch,
 * and later reaches the player's record from the server. DeviceGeocoder replaces Geocoder's
 * reverse lookup for the whole class through the shadows entry in Config. The location service is
 * set up before GameFixture.launch, because the launch is what reads it. The test then waits for
 * the stored preference before it loads the town.
 */
package com.draviria.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.draviria.animaltown.common.AndroidUserPreference;
import com.draviria.animaltown.user.User;
import com.draviria.testing.GameFixture;

import gameserver.GameServerStandIn;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** The player's country: from the device's location when the preferences are made, then reported to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.DeviceGeocoder.class)
public class LocationTest {

	/** The device's reverse geocoding: a location in France. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Robolectric calls this in place of the platform method. It ignores the coordinates and
		 * maxResults and always returns one address whose country name is France.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.FRANCE);
			address.setCountryName("France");
			return Collections.singletonList(address);
		}
	}

	@After
	public void stop() {
		GameServerStandIn.stop();
	}

	@Test
	public void theCountryOfTheDevicesLocationIsSetAndReported() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The app's manifest must grant fine location. The test fails here at once if it doesn't,
		// instead of timing out at the wait below.
		assertEquals(PackageManager.PERMISSION_GRANTED,
				app.getPackageManager().checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, app.getPackageName()));
		ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location paris = new Location(LocationManager.GPS_PROVIDER);
		paris.setLatitude(48.86);
		paris.setLongitude(2.35);
		paris.setTime(System.currentTimeMillis());
		// The location is set before the launch so the game finds one when it first asks.
		device.setLastKnownLocation(LocationManager.GPS_PROVIDER, paris);

		GameFixture.launch();
		// The country is stored some time after the launch, so this polls until the preference is
		// no longer empty.
		GameFixture.waitFor(() -> !AndroidUserPreference.getPreferences().getUserLocation().isEmpty());
		assertEquals("France", AndroidUserPreference.getPreferences().getUserLocation());

		// the new user's request carries it; the server's record of the player comes back in the diff
		GameFixture.loadTown();
		assertEquals("France", User.userDataWrapper.userDetail.country);
	}
}
