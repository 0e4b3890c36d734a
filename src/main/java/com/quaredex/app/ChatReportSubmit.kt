/*
 * Files a report from profile against the user id in otherIdState, with a fixed reason text. The
 * outcome, either the confirmation text or a friendly error, is written to errorState.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ChatReportSubmit(
    private val profile: Profile,
    private val otherIdState: MutableState<String>,
    private val errorState: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
    	runCatching { Repo.report(ReportInsert(profile.id, "user", otherIdState.value, "محادثة تبنّي: سلوك مسيء أو طلب فلوس")) }.onSuccess {
    		// The success notice uses errorState, so the screen shows it where errors appear.
    		errorState.value = "اتبعت البلاغ للإدارة."
    	}.onFailure {
    		errorState.value = it.friendly()
    	}
    }
}
