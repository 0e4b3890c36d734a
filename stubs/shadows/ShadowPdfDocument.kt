// Stand-in for Android's PDF renderer, whose native side Robolectric lacks: each page is drawn on a
// bitmap canvas (twice the page size, so text stays sharp), and writeTo puts the pages as images
// into a real PDF through Apache PDFBox. Registered for every Robolectric run in robolectric.properties.
package shadows

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Pair<PdfDocument.PageInfo, Bitmap>>()

    /** A live document, so PdfDocument's own close() releases it. */
    @Implementation
    fun nativeCreateDocument(): Long = 1

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val bmp = Bitmap.createBitmap(info.pageWidth * 2, info.pageHeight * 2, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(Color.WHITE)
        pages += info to bmp
        return ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bmp).apply { scale(2f, 2f) }),
            ClassParameter.from(PdfDocument.PageInfo::class.java, info))
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {}

    @Implementation
    fun writeTo(out: OutputStream) {
        PDDocument().use { doc ->
            for ((info, bmp) in pages) {
                val px = IntArray(bmp.width * bmp.height)
                bmp.getPixels(px, 0, bmp.width, 0, 0, bmp.width, bmp.height)
                val img = BufferedImage(bmp.width, bmp.height, BufferedImage.TYPE_INT_RGB)
                img.setRGB(0, 0, bmp.width, bmp.height, px, 0, bmp.width)
                val page = PDPage(PDRectangle(info.pageWidth.toFloat(), info.pageHeight.toFloat()))
                doc.addPage(page)
                PDPageContentStream(doc, page).use {
                    it.drawImage(LosslessFactory.createFromImage(doc, img), 0f, 0f, page.mediaBox.width, page.mediaBox.height)
                }
            }
            doc.save(out)
        }
    }
}
