/*
 * Hands the caller's Listener one location fix after the location permissions are granted. fetch
 * asks for both fine and coarse location through Dexter and calls read only when every one is
 * granted, else shows a toast. read passes on the last known GPS fix, or failing that the last
 * network fix, right away; with neither, and GPS on, it asks for one GPS update and passes that on
 * when it arrives. With permissions refused, or GPS off and nothing cached, the listener is never
 * called.
 */
package com.tordaria.hdorder.UtilHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * The device's current location for the location screens: asks for the location permissions,
 * then hands on the last known GPS or network fix, else the next GPS fix.
 */
public class CurrentLocation {

    public interface Listener {
        void onLocation(Location fix);
    }

    public static void fetch(final Activity activity, final Listener listener) {
        Dexter.withActivity(activity)
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            read(activity, listener);
                        } else {
                            Toast.makeText(activity, "Please allow location permissions", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing without a rationale lets the system permission prompt appear
                        // again.
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    /**
     * Lint cannot see the Dexter check; read is reached only from the all-granted branch of fetch.
     */
    @SuppressLint("MissingPermission")
    private static void read(Activity activity, final Listener listener) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last == null) {
            last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (last != null) {
            listener.onLocation(last);
        } else if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(activity, "Please turn on location", Toast.LENGTH_LONG).show();
        } else {
            // The null Looper delivers the single update on the calling thread's looper; nothing
            // cancels it if the activity closes first.
            manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location fix) {
                    listener.onLocation(fix);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, null);
        }
    }
}
