package com.quaredex.app

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Carries the captured screen state and callbacks, and forwards every call to
 * blockedScreenLambda30 with them.
 */
class ExtrasLambda30(private val profile: Profile,
    private val text: String,
    private val onPick: (Bitmap?) -> Unit,
    private val launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val scope: CoroutineScope,
    private val onDone: () -> Unit,
    private val nav: Nav,
    private val intState: MutableState<Int>,
    private val firstTextState: MutableState<String>,
    private val secondTextState: MutableState<String>,
    private val bitmapState: MutableState<Bitmap?>) : @Composable (ColumnScope) -> Unit {
  @Composable
  override fun invoke(
    columnScope: ColumnScope,
  ): Unit = blockedScreenLambda30(profile, text, onPick, launcher, scope, onDone, nav, intState, firstTextState, secondTextState, bitmapState, columnScope)
}
