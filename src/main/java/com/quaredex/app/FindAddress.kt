package com.quaredex.app

import android.content.Context
import android.location.Address
import android.location.Geocoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reverse-geocode a fix to the address Android knows for it, off the main thread since the lookup blocks. */
suspend fun findAddress(ctx: Context, fix: Fix): Address? = withContext(Dispatchers.IO) {
    Geocoder(ctx, Locale("ar")).getFromLocation(fix.lat, fix.lon, 1)?.firstOrNull()
}
