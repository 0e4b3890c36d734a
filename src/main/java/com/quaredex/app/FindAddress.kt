package com.quaredex.app

import android.content.Context
import android.location.Address
import android.location.Geocoder
import java.util.Locale

/** Reverse-geocode a fix to the address Android knows for it. */
suspend fun findAddress(ctx: Context, fix: Fix): Address? =
    Geocoder(ctx, Locale("ar")).getFromLocation(fix.lat, fix.lon, 1)?.firstOrNull()
