/*
 * Wraps a Kotlin function as a Play services OnSuccessListener, passing each success result to it.
 */
package com.quaredex.app

import com.google.android.gms.tasks.OnSuccessListener

private class SuccessListenerAdapter(
    private val function: (Any?) -> Unit,
) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        function(result)
    }
}
