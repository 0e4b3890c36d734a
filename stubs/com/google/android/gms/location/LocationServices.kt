// Stand-in for Google Play services' fused location provider (play-services-location), which is
// absent here: getCurrentLocation answers from Android's LocationManager (GPS or network, whichever
// is on), so a test sets the location through Robolectric. Only what the app calls is here.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
    const val PRIORITY_BALANCED_POWER_ACCURACY = 102
}

object LocationServices {
    @JvmStatic fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}

class FusedLocationProviderClient internal constructor(private val context: Context) {
    /** The device's location now, or null when no provider gives one; the token is not used (the app passes none). */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken?): Task<Location> {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val order = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        val provider = (if (priority == Priority.PRIORITY_HIGH_ACCURACY) order else order.reversed())
            .firstOrNull { lm.isProviderEnabled(it) }
        val result = TaskCompletionSource<Location>()
        if (provider == null) result.setResult(null)
        else lm.getCurrentLocation(provider, null, context.mainExecutor) { result.setResult(it) }
        return result.task
    }
}
