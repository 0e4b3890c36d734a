/*
 * Stores the suspending result of currentFix(context) into the shared mutable fix state.
 */
package com.quaredex.app

import android.content.Context
import androidx.compose.runtime.MutableState

internal class FixLoader(
    private val context: Context,
    private val fix: MutableState<Fix?>,
) {
    suspend fun load() {
        fix.value = currentFix(context)
    }
}
