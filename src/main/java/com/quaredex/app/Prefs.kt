/*
 * Holds settings as Compose state, loaded from SharedPreferences by init. Changes to sound, notif
 * and textScale stay in memory until save writes them back, while token is written on each set.
 * init must run before any other member that touches sp.
 */
package com.quaredex.app

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/** Local app preferences (simple persistent settings). */
object Prefs {
    private lateinit var sp: SharedPreferences
    var sound by mutableStateOf(true)
    var notif by mutableStateOf(true)
    var textScale by mutableFloatStateOf(1f)

    /**
     * Returns an empty string when no token is stored.
     */
    var token: String
        get() = sp.getString("fcm_token", "") ?: ""
        set(v) { sp.edit().putString("fcm_token", v).apply() }

    fun init(c: Context) {
        sp = c.getSharedPreferences("wons_prefs", Context.MODE_PRIVATE)
        sound = sp.getBoolean("sound", true)
        notif = sp.getBoolean("notif", true)
        textScale = sp.getFloat("scale", 1f)
    }

    fun save() {
        sp.edit().putBoolean("sound", sound)
            .putBoolean("notif", notif)
            .putFloat("scale", textScale).apply()
    }
}
