/*
 * Shows a front-camera selfie screen behind a camera permission check and hands the captured JPEG
 * to the caller as bytes. SelfieCameraScreen wraps CameraCaptureView in
 * SelfieCameraPermissionGate, so the camera is bound only once permission is held.
 * CameraCaptureView binds a preview and an ImageCapture to the current lifecycle owner and fills
 * the preview slot of CameraCaptureFrame, which draws the surrounding layout and buttons. A
 * capture goes through a cache file that is read into memory and deleted before onCaptured or
 * onError runs. A failed bind flips a shared flag that replaces the preview with a message and
 * disables capturing.
 */
package com.quaredex.app

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.io.File

/** Asks for the camera permission once and shows [onGrantedContent] when it is granted;
 * otherwise shows the permission explanation with a retry and a close button. */
@Composable
fun SelfieCameraPermissionGate(
    onGrantedContent: @Composable () -> Unit,
    onClose: () -> Unit,
) {
    val ctx = LocalContext.current
    // Seeded from the current permission check, so a camera permission that is already granted
    // skips the request entirely.
    val granted = remember { mutableStateOf(ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) }
    val denied = remember { mutableStateOf(false) }
    val requester = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        granted.value = ok
        // denied only ever turns true here. Once it is true the ask-again button is hidden, so a
        // refusal leaves only the close button.
        if (!ok) denied.value = true
    }
    // Keyed on Unit, so the request launches once when the gate enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { if (!granted.value) requester.launch(Manifest.permission.CAMERA) }
    // While the first request is still pending, denied is false, so the explanation and its ask
    // button show behind the system dialog.
    if (granted.value) onGrantedContent() else CameraPermissionDeniedContent(denied.value, { requester.launch(Manifest.permission.CAMERA) }, onClose)
}

/**
 * denied picks one of two messages and decides whether the ask-again button appears. The close
 * button is shown in both cases.
 */
@Composable
fun CameraPermissionDeniedContent(denied: Boolean, onAskAgain: () -> Unit, onClose: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(cream).padding(24.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(tr("إذن الكاميرا"), color = ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(
            if (denied) tr("إذن الكاميرا مرفوض. تقدر تفعّله من إعدادات التطبيق، أو ترجع وتختار صورة من المعرض.")
            else tr("محتاجين إذن الكاميرا عشان تصوّر السيلفي من جوه التطبيق. مفيش تصوير من غير إذنك."),
            color = muted, fontSize = 14.sp,
        )
        if (!denied) Button(onClick = onAskAgain, modifier = Modifier.fillMaxWidth()) { Text(tr("اسمح بالكاميرا")) }
        OutlinedButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) { Text(tr("إغلاق")) }
    }
}

@Composable
fun SelfieCameraScreen(
    onCaptured: (ByteArray) -> Unit,
    onClose: () -> Unit,
    onError: (String) -> Unit,
) {
    SelfieCameraPermissionGate(
        onGrantedContent = {
            CameraCaptureView(onCaptured, onClose, onError)
        },
        onClose = onClose,
    )
}

