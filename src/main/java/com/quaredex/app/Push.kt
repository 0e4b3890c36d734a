package com.quaredex.app

import com.google.firebase.messaging.FirebaseMessaging
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * FCM 토큰 관리 — 디바이스 토큰을 등록하거나 해제한다.
 */
object Push {

    /** 알림 켬이면 토큰 등록, 끔이면 해제. */
    fun sync(scope: CoroutineScope) {
        if (Prefs.notif) {
            runCatching {
                // The token is cached in Prefs so later disabling or sign-out can unregister it.
                FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                    Prefs.token = token
                    scope.launch { runCatching { Repo.registerPush(token) } }
                }
            }
        } else {
            val token = Prefs.token
            // A blank cached token means nothing was registered, so there is nothing to remove.
            if (token.isNotBlank()) scope.launch { runCatching { Repo.unregisterPush(token) } }
        }
    }

    /** 로그아웃 전 토큰을 해제하고 Supabase 세션을 비운다. */
    suspend fun signOut() {
        val token = Prefs.token
        // Unregister failures are swallowed, so the Supabase sign-out below always runs.
        if (token.isNotBlank()) runCatching { Repo.unregisterPush(token) }
        supabase.auth.signOut()
    }
}
