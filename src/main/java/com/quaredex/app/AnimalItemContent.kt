/*
 * Renders one list row: invoke takes the animal at index, draws its card and a status label under
 * it. Tapping the card plays a sound and sends the shared Nav to that animal's details screen.
 */
package com.quaredex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// دالة النموذج (Lambda) لبناء عنصر حيوان واحد في القائمة
internal class AnimalItemContent(
    private val items: List<Animal>,
    private val nav: Nav
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws here.
        val animal = items[index]
        // The label texts cover "available" and "adopted"; every other status string gets the
        // pending-review text.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // زر النقر على البطاقة
            AnimalCard(animal) { Sounds.play(2); nav.go(Screen.Details(animal.id)) }
            // حالة الإعلان
            Text(
                when (animal.status) { "available" -> "متاح"; "adopted" -> "اتبنّى"; else -> "مخفي بانتظار مراجعة الإدارة" },
                fontSize = 12.sp,
                color = muted,
                modifier = Modifier.padding(6.dp)
            )
        }
    }
}
