/*
 * Decodes the image bytes into a bitmap and draws it in a square viewport. Pinch and drag gestures
 * change a scale and a top-left offset held in Compose state. The next button cuts the visible
 * square out of the source bitmap, scales it to 512x512 and encodes it as JPEG into cropped, which
 * switches the screen to a preview. Saving hands those bytes to onDone, while the back and retry
 * actions clear cropped. The viewport size vpx is only known after layout, so the initial fit
 * waits until it is nonzero, and clamp keeps the image covering the viewport.
 */
package com.quaredex.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.roundToInt

/** Centre-square crop screen with pinch-zoom + drag. */
@Composable
fun CropAvatarScreen(
    src: ByteArray,
    name: String,
    onDone: (ByteArray) -> Unit,
    onCancel: () -> Unit,
) {
    // Keyed on src, so recompositions reuse the decoded bitmap instead of decoding again.
    val bmp = remember(src) { BitmapFactory.decodeByteArray(src, 0, src.size) }
    // Bytes that fail to decode cancel the screen from an effect rather than during composition,
    // and nothing is drawn.
    if (bmp == null) { LaunchedEffect(Unit) { onCancel() }; return }

    val bw = bmp.width.toFloat()
    val bh = bmp.height.toFloat()
    var vpx by remember { mutableFloatStateOf(0f) } // viewport square size in px
    var s by remember { mutableFloatStateOf(1f) }   // scale
    var ox by remember { mutableFloatStateOf(0f) }  // offset x
    var oy by remember { mutableFloatStateOf(0f) }  // offset y
    var cropped by remember { mutableStateOf<ByteArray?>(null) }

    // The minimum scale makes the bitmap's shorter side equal the viewport side, so the image
    // always fills it; the maximum is six times that. Offsets run from vpx minus the drawn size up
    // to 0, so no edge shows. For example, a 1000x2000 bitmap with vpx 500 gives minS 0.5 and a
    // drawn size of 500x1000, which pins ox at 0 and keeps oy in [-500, 0]. Before layout, vpx is
    // 0 and minS falls back to 1.
    fun clamp() {
        val minS = if (vpx > 0f) vpx / minOf(bw, bh) else 1f
        s = s.coerceIn(minS, minS * 6f)
        val dw = bw * s
        val dh = bh * s
        ox = ox.coerceIn(vpx - dw, 0f)
        oy = oy.coerceIn(vpx - dh, 0f)
    }

    val img = remember(bmp) { bmp.asImageBitmap() }

    // Each viewport size change resets to the minimum scale and centres the image; the example
    // above gives oy = (500 - 1000) / 2 = -250.
    LaunchedEffect(vpx) {
        if (vpx > 0f) {
            s = vpx / minOf(bw, bh); ox = (vpx - bw * s) / 2f; oy = (vpx - bh * s) / 2f
        }
    }

    // A local copy lets the delegated state smart-cast to non-null.
    val cr = cropped
    if (cr != null) {
        // The preview is decoded back from the JPEG bytes, so it shows exactly what onDone would
        // receive.
        val prevBmp = remember(cr) { BitmapFactory.decodeByteArray(cr, 0, cr.size)?.asImageBitmap() }
        Column(Modifier.fillMaxSize()) {
            Header("معاينة الصورة", { cropped = null })
            Column(
                Modifier.padding(16.dp).fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text("كده هتظهر صورتك للناس:", color = muted, fontSize = 14.sp)
                prevBmp?.let {
                    Image(it, null, Modifier.size(140.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                }
                // small preview of the avatar next to the name
                Card {
                    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        prevBmp?.let { Image(it, null, Modifier.size(40.dp).clip(CircleShape), contentScale = ContentScale.Crop) }
                        Text(name.ifBlank { "مستخدم" }, fontWeight = FontWeight.Bold)
                    }
                }
                PrimaryButton("احفظ الصورة") { onDone(cr) }
                GhostButton("اقتص تاني") { cropped = null }
            }
        }
        return
    }

    Column(Modifier.fillMaxSize()) {
        Header("اقتصاص الصورة", onCancel)
        Column(
            Modifier.padding(16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("حرّك الصورة وكبّرها بصباعين لحد ما الجزء اللي عايزه يبقى جوه الدايرة.",
                color = muted, fontSize = 14.sp)
            // viewport
            Box(
                Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(12.dp))
                    .background(Color.Black)
                    .onSizeChanged { vpx = it.width.toFloat() }
                    .pointerInput(Unit) {
                        // The image point under the centroid stays under it while zooming: the new
                        // offset is centroid - (centroid - old offset) * ratio, and then the pan
                        // is added. For example, centroid x 200, ox -100 and ratio 2 give 200 -
                        // 300 * 2 = -400.
                        detectTransformGestures { centroid, pan, zoom, _ ->
                            val oldS = s
                            val minS = vpx / minOf(bw, bh)
                            val newS = (oldS * zoom).coerceIn(minS, minS * 6f)
                            // scale about the centroid, then translate
                            ox = centroid.x - (centroid.x - ox) * (newS / oldS) + pan.x
                            oy = centroid.y - (centroid.y - oy) * (newS / oldS) + pan.y
                            s = newS
                            // The zoom and pan maths can pull an edge inside the viewport, so the
                            // result is clamped again.
                            clamp()
                        }
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                Canvas(Modifier.fillMaxSize()) {
                    drawImage(
                        image = img,
                        dstOffset = IntOffset(ox.roundToInt(), oy.roundToInt()),
                        dstSize = IntSize((s * bw).roundToInt(), (s * bh).roundToInt()),
                    )
                    // Subtracting 2 from the radius keeps the 3px ring inside the canvas.
                    drawCircle(Color.White, radius = size.minDimension / 2 - 2f, style = Stroke(width = 3f))
                }
            }
            PrimaryButton("التالي: معاينة") {
                // Crop the square region currently visible, in source-image pixels.
                val vis = vpx
                // The viewport side converted to source pixels: vpx 500 at s 0.5 covers 1000
                // source pixels. The max keeps the side from reaching zero.
                val cropSide = max(1f, vis / s)
                // A screen offset maps to the source coordinate -ox / s, and the coercion keeps
                // the square inside the bitmap.
                val srcX = ((-ox) / s).coerceIn(0f, bw - cropSide)
                val srcY = ((-oy) / s).coerceIn(0f, bh - cropSide)
                // The width and height are also capped by what remains of the bitmap after
                // rounding, so rounding up cannot step past an edge.
                val region = Bitmap.createBitmap(
                    bmp, srcX.roundToInt(), srcY.roundToInt(),
                    minOf(cropSide.roundToInt(), bmp.width - srcX.roundToInt()),
                    minOf(cropSide.roundToInt(), bmp.height - srcY.roundToInt()),
                )
                // Every crop becomes a 512x512 JPEG at quality 88, whatever size the source region
                // was.
                val out = Bitmap.createScaledBitmap(region, 512, 512, true)
                val baos = ByteArrayOutputStream()
                out.compress(Bitmap.CompressFormat.JPEG, 88, baos)
                cropped = baos.toByteArray()
            }
        }
    }
}
