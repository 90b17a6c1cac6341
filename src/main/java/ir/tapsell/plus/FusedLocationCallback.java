/*
 * Takes fused location results, writes the last fix's longitude and latitude into Globals as
 * strings, and unregisters itself after the first result.
 */
package ir.tapsell.plus;

import android.location.Location;

import androidx.annotation.NonNull;

import com.bradetro.chat.Globals;
import com.bradetro.chat.MainActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/** Stores the first fused location that arrives, then stops the updates. */
public final class FusedLocationCallback extends LocationCallback {
    public final int kind;
    public final MainActivity activity;
    public final FusedLocationProviderClient client;

    public FusedLocationCallback(int kind, MainActivity activity, FusedLocationProviderClient client) {
        this.kind = kind;
        this.activity = activity;
        this.client = client;
    }

    @Override
    public final void onLocationResult(@NonNull LocationResult result) {
        // getLastLocation is the newest fix in the batch and can be null; in that case nothing is
        // stored.
        Location location = result.getLastLocation();
        if (location != null) {
            Globals.setLongitude(activity, String.valueOf(location.getLongitude()));
            Globals.setLatitude(activity, String.valueOf(location.getLatitude()));
        }
        // Removed even when no location came, so at most one result is handled; removal only works
        // on the same instance that was registered.
        client.removeLocationUpdates(this);
    }
}
