/*
 * Reads one last known location when constructed, trying GPS first and the network second. It
 * keeps that location for the object's life and never updates it. Callers check canGetLocation,
 * then either read the coordinates or show the settings prompt.
 */
package com.zenvidex.starme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

// The device's last known location, from GPS or else the network.
public class GPSTracker {
	private Context mContext;
	private Location mLocation;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				// The null check stops the network from overriding a GPS fix. A provider with no
				// fix returns null, so the next provider is tried.
				if (mLocation == null && manager.isProviderEnabled(provider)) {
					mLocation = manager.getLastKnownLocation(provider);
				}
			}
		} catch (SecurityException e) {
			// Without location permission, no location is kept.
			mLocation = null;
		}
	}

	public boolean canGetLocation() {
		return mLocation != null;
	}

	/**
	 * Only valid when canGetLocation is true; mLocation is null otherwise.
	 */
	public double getLatitude() {
		return mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation.getLongitude();
	}

	public void showSettingsAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle("Location is off");
		alert.setMessage("starMe needs your location to find colleagues near you. Turn it on in settings?");
		alert.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alert.setNegativeButton("Cancel", null);
		alert.show();
	}
}
