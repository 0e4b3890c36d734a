/*
 * Admin card for a profile whose decision is recorded but whose selfie file remains, offering a
 * single delete action that refreshes through the shared counter.
 */
package com.quaredex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** القرار اتسجل بس الصورة لسه موجودة: الزرار يمسحها، ولو المسح نجح يأكده، وبعدين يعيد التحميل. */
@Composable
fun ColumnScope.AdminProfileCard(profile: Profile, scope: CoroutineScope, reload: MutableIntState) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(profile.displayName + ": القرار اتسجل، الصورة لسه موجودة", color = danger)
            // Confirmation runs only when deleteSelfie reports true; runCatching swallows a failed
            // confirmation so the reload counter still increments, whereas an exception from
            // deleteSelfie itself skips the increment.
            GhostButton("امسح الصورة") { scope.launch { if (Repo.deleteSelfie(profile.selfiePath)) runCatching { Repo.confirmSelfieDeleted(profile.id) }; reload.intValue++ } }
        }
    }
