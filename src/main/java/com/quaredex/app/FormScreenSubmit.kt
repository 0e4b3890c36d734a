/*
 * Uploads the applicant's ID photo and then the adoption form built from the screen's fields;
 * success bumps the reload counter, failure sets the error message, and busy is cleared either
 * way.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// 지원서 폼 제출: 신분증 사진과 지원서를 올리고 결과를 상태에 반영
suspend fun formScreenSubmit(requestId: String, idBytes: MutableState<ByteArray?>, name: MutableState<String>, phone: MutableState<String>, address: MutableState<String>, household: MutableState<String>, pets: MutableState<String>, reason: MutableState<String>, housing: MutableState<String>, signed: MutableState<String>, reload: MutableIntState, error: MutableState<String?>, busy: MutableState<Boolean>) {
    runCatching {
        // 신분증 사진 필수
        val id = idBytes.value!!
        // The ID upload comes first, so if it fails the form is never sent.
        Repo.submitAdopterId(requestId, id)
        // Every field is trimmed except housing, and the first argument is an empty string.
        Repo.submitAdopterForm(requestId, AdoptionForm("", name.value.trim(), phone.value.trim(), address.value.trim(), household.value.trim(),
            pets.value.trim(), reason.value.trim(), housing.value, signed.value.trim()))
    }.onSuccess { Sounds.play(2); reload.intValue = reload.intValue + 1 }
        .onFailure { e -> error.value = friendly(e) }
    busy.value = false
}
