/*
 * Renders one moderation report as a card with a label for the target type, the reason, a trimmed
 * timestamp and action buttons chosen by target type. Each button gets a click object that
 * launches its work in the given scope and reports back through info and reload.
 */
package com.quaredex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun AdminReportCard(row: ReportRow, scope: CoroutineScope, info: MutableState<String>, reload: MutableIntState) {
  Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
    // Any target type other than "animal" or "rescue" is labeled as a user.
    val target = when (row.targetType) {
      "animal" -> "إعلان"
      "rescue" -> "بلاغ إنقاذ"
      else -> "مستخدم"
    }
    Text("$target: ${row.reason}", fontWeight = FontWeight.Medium)
    // Keeps the first 16 characters and turns T into a space, so "YYYY-MM-DDTHH:MM:SS" shows as
    // "YYYY-MM-DD HH:MM".
    Text(row.createdAt.take(16).replace('T', ' '), color = muted, fontSize = 12.sp)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
      if (row.targetType == "animal") {
        // Keying remember on scope and row keeps the same click object across recompositions until
        // either one changes.
        GhostButton("إخفاء", modifier = Modifier.weight(1f), onClick = remember(scope, row) { HideClick(scope, row, info, reload) }, color = danger)
        GhostButton("إظهار", modifier = Modifier.weight(1f), onClick = remember(scope, row) { ShowClick(scope, row, info, reload) })
      }
      if (row.targetType == "user") {
        GhostButton("حظر", modifier = Modifier.weight(1f), onClick = remember(scope, row) { BanClick(scope, row, info, reload) }, color = danger)
      }
      // The close button appears for every target type, including rescue.
      PrimaryButton("قفل البلاغ", modifier = Modifier.weight(1f), onClick = remember(scope, row) { CloseReportClick(scope, row, info, reload) })
    }
  }
}
