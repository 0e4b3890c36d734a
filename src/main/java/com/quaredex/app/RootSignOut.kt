package com.quaredex.app

import androidx.compose.runtime.MutableState

// 로그아웃: 프로필을 비우고 SignedOut 상태로 돌아간다.
internal suspend fun rootSignOut(
    profile: MutableState<Profile?>,
    session: MutableState<Session>,
) {
    // 로그아웃이 예외를 던지더라도 UI 상태는 반드시 SignedOut 으로 복귀시킨다.
    runCatching { Push.signOut() }
    // Profile is cleared first, so by SignedOut the old profile is gone.
    profile.value = null
    session.value = Session.SignedOut
}
