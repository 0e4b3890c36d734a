/*
 * Lays out right-to-left paragraphs and divider lines on pages of a PdfDocument and returns the
 * result as bytes. para and rule share the cursor y: each calls newPageIfNeeded, draws at y, then
 * moves it down. finish must come last, since it closes the document.
 */
package com.quaredex.app

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint

import androidx.core.content.res.ResourcesCompat

import java.io.ByteArrayOutputStream

/** Tiny RTL layout writer on top of Android's PdfDocument. */
internal class PdfWriter(val ctx: Context) {
    val doc = PdfDocument()
    var page = doc.startPage(PdfDocument.PageInfo.Builder(595, 842, 1).create())
    var pageNo = 1
    var y = 40f
    /**
     * 555 minus 515 leaves 40 on the left, matching the 40 margin on the right of a 595-wide page.
     */
    val right = 555f
    val width = 515

    fun paint(size: Float, bold: Boolean, color: Int = 0xFF17302F.toInt()) =
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size; this.color = color
            typeface = if (bold) boldFace else regFace
        }

    fun newPageIfNeeded(h: Float) {
        // E.g. y = 780 and h = 30 gives 810 > 800, so the page is finished and the next one starts
        // at y = 40.
        if (y + h > 800f) {
            doc.finishPage(page); pageNo++
            page = doc.startPage(PdfDocument.PageInfo.Builder(595, 842, pageNo).create())
            y = 40f
        }
    }

    fun para(text: String, size: Float = 12f, bold: Boolean = false,
             color: Int = 0xFF17302F.toInt(), gap: Float = 6f, w: Int = width,
             align: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL) {
        val p = paint(size, bold, color)
        // With RTL direction, ALIGN_NORMAL puts lines flush to the right edge.
        val sl = StaticLayout.Builder.obtain(text, 0, text.length, p, w).setAlignment(align)
            .setTextDirection(TextDirectionHeuristics.RTL)
            .setLineSpacing(0f, 1.15f).build()
        // The layout is measured first, so a paragraph that does not fit moves whole to the next
        // page.
        newPageIfNeeded(sl.height + gap)
        page.canvas.save()
        // With w = 300 the block starts at x = 255, keeping its right edge at 555.
        page.canvas.translate(right - w, y); sl.draw(page.canvas); page.canvas.restore()
        y += sl.height + gap
    }

    fun field(label: String, value: String) =
        para("$label: ${value.ifBlank { "-" }}", 12f)

    fun rule() {
        newPageIfNeeded(10f)
        page.canvas.drawLine(40f, y, right, y, Paint().apply {
            color = 0xFF0F6B66.toInt(); strokeWidth = 1.5f
        })
        y += 10f
    }

    fun finish(): ByteArray {
        doc.finishPage(page)
        val out = ByteArrayOutputStream()
        doc.writeTo(out); doc.close()
        return out.toByteArray()
    }

    private val regFace: Typeface? = ResourcesCompat.getFont(ctx, R.font.tajawal_regular)
    private val boldFace: Typeface? = ResourcesCompat.getFont(ctx, R.font.tajawal_bold)
}
