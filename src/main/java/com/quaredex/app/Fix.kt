package com.quaredex.app

/** A location: latitude and longitude in degrees. */
data class Fix(val lat: Double, val lon: Double)
