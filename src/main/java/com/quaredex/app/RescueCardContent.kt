/*
 * Renders one rescue as a card inside a column: an optional photo, tags for urgency, status, city
 * and distance, an optional note, and action buttons. A location fix is loaded into the shared fix
 * state when none is held, so the distance tag appears only once fix has a value and the rescue
 * has coordinates. The report, claim and rescue buttons receive shared state such as showReport,
 * scope, me and reload.
 */
package com.quaredex.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.RescueCardContent(
    r: Rescue,
    canHandle: Boolean,
    me: Profile,
    fix: MutableState<Fix?>,
    context: Context,
    showReport: MutableState<String?>,
    scope: CoroutineScope,
    reload: MutableIntState,
) {
    // Keyed on r.id, so the effect runs again when the card shows a different rescue; the null
    // check skips loading when a fix is already held.
    LaunchedEffect(r.id) { if (fix.value == null) FixLoader(context, fix).load() }
    run {
        Column(Modifier.padding(bottom = 12.dp)) {
            if (r.photoPath.isNotBlank()) {
                Photo(Repo.rescuePhotoUrl(r.photoPath), Modifier.fillMaxWidth().height(170.dp))
            }
            Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // An urgency of "urgent" gets the danger background with white text, "medium"
                    // gets orange, and anything else gets soft; every case except urgent uses ink
                    // text.
                    Tag(urgencyAr(r.urgency), if (r.urgency == "urgent") danger else if (r.urgency == "medium") orange else soft, if (r.urgency == "urgent") Color.White else ink)
                    Tag(rescueStatusAr(r.status), soft)
                    if (r.city.isNotBlank()) Tag(r.city)
                    fix.value?.let {
                        // Distance is shown in km with one decimal, so 3.46 is displayed as "3.5
                        // كم".
                        if (r.lat != null && r.lon != null) Tag("%.1f كم".format(distanceKm(it, r.lat, r.lon)))
                    }
                }
                if (r.note.isNotBlank()) Text(r.note, fontSize = 15.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    if (r.lat != null && r.lon != null) {
                        // Appears only when both coordinates exist; otherwise the report button
                        // takes the whole row through its weight.
                        GhostButton("الموقع", modifier = Modifier.weight(1f), onClick = OpenMapAction(context, r))
                    }
                    GhostButton("إبلاغ", modifier = Modifier.weight(1f), color = danger, onClick = ReportAction(r, showReport))
                }
                // Only handlers or the rescue's own reporter see the action row, and it is hidden
                // once the status is "rescued".
                if (canHandle || r.reporterId == me.id) {
                    if (r.status != "rescued") {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            // Claiming requires handler rights and an "open" status, so a reporter
                            // without those rights sees only the rescued button.
                            if (canHandle && r.status == "open") {
                                PrimaryButton("أنا رايح", modifier = Modifier.weight(1f), onClick = ClaimRescueAction(scope, r, me, reload))
                            }
                            PrimaryButton("تم الإنقاذ", modifier = Modifier.weight(1f), onClick = RescueAction(scope, r, canHandle, me, reload))
                        }
                    }
                }
            }
        }
    }
}
