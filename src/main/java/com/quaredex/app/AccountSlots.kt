/*
 * Holds ready-made composable lambdas with fixed Arabic UI text, which callers pass as slot
 * content instead of building the text inline. Each value's receiver type limits where it can go:
 * RowScope values go in row slots such as title or button content, ColumnScope values in column
 * slots, and LazyItemScope values as lazy list items. None of them holds state, so the same
 * instance can be reused on every recomposition.
 */
package com.quaredex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object AccountSlots {

    internal val settingsTitle: @Composable RowScope.() -> Unit = {
        Text("الإعدادات", color = teal, fontWeight = FontWeight.Bold)
    }

    /**
     * Lists what verification needs for each account kind: a selfie only for individuals,
     * volunteers and adopters; a selfie plus optional proof for rescuers; and a selfie plus
     * mandatory proof for shelters, associations and vets.
     */
    internal val kindHelp: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                "إيه المطلوب لكل نوع؟",
                color = teal,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                "فرد ومتطوع ومتبنّي: سيلفي بالكاميرا بس.",
                fontSize = 13.sp
            )
            Text(
                "منقذ: سيلفي، وإثبات اختياري (ترخيص أو بطاقة أو أي حاجة تثبت شغلك).",
                fontSize = 13.sp
            )
            Text(
                "ملجأ/جمعية وبيطري: سيلفي وإثبات إجباري (ترخيص أو سجل المكان أو العيادة).",
                fontSize = 13.sp
            )
        }
    }

    /**
     * Each empty-state item passes its own message to Empty, for use when a lazy list has nothing
     * to show.
     */
    internal val noVerificationRequests: @Composable LazyItemScope.() -> Unit = {
        Empty("مفيش طلبات توثيق.")
    }

    internal val noAdopterIds: @Composable LazyItemScope.() -> Unit = {
        Empty("مفيش صور بطاقات متبقية للمسح.")
    }

    internal val noForms: @Composable LazyItemScope.() -> Unit = {
        Empty("مفيش استمارات.")
    }

    internal val noReports: @Composable LazyItemScope.() -> Unit = {
        Empty("مفيش بلاغات.")
    }

    internal val copyEmail: @Composable RowScope.() -> Unit = {
        Text("انسخ الإيميل", color = teal)
    }

    internal val close: @Composable RowScope.() -> Unit = {
        Text("إغلاق", color = muted)
    }

    /**
     * Unlike the others it has no receiver, so it fits any plain composable slot.
     */
    internal val contactUs: @Composable () -> Unit = {
        Text("تواصل معنا")
    }
}
