package com.quaredex.app

import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.ToneGenerator
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.jan.supabase.auth.exception.AuthErrorCode
import io.github.jan.supabase.auth.exception.AuthRestException
import io.github.jan.supabase.auth.exception.AuthWeakPasswordException
import io.github.jan.supabase.exceptions.HttpRequestException
import io.github.jan.supabase.exceptions.RestException
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Translation hook for the camera texts: the texts are Arabic already. */
fun tr(s: String): String = s

/** A short Egyptian-Arabic message for a failure. */
fun friendly(t: Throwable): String = when {
    t is AuthWeakPasswordException -> "كلمة السر ضعيفة، خليها ٦ حروف على الأقل."
    t is AuthRestException && t.errorCode == AuthErrorCode.InvalidCredentials -> "الإيميل أو كلمة السر مش صح."
    t is AuthRestException && (t.errorCode == AuthErrorCode.UserAlreadyExists || t.errorCode == AuthErrorCode.EmailExists) ->
        "الإيميل ده متسجل قبل كده."
    t is HttpRequestException || t is IOException -> "مفيش اتصال. اتأكد من النت وجرب تاني."
    t is RestException && (t.statusCode == 401 || t.statusCode == 403) -> "مش مسموح لك تعمل ده."
    t is RestException && t.statusCode == 409 -> "ده موجود قبل كده."
    t is RestException && t.statusCode == 404 -> "مش لاقيين المطلوب."
    else -> "حصلت مشكلة. جرب تاني."
}

@JvmName("friendlyMessage")
fun Throwable.friendly(): String = friendly(this)

/** Short tones: 1 = message sent, 2 = done. Silent when the sound setting is off. */
object Sounds {
    private val tones by lazy { ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80) }

    fun play(id: Int) {
        if (!Prefs.sound) return
        tones.startTone(if (id == 1) ToneGenerator.TONE_PROP_BEEP else ToneGenerator.TONE_PROP_ACK, 150)
    }
}

@Composable
fun Card(onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    val shape = RoundedCornerShape(18.dp)
    val colors = CardDefaults.cardColors(containerColor = Color.White, contentColor = ink)
    if (onClick != null) androidx.compose.material3.Card(onClick, Modifier.fillMaxWidth(), shape = shape, colors = colors, content = content)
    else androidx.compose.material3.Card(Modifier.fillMaxWidth(), shape = shape, colors = colors, content = content)
}

@Composable
fun PrimaryButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    androidx.compose.material3.Button(onClick, modifier.fillMaxWidth(), enabled = enabled,
        colors = ButtonDefaults.buttonColors(containerColor = teal, contentColor = Color.White)) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun GhostButton(text: String, modifier: Modifier = Modifier, color: Color = teal, onClick: () -> Unit) {
    OutlinedButton(onClick, modifier.fillMaxWidth(), border = BorderStroke(1.dp, color),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = color)) { Text(text) }
}

@Composable
fun Header(title: String, onBack: (() -> Unit)? = null) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        if (onBack != null) IconButton(onBack) { Text("→", fontSize = 22.sp, color = teal) }
        Text(title, Modifier.padding(horizontal = 8.dp), fontSize = 20.sp, fontWeight = FontWeight.Bold, color = ink)
    }
}

@Composable
fun Loading() = LinearProgressIndicator(Modifier.fillMaxWidth().padding(16.dp), color = teal)

@Composable
fun Empty(text: String) = Text(text, Modifier.fillMaxWidth().padding(24.dp), color = muted)

@Composable
fun ErrorLine(text: String) {
    if (text.isNotBlank()) Text(text, color = danger, fontSize = 14.sp)
}

@Composable
fun Field(value: String, onChange: (String) -> Unit, label: String, singleLine: Boolean = true, lines: Int = 1) {
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = singleLine, minLines = lines)
}

@Composable
fun Chip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected, onClick, label = { Text(label) })
}

@Composable
fun Tag(text: String, bg: Color = soft, fg: Color = ink) {
    Text(text, Modifier.clip(RoundedCornerShape(8.dp)).background(bg).padding(horizontal = 8.dp, vertical = 2.dp), color = fg, fontSize = 12.sp)
}

@Composable
fun VerifiedTag() = Tag("موثّق ✓", teal, Color.White)

fun kindAr(kind: String): String = when (kind) {
    "volunteer" -> "متطوع"
    "adopter" -> "متبنّي"
    "rescuer" -> "منقذ"
    "shelter" -> "ملجأ/جمعية"
    "vet" -> "بيطري"
    else -> "فرد"
}

@Composable
fun KindChip(kind: String) = Tag(kindAr(kind), soft, teal)

/** A person's picture from the avatars bucket, or their initial when they have none; the ring tells the kind. */
@Composable
fun Avatar(path: String?, name: String, size: Dp, onClick: (() -> Unit)? = null, kind: String? = null) {
    val ring = if (kind == "rescuer" || kind == "shelter" || kind == "vet") orange else teal
    var m = Modifier.size(size).clip(CircleShape).border(2.dp, ring, CircleShape)
    if (onClick != null) m = m.clickable(onClick = onClick)
    if (!path.isNullOrBlank()) Photo(Repo.avatarUrl(path), m)
    else Box(m.background(soft), contentAlignment = Alignment.Center) {
        Text(name.trim().take(1).ifBlank { "؟" }, color = teal, fontWeight = FontWeight.Bold)
    }
}

/** An image from a URL; a pale box while it loads or when there is none. */
@Composable
fun Photo(url: String?, modifier: Modifier = Modifier) {
    var img by remember(url) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(url) {
        if (url != null) img = runCatching {
            withContext(Dispatchers.IO) { URL(url).openStream().use { BitmapFactory.decodeStream(it) }?.asImageBitmap() }
        }.getOrNull()
    }
    val i = img
    if (i == null) Box(modifier.background(soft))
    else Image(i, null, modifier, contentScale = ContentScale.Crop)
}
