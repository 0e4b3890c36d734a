/*
 * Holds the palette, the Tajawal font family and WonsTheme, which builds a light Material colour
 * scheme and Tajawal typography from them. WonsTheme forces right-to-left layout and multiplies
 * the font scale for everything drawn inside it.
 */
package com.quaredex.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

val cream = Color(0xFFFBF6EE)
val ink = Color(0xFF17302F)
val muted = Color(0xFF5F6F6E)
val teal = Color(0xFF0F6B66)
val danger = Color(0xFFC0392B)
val success = Color(0xFF2E7D32)
val orange = Color(0xFFE67E22)
val soft = Color(0xFFE6EFEE)

val Tajawal = FontFamily(Font(R.font.tajawal_regular), Font(R.font.tajawal_bold, FontWeight.Bold))

/** The app's look: its colours and font, right to left, text scaled by the text-size setting. */
@Composable
fun WonsTheme(content: @Composable () -> Unit) {
    val colors = lightColorScheme(
        primary = teal, onPrimary = Color.White, secondary = orange, error = danger,
        background = cream, onBackground = ink, surface = Color.White, onSurface = ink,
        surfaceVariant = soft, onSurfaceVariant = muted,
    )
    val base = Typography()
    // Replaces only the font family and keeps Material's default sizes, weights and spacing.
    fun TextStyle.f() = copy(fontFamily = Tajawal)
    // Styles not listed here, such as the display styles and the larger headlines, keep the
    // default family.
    val type = base.copy(
        bodyLarge = base.bodyLarge.f(), bodyMedium = base.bodyMedium.f(), bodySmall = base.bodySmall.f(),
        titleLarge = base.titleLarge.f(), titleMedium = base.titleMedium.f(), titleSmall = base.titleSmall.f(),
        labelLarge = base.labelLarge.f(), labelMedium = base.labelMedium.f(), labelSmall = base.labelSmall.f(),
        headlineSmall = base.headlineSmall.f(),
    )
    val d = LocalDensity.current
    // Density is unchanged and fontScale is multiplied by Prefs.textScale: a system scale of 1.0
    // and a setting of 1.2 give 1.2. Only sp sizes grow; dp layout stays the same.
    CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Rtl,
        LocalDensity provides Density(d.density, d.fontScale * Prefs.textScale),
    ) {
        MaterialTheme(colorScheme = colors, typography = type, content = content)
    }
}
