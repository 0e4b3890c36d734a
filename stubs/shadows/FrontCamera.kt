// Stand-in for the phone's camera device under Robolectric, which has none: Robolectric's camera
// manager is given one front camera, and a capture saves a plain grey JPEG, because Robolectric's fake
// camera session never delivers an image. CameraX itself stays real. Registered for every run in
// src/test/resources/robolectric.properties (androidx.camera.core is instrumented there for the capture).
package shadows

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.net.Uri
import android.util.Size
import androidx.camera.core.ImageCapture
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.StreamConfigurationMapBuilder

@Implements(CameraManager::class)
class FrontCameraManager : ShadowCameraManager() {
    @Implementation
    override fun getCameraIdList(): Array<String> {
        if (super.getCameraIdList().isEmpty()) addCamera("1", front())
        return super.getCameraIdList()
    }

    private fun front(): CameraCharacteristics {
        val cc = ShadowCameraCharacteristics.newCameraCharacteristics()
        val s = Shadow.extract<ShadowCameraCharacteristics>(cc)
        val map = StreamConfigurationMapBuilder.newBuilder()
        // HAL formats: BLOB (JPEG), IMPLEMENTATION_DEFINED (preview), YUV_420_888
        for (f in intArrayOf(0x21, 0x22, 0x23)) for ((w, h) in listOf(1920 to 1080, 1280 to 720, 640 to 480, 320 to 240)) map.addOutputSize(f, Size(w, h))
        s.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_FRONT)
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 270)
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 1920, 1080))
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false)
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
        return cc
    }
}

@Implements(value = ImageCapture::class, isInAndroidSdk = false)
class SolidJpegCapture {
    @Implementation
    fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
        val file = options.file!!
        val image = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        file.outputStream().use { image.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        executor.execute { callback.onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(file))) }
    }
}
