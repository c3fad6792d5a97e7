/*
 * Keeps one process-wide tracker that registers itself with the system location manager for GPS
 * and network updates and holds the best fix it has received. startTrackLocation first checks
 * whether location is on. If it is off, a permission dialog is shown, and its answer either opens
 * the system location settings or finishes the activity. Each update is weighed by
 * isBetterLocation. Once a fix is held, tracking stops, and the fix plus the mock-location flag
 * are serialized to JSON and attached to crash reports under "Geolocation". The tracking flag and
 * lastLocation are shared by every caller of the singleton.
 */
package im.fenqi.qumanfen.server;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tencent.bugly.crashreport.CrashReport;

import im.fenqi.common.model.GeolocationInfo;
import im.fenqi.common.utils.AppLogger;
import im.fenqi.common.utils.ActivityUtils;
import im.fenqi.qumanfen.App;
import im.fenqi.qumanfen.R;
import im.fenqi.qumanfen.fragment.dialog.CommonDialogFragment;
import im.fenqi.qumanfen.fragment.dialog.PermissionDialog;
import im.fenqi.qumanfen.util.DeviceUtils;
import im.fenqi.qumanfen.util.GsonUtils;
import im.fenqi.qumanfen.util.PermissionUtils;
import im.fenqi.qumanfen.util.ToastUtils;

public class LocationTracker implements LocationListener {

    static LocationTracker instance;

    /**
     * Creates the tracker lazily on first use. Its constructor fetches the location manager from
     * the application object rather than from any activity.
     */
    public static LocationTracker getInstance() {
        if (instance == null) {
            synchronized (LocationTracker.class) {
                if (instance == null) {
                    instance = new LocationTracker();
                }
            }
        }
        return instance;
    }

    private LocationManager locationManager;

    /**
     * Best fix so far. It is seeded from a provider's cached location when tracking starts and is
     * not cleared by stopTrackLocation, so getLastKnownLocation can return a fix from an earlier
     * session, or null if none ever arrived.
     */
    private Location lastLocation;

    /**
     * Guards startTrackLocation so that repeated calls do not register the listener again. It is
     * reset to false when location is off or a provider registration throws.
     */
    private boolean tracking;