@Composable
private fun CameraCaptureView(
    onCaptured: (ByteArray) -> Unit,
    onClose: () -> Unit,
    onError: (String) -> Unit,
) {
    val ctx = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // A single ImageCapture is remembered across recompositions, so capturePhoto and the bind in
    // the preview factory use the same instance.
    val imageCapture = remember { ImageCapture.Builder().build() }
    // Set only by a failed bind. It swaps the preview for a message and disables the capture
    // button in CameraCaptureFrame.
    val cameraUnavailable = remember { mutableStateOf(false) }

    DisposableEffect(Unit) {
        onDispose {
            // Releases every use case bound to the process-wide provider when this view leaves
            // composition. runCatching keeps a failure from get() or unbindAll() from escaping
            // disposal.
            runCatching { ProcessCameraProvider.getInstance(ctx).get().unbindAll() }
        }
    }

    fun capturePhoto() {
        // Each capture writes to the same file under the cache directory and then loads it into
        // memory. mkdirs makes sure the folder exists before the first capture.
        val dir = File(ctx.cacheDir, "selfie").apply { mkdirs() }
        val temp = File(dir, "cap.jpg")
        val options = ImageCapture.OutputFileOptions.Builder(temp).build()
        // Callbacks run on the main executor, so onCaptured and onError are invoked on the UI
        // thread.
        imageCapture.takePicture(options, ContextCompat.getMainExecutor(ctx), object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(result: ImageCapture.OutputFileResults) {
                // A read failure becomes null, and both null and zero bytes go to onError. The
                // temp file is deleted either way before the caller receives anything.
                val bytes = runCatching { temp.readBytes() }.getOrNull()
                runCatching { temp.delete() }
                if (bytes != null && bytes.isNotEmpty()) onCaptured(bytes) else onError(tr("تعذر قراءة الصورة. حاول تاني."))
            }
            override fun onError(e: ImageCaptureException) {
                runCatching { temp.delete() }
                onError(tr("تعذر التقاط الصورة. حاول تاني."))
            }
        })
    }

    CameraCaptureFrame(
        cameraUnavailable = cameraUnavailable.value,
        onCapture = { capturePhoto() },
        onClose = onClose,
        previewSlot = { previewModifier ->
            if (cameraUnavailable.value) {
                Text(tr("الكاميرا غير متاحة على الجهاز ده."), color = danger, fontSize = 14.sp)
            } else {
                // The factory runs when the view is first created. Binding waits for the provider
                // future, then continues on the main thread.
                AndroidView(
                    modifier = previewModifier,
                    factory = { context ->
                        val previewView = PreviewView(context)
                        val providerFuture = ProcessCameraProvider.getInstance(context)
                        providerFuture.addListener({
                            // Any exception from get or from binding is caught, including the case
                            // where bindToLifecycle finds no front camera. The onFailure handler
                            // then marks the camera unavailable.
                            runCatching {
                                val provider = providerFuture.get()
                                val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
                                // unbindAll clears earlier use cases first, so only this preview
                                // and imageCapture remain bound. They are tied to owner's
                                // lifecycle and use the front camera.
                                provider.unbindAll()
                                provider.bindToLifecycle(owner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, imageCapture)
                            }.onFailure { cameraUnavailable.value = true }
                        }, ContextCompat.getMainExecutor(context))
                        previewView
                    },
                )
            }
        },
    )
}

/** Layout around the camera preview: title, hint, the framed preview and the close/capture buttons.
 *  `previewSlot` runs in the outer column's scope and gets a modifier that fills the frame. */
@Composable
fun CameraCaptureFrame(
    cameraUnavailable: Boolean,
    onCapture: () -> Unit,
    onClose: () -> Unit,
    previewSlot: @Composable ColumnScope.(Modifier) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().background(cream).padding(12.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(tr("صوّر سيلفي واضح"), color = ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text(
            tr("الصورة بتوصل للإدارة للمراجعة، وبتتمسح فور انتهاء المراجعة سواء اتقبلت أو اترفضت."),
            color = muted, fontSize = 13.sp,
        )
        // weight(1f) gives the preview box all the height left over after the two texts and the
        // button row.
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            // Inside Box the implicit receiver is BoxScope, so the label is needed to call the
            // ColumnScope slot. Because it is drawn first, the preview sits underneath the circle
            // overlay.
            this@Column.previewSlot(Modifier.fillMaxSize())
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The circle uses its default radius, half the smaller canvas side, which is 100dp
                // here. Its 3dp stroke is dashed as 18px drawn, then 14px skipped.
                Canvas(modifier = Modifier.size(200.dp)) {
                    drawCircle(
                        color = orange,
                        style = Stroke(
                            width = 3.dp.toPx(),
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(18f, 14f), 0f),
                        ),
                    )
                }
                Text(tr("ضع وجهك داخل الإطار"), color = orange, fontSize = 12.sp)
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            OutlinedButton(onClick = onClose, modifier = Modifier.weight(1f)) { Text(tr("إغلاق")) }
            // Capture is disabled after a failed bind, so onCapture cannot fire for a camera
            // already known to be unavailable.
            Button(onClick = onCapture, modifier = Modifier.weight(1f), enabled = !cameraUnavailable) { Text(tr("التقاط")) }
        }
    }
}
