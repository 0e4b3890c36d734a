/*
 * Collects a reason for a report, sends it through submitReport, then shows the returned answer
 * until the user closes it. result is null while the form is showing. Once submitReport calls back
 * with text, the body, the confirm button and the dismiss button all switch to the answer view.
 * Every way out calls onDone with the answer, or with an empty string before one exists.
 */
package com.quaredex.app

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch

/** Report an animal, a rescue or a user to the admins: a reason, then the answer; onDone closes it with that answer. */
@Composable
fun ReportDialog(targetType: String, targetId: String, me: Profile, onDone: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val reason = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Null means the user is still typing; any string means an answer came back.
    var result by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = { onDone(result.orEmpty()) },
        title = { Text("إبلاغ الإدارة") },
        text = {
            val r = result
            if (r != null) Text(r)
            else Column { Field(reason.value, { reason.value = it }, "إيه المشكلة؟", singleLine = false, lines = 3) }
        },
        confirmButton = {
            val r = result
            if (r != null) TextButton({ onDone(r) }) { Text("تمام") }
            else TextButton({
                // busy is set before the launch, so the send button is disabled at once and a
                // second tap cannot start another submission.
                busy.value = true
                scope.launch { submitReport(me, targetType, targetId, reason, busy) { result = it } }
            }, enabled = !busy.value && reason.value.isNotBlank()) { Text("ابعت") }
        },
        dismissButton = { if (result == null) TextButton({ onDone("") }) { Text("إلغاء", color = muted) } },
    )
}
