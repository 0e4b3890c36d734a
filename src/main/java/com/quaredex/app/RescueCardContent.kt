package com.quaredex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun RescueCard(
    r: Rescue,
    canHandle: Boolean,
    me: Profile,
    fix: Fix?,
    scope: CoroutineScope,
    onChange: () -> Unit,
    onOpenMap: (Rescue) -> Unit,
    onReport: (Rescue) -> Unit
) {
    Card {
        Column(Modifier.padding(bottom = 12.dp)) {
            if (r.photoPath.isNotBlank()) {
                Photo(Repo.rescuePhotoUrl(r.photoPath), Modifier.fillMaxWidth().height(170.dp))
            }
            Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    Tag(urgencyAr(r.urgency), if (r.urgency == "urgent") danger else if (r.urgency == "medium") orange else soft, if (r.urgency == "urgent") Color.White else ink)
                    Tag(rescueStatusAr(r.status), soft)
                    if (r.city.isNotBlank()) Tag(r.city)
                    fix?.let {
                        // Distance needs both a location fix and rescue coordinates and is rounded
                        // to one decimal, e.g. 3.46 shows as "3.5 كم".
                        if (r.lat != null && r.lon != null) Tag("%.1f كم".format(distanceKm(it, r.lat, r.lon)))
                    }
                }
                if (r.note.isNotBlank()) Text(r.note, fontSize = 15.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Without coordinates the report button takes the full row width.
                    if (r.lat != null && r.lon != null) {
                        GhostButton("الموقع", modifier = Modifier.weight(1f)) { onOpenMap(r) }
                    }
                    GhostButton("إبلاغ", modifier = Modifier.weight(1f), color = danger) { onReport(r) }
                }
                // Actions are shown to handlers and to the card's own reporter, but only handlers
                // can claim.
                if (canHandle || r.reporterId == me.id) {
                    if (r.status != "rescued") {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            // Claiming is offered only while open, so a claimed rescue cannot be
                            // claimed again.
                            if (canHandle && r.status == "open") {
                                PrimaryButton("أنا رايح", modifier = Modifier.weight(1f)) {
                                    scope.launch {
                                        // Any failure in saveRescue is swallowed, and onChange
                                        // runs only after a successful save, so a failed save
                                        // leaves the card unchanged with no error shown.
                                        runCatching {
                                            Repo.saveRescue(r.copy(status = "claimed", handlerId = me.id, handlerName = me.name))
                                            onChange()
                                        }
                                    }
                                }
                            }
                            PrimaryButton("تم الإنقاذ", modifier = Modifier.weight(1f)) {
                                scope.launch {
                                    runCatching {
                                        // Only a handler replaces the recorded handler when
                                        // marking rescued. If the reporter closes the case, the
                                        // existing handler is kept, which may be null if nobody
                                        // claimed it.
                                        Repo.saveRescue(r.copy(status = "rescued", handlerId = if (canHandle) me.id else r.handlerId, handlerName = if (canHandle) me.name else r.handlerName))
                                        onChange()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
