/*
 * Admin card for a declined request whose ID image remains, with a button that clears it and bumps
 * a reload counter.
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

@Composable
fun ColumnScope.AdminAdopterCard(name: String, scope: CoroutineScope, id: AdopterId, reload: MutableIntState) {
        // طلب اتعذر عنه وصورة البطاقة لسه موجودة: الزرار يمسحها وبعدين يعيد التحميل
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Blank or whitespace-only names get the fallback label.
            Text("طلب اتعذر عنه: ${name.ifBlank { "بدون اسم" }}. صورة البطاقة لسه موجودة.", color = danger)
            // The bump follows the purge in one coroutine, so a refresh happens only after the
            // purge returns, and not at all if it throws.
            GhostButton("امسح الصورة") { scope.launch { Repo.purgeAdopterId(id.requestId); reload.intValue++ } }
        }
    }