    private LocationTracker() {
        locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A SecurityException is caught and turned into false, so callers treat a permission failure
     * the same as the provider being switched off.
     */
    private boolean isGpsEnabled() {
        try {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private boolean isNetworkEnabled() {
        try {
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException ex) {
            ex.printStackTrace();

        }
        return false;
    }

    /**
     * If the activity is already destroyed, only a toast is shown. Otherwise a non-cancelable
     * dialog is shown under the "Geolocation" tag, which dismissGeolocationDialog later looks up,
     * and the dialog's boolean result is passed to openLocationSettings.
     */
    private void showLocationPermissionDialog(final FragmentActivity activity) {
        if (ActivityUtils.hasDestroyed(activity)) {
            ToastUtils.show(R.string.error_cannot_read_gps);
        } else {
            PermissionDialog.PermissionBuilder builder = new PermissionDialog.PermissionBuilder()
                    .setType(1)
                    .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .setCancelable(false)
                    .setTitle("打开定位功能")
                    .setTips("您已关闭了定位功能, 点击\"去设置\"或者下拉通知栏开启");
            builder.create()
                    .asObservable(activity, "Geolocation").subscribe(granted -> openLocationSettings(activity, granted));
        }
    }

    /**
     * The settings screen is started from the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is set. A false result finishes the calling activity instead.
     */
    private static void openLocationSettings(FragmentActivity activity, Boolean granted) {
        if (granted) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                App.getInstance().startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException ex) {
                ex.printStackTrace();
            }
        } else {
            activity.finish();
        }
    }

    /**
     * Closes a dialog left by showLocationPermissionDialog once location is found to be on.
     * dismissAllowingStateLoss avoids the exception a normal dismiss throws after the activity has
     * saved its state.
     */
    private void dismissGeolocationDialog(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("Geolocation");
        if (fragment != null && fragment instanceof PermissionDialog) {
            PermissionDialog geolocationDialog = (PermissionDialog) fragment;
            if (geolocationDialog.isVisible()) {
                geolocationDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Returns whether tracking is active after the call; if tracking is already on, it returns
     * true at once. Each enabled provider is registered with a 15000 ms minimum interval and a 5 m
     * minimum distance. A SecurityException from one provider shows a permission error and clears
     * tracking, but a provider registered before it stays registered, which stopTrackLocation's
     * unconditional removeUpdates covers.
     */
    public boolean startTrackLocation(FragmentActivity activity) {
        if (!tracking) {
            tracking = true;
            boolean setting = isLocationEnabled(activity);
            AppLogger.d("GeolocationServer", "startTrackLocation setting:" + setting);
            if (setting) {
                dismissGeolocationDialog(activity);
                if (isGpsEnabled()) {
                    try {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                15000L, 5.0F, this);
                        // Seeds from the cache only while no fix is held. GPS is tried first, so
                        // the network cache is read only if the GPS cache was also empty.
                        if (lastLocation == null) {
                            lastLocation = getLastKnownGpsLocation();
                            AppLogger.d("GeolocationServer", "getLastKnownGPSLocation " + lastLocation);
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        PermissionUtils.showPermissionErrorDialog(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                        tracking = false;
                    }
                }
                if (isNetworkEnabled()) {
                    try {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                15000L, 5.0F, this);
                        if (lastLocation == null) {
                            lastLocation = getLastKnownNetworkLocation();
                            AppLogger.d("GeolocationServer", "getLastKnownNetworkLocation " + lastLocation);
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        PermissionUtils.showPermissionErrorDialog(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                        tracking = false;
                    }
                }
            } else {
                showLocationPermissionDialog(activity);
                // Cleared so that a later call runs the settings check again instead of returning
                // early.
                tracking = false;
            }
        }
        return tracking;
    }

    @SuppressWarnings("deprecation")
    private boolean isLocationEnabled(Context context) {
        boolean gps = isGpsEnabled();
        boolean network = isNetworkEnabled();
        ContentResolver cr = context.getContentResolver();
        boolean settingGps = android.provider.Settings.Secure.isLocationProviderEnabled(cr,
                LocationManager.GPS_PROVIDER);
        boolean settingNetwork = android.provider.Settings.Secure
                .isLocationProviderEnabled(cr, LocationManager.NETWORK_PROVIDER);
        return gps || network || settingGps || settingNetwork;
    }

    /**
     * Removes this listener from both providers at once. It is removed even when not tracking,
     * because one provider may have registered while the other's registration failed.
     */
    public void stopTrackLocation() {
        if (tracking) {
            tracking = false;
            AppLogger.d("GeolocationServer", "stopTrackLocation");
        }
        locationManager.removeUpdates(this);
    }

    public Location getLastKnownLocation() {
        return lastLocation;
    }

    private Location getLastKnownNetworkLocation() {
        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    private Location getLastKnownGpsLocation() {
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    // If the new location fix should replace the current one
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        // Fixes have a time difference and one fix may be better
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // The threshold is 120000 ms, which is two minutes. For example, a fix 150000 ms newer is
        // taken and one 150000 ms older is rejected, whatever their accuracy.
        boolean isSignificantlyNewer = timeDelta > 120000L;
        boolean isSignificantlyOlder = timeDelta < -120000L;
        boolean isNewer = timeDelta > 0;

        // If the time difference is large, keep the most recent location
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Fixes have an accuracy and so one fix may be less accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isSlightlyLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Example with a fix 50 s newer: 250 m against 30 m gives a delta of 220 and is rejected
        // even from the same provider. 100 m against 30 m gives a delta of 70 and is taken only
        // when both fixes come from the same provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Fixes may be from different providers or may be the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isSlightlyLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Two null provider names count as the same provider.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    @Override
    public void onLocationChanged(Location location) {
        AppLogger.d("GeolocationServer", "onLocationChanged " + location);
        if (isBetterLocation(location, lastLocation)) {
            lastLocation = location;
        }
        if (lastLocation != null) {
            stopTrackLocation();
            GeolocationInfo geolocationInfo = new GeolocationInfo();
            geolocationInfo.setLatitude(lastLocation.getLatitude());
            geolocationInfo.setLongitude(lastLocation.getLongitude());
            geolocationInfo.setAccuracy(lastLocation.getAccuracy());
            geolocationInfo.setAllowMockLocation(DeviceUtils.allowMockPosition(App.getInstance()));
            CrashReport.putUserData(App.getInstance(),
                    "Geolocation", GsonUtils.toJson(geolocationInfo));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Status and provider enable or disable callbacks are only logged and do not change
        // tracking.
        AppLogger.d("GeolocationServer", "onStatusChanged " + provider + " status:" + status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        AppLogger.d("GeolocationServer", "onProviderEnabled " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        AppLogger.d("GeolocationServer", "onProviderDisabled " + provider);
    }
}
