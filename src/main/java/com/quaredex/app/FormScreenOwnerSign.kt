/*
 * Saves the owner's signature for a request, reloads its adoption form and builds a PDF from that
 * form; success bumps the reload counter and failure sets the error message.
 */
package com.quaredex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// 양도자 서명: 서명을 저장한 뒤 지원서를 다시 불러와 PDF를 만든다
suspend fun formScreenOwnerSign(requestId: String, signed: MutableState<String>, context: Context, animal: MutableState<Animal?>, ownerName: MutableState<String>, reload: MutableIntState, error: MutableState<String?>, busy: MutableState<Boolean>) {
    runCatching {
        Repo.ownerSignForm(requestId, signed.value.trim(), "")
        // A missing form throws here, so no PDF is made and the error message is set.
        val f = Repo.adoptionForm(requestId)!!
        formScreenMakePdf(context, requestId, animal, ownerName, f)
    }.onSuccess { Sounds.play(2); reload.intValue = reload.intValue + 1 }
        .onFailure { e -> error.value = friendly(e) }
    // This runs after either outcome because it sits outside runCatching.
    busy.value = false
}
