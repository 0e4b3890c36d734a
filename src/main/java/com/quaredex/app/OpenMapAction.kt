/*
 * Callback that opens the rescue's coordinates through a geo URI in a viewing app.
 */
package com.quaredex.app

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class OpenMapAction(
    private val context: Context,
    private val rescue: Rescue,
) : () -> Unit {
    override fun invoke() {
        val uri = Uri.parse("geo:${rescue.lat},${rescue.lon}?q=${rescue.lat},${rescue.lon}")
        // The new-task flag allows starting an activity from a non-activity context.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
