/*
 * Listens for GPS and network location updates and answers getLocationInfo() with a three-element
 * array {type, a, b}. It returns the last reported fix, or else a cell position read from
 * TelephonyManager, or else type -1. Updates start in the constructor and keep arriving until
 * stopUpdates() is called.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

public final class LocationTracker implements LocationListener {

	private Context context;
	private final long minTime = 2000;
	private final float minDistance = 0;
	private Location lastLocation = null;
	private LocationManager locationManager = null;
	private TelephonyManager telephonyManager = null;

	protected LocationTracker(Context context) {
		this.context = context;
		locationManager = (LocationManager) this.context
				.getSystemService(Context.LOCATION_SERVICE);
		telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		requestUpdates();
	}

	private void requestUpdates() {
		// Only providers enabled at construction are registered; onProviderEnabled is empty, so
		// one enabled later is never added.
		List<String> names = locationManager.getProviders(true);
		for (String s : names) {
			if (s.equalsIgnoreCase(LocationManager.GPS_PROVIDER)
					|| s.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
				AdUtils.logSdk(s);
				// Asks for updates at most every 2000 ms, with no minimum distance.
				locationManager.requestLocationUpdates(s, minTime, minDistance,
						this);
			}
		}
	}

	protected final void stopUpdates() {
		locationManager.removeUpdates(this);
	}

	protected final double[] getLocationInfo() {
		double locationInfo[] = new double[3];
		// Type stays -1 with both other slots at 0.0 in four cases: no fix, no coarse-location
		// permission, no cell location, or a phone type other than GSM or CDMA.
		locationInfo[0] = -1;
		// 优先使用已侦测到的经纬度
		if (lastLocation != null) {
			locationInfo[0] = 1;
			locationInfo[1] = lastLocation.getLatitude();
			locationInfo[2] = lastLocation.getLongitude();
		} else {
			// 定位所得的经纬度值不可用的情况下取基站位置
			if (AdUtils.checkPermission(context,
					"android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
				switch (telephonyManager.getPhoneType()) {
				case TelephonyManager.PHONE_TYPE_GSM:
					GsmCellLocation gcl = (GsmCellLocation) telephonyManager
							.getCellLocation();
					if (gcl != null) {
						locationInfo[0] = 2;
						// For GSM the slots hold the cell id and area code rather than
						// coordinates, still tagged type 2, e.g. {2, cid, lac}.
						locationInfo[1] = gcl.getCid();
						locationInfo[2] = gcl.getLac();
					}
					break;
				case TelephonyManager.PHONE_TYPE_CDMA:
					CdmaCellLocation ccl = (CdmaCellLocation) telephonyManager
							.getCellLocation();
					if (ccl != null) {
						locationInfo[0] = 2;
						// CdmaCellLocation gives base station latitude and longitude as integers
						// in units of 0.25 arc seconds, and they are passed on without converting
						// to degrees.
						locationInfo[1] = ccl.getBaseStationLatitude();
						locationInfo[2] = ccl.getBaseStationLongitude();
					}
					break;
				}
			}
		}
		return locationInfo;
	}

	@Override
	public final void onLocationChanged(Location location) {
		// A null update is ignored, so once a fix is set it is only ever replaced, never cleared.
		if (location != null) {
			lastLocation = location;
		}
	}

	@Override
	public final void onProviderDisabled(String name) {
	}

	@Override
	public final void onProviderEnabled(String name) {
	}

	@Override
	public final void onStatusChanged(String name, int status, Bundle extra) {
	}
}
