package com.quaredex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// D8이 합성한 람다 클래스: 캡처한 값을 그대로 넘겨 폼 동작 람다 본체를 호출
internal class FormsKtExternalSyntheticLambda3(val scope: CoroutineScope, val nameState: MutableState<String>, val phoneState: MutableState<String>, val requestId: String, val addressState: MutableState<String>, val context: Context, val householdState: MutableState<String>, val petsState: MutableState<String>,
    val reloadState: MutableIntState) : () -> Any? {
    /**
     * Forwards the captured values in constructor order, so this order must match runFormAction's
     * parameters; its result is returned as is.
     */
    override fun invoke(): Any? = runFormAction(scope, nameState, phoneState, requestId, addressState, context, householdState, petsState, reloadState)
}
