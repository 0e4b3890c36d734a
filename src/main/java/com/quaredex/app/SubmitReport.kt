/*
 * Files a report with the trimmed reason, clears busy, then gives onDone a thank-you text or the
 * failure's friendly message.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState

// إرسال بلاغ عن عنصر إلى الإدارة.
internal suspend fun submitReport(
    me: Profile, targetType: String, targetId: String,
    reason: MutableState<String>, busy: MutableState<Boolean>,
    onDone: (String) -> Unit
) {
    val res = runCatching { Repo.report(ReportInsert(me.id, targetType, targetId, reason.value.trim())) }
    busy.value = false
    // The !! holds because a failed Result always carries an exception.
    onDone(if (res.isSuccess) "وصل بلاغك للإدارة. شكرًا." else res.exceptionOrNull()!!.friendly())
}
