/*
 * Bundles the account-extras inputs (profile, name, image-pick callback and launcher, coroutine
 * scope, completion callback, navigation, and the age, info, error and bitmap states) into one
 * object that is itself a composable function of ColumnScope. This lets it be passed wherever
 * column content is expected.
 */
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
 * accountExtras with them.
 */
class AccountExtrasCard(private val profile: Profile,
    private val name: String,
    private val onPick: (Bitmap?) -> Unit,
    private val launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val scope: CoroutineScope,
    private val onDone: () -> Unit,
    private val nav: Nav,
    private val age: MutableState<Int>,
    private val info: MutableState<String>,
    private val error: MutableState<String>,
    private val bitmap: MutableState<Bitmap?>) : @Composable (ColumnScope) -> Unit {
  /**
   * The caller's column scope goes last, after the stored values, so accountExtras lays out inside
   * that column.
   */
  @Composable
  override fun invoke(
    columnScope: ColumnScope,
  ): Unit = accountExtras(profile, name, onPick, launcher, scope, onDone, nav, age, info, error, bitmap, columnScope)
}
