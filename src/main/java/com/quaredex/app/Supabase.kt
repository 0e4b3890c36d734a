package com.quaredex.app

import android.content.Context
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.SessionManager
import io.github.jan.supabase.auth.user.UserSession
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.storage.Storage
import kotlinx.serialization.json.Json

/** The backend client, made by connectBackend. */
lateinit var supabase: SupabaseClient
    private set

/**
 * Connects to the backend named by the backend_url and backend_key settings; a system property of the
 * same name overrides each. The session is kept in the app's preferences, so a restart restores it.
 */
fun connectBackend(c: Context) {
    if (::supabase.isInitialized) return
    val app = c.applicationContext
    fun setting(name: String, id: Int) = System.getProperty(name) ?: app.getString(id)
    supabase = createSupabaseClient(setting("backend_url", R.string.backend_url), setting("backend_key", R.string.backend_key)) {
        install(Auth) { sessionManager = PrefsSessionManager(app) }
        install(Postgrest)
        install(Storage)
    }
}

private class PrefsSessionManager(c: Context) : SessionManager {
    private val sp = c.getSharedPreferences("wons_session", Context.MODE_PRIVATE)
    override suspend fun saveSession(session: UserSession) { sp.edit().putString("session", Json.encodeToString(UserSession.serializer(), session)).apply() }
    override suspend fun loadSession(): UserSession? = sp.getString("session", null)?.let { Json.decodeFromString(UserSession.serializer(), it) }
    override suspend fun deleteSession() { sp.edit().remove("session").apply() }
}
