/*
 * Rebuilds a form's PDF from the current animal and owner name and reports through shared state:
 * reload is bumped on success, and error is set on failure.
 */
package com.quaredex.app

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// 서류 PDF를 다시 만들어요. 성공하면 다시 불러오고, 실패하면 오류를 보여 줘요.
internal suspend fun regeneratePdf(
    form: AdoptionForm,
    context: Context,
    requestId: String,
    animal: MutableState<Animal?>,
    ownerName: MutableState<String>,
    reload: MutableIntState,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    runCatching { makePdf(context, requestId, animal.value, ownerName.value, form) }
        .onSuccess { reload.intValue = reload.intValue + 1 }
        .onFailure { error.value = it.friendly() }
    // Cleared on either outcome, because runCatching catches the exception.
    busy.value = false
}
