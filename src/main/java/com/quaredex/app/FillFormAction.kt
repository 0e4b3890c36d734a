package com.quaredex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// 폼 채우기 버튼: 캡처한 값을 그대로 넘겨 fillForm을 호출
internal class FillFormAction(val scope: CoroutineScope, val nameState: MutableState<String>, val phoneState: MutableState<String>, val requestId: String, val addressState: MutableState<String>, val context: Context, val householdState: MutableState<String>, val petsState: MutableState<String>,
    val reloadState: MutableIntState) : () -> Any? {
    /**
     * Forwards the captured values in constructor order, so this order must match fillForm's
     * parameters; its result is returned as is.
     */
    override fun invoke(): Any? = fillForm(scope, nameState, phoneState, requestId, addressState, context, householdState, petsState, reloadState)
}
