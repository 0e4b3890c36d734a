/*
 * Shows one adoption form in the admin screen as a padded column: a bold animal-and-adopter title,
 * a signature-status line and a button that opens the form.
 */
package com.quaredex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content of an adoption form's card in the admin screen.
@Composable
internal fun ColumnScope.AdminFormCard(
    animalName: String,
    a: AdoptionForm,
    nav: Nav,
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // A blank animalName falls back to a generic word, so the title never begins with a bare
        // colon.
        Text(
            "${animalName.ifBlank { "حيوان" }}: ${a.adopterName}",
            fontWeight = FontWeight.Bold,
        )
        // A non-null ownerSignedAt selects both the signed-by-both text and the success colour.
        Text(
            if (a.ownerSignedAt != null) "اتوقّعت من الطرفين" else "بانتظار توقيع صاحب الإعلان",
            color = if (a.ownerSignedAt != null) success else muted,
            fontSize = 13.sp,
        )
        GhostButton("افتح", onClick = OpenFormAction(nav, a, animalName))
    }
}
