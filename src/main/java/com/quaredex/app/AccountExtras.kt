package com.quaredex.app

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The extras card of the account screen: the photo (the new one while it uploads, else the stored
 * one; picking clears the preview through [onPick] and goes on to the crop screen) and the age.
 * [name] is the name as typed, [age] 0 when none, [info]/[error] the screen's message lines.
 */
@Composable
fun accountExtras(
    profile: Profile, name: String, onPick: (Bitmap?) -> Unit,
    launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>, scope: CoroutineScope, onDone: () -> Unit,
    nav: Nav, age: MutableState<Int>, info: MutableState<String>, error: MutableState<String>,
    bitmap: MutableState<Bitmap?>, columnScope: ColumnScope,
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("صورتك وسنك", fontWeight = FontWeight.Bold, color = teal)
        val b = bitmap.value
        if (b != null) Image(b.asImageBitmap(), null, Modifier.size(72.dp).clip(CircleShape))
        else Avatar(profile.avatarPath, name, 72.dp, kind = profile.kind)
        GhostButton("غيّر الصورة") {
            onPick(null)
            launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
        Field(if (age.value > 0) age.value.toString() else "", { age.value = it.filter(Char::isDigit).take(3).toIntOrNull() ?: 0 }, "السن")
        PrimaryButton("احفظ السن") {
            info.value = ""; error.value = ""
            scope.launch { saveExtras(age.value.takeIf { it > 0 }, onDone, info, error, profile.avatarPath.ifBlank { null }) }
        }
    }
}
