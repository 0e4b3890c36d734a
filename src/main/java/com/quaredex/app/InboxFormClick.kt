/*
 * Opens the request's form screen, passing the animal name or empty text.
 */
package com.quaredex.app

internal class InboxFormClick(private val nav: Nav, private val r: AdoptionRequest, private val animal: Animal?) : () -> Unit {
    override fun invoke() { nav.push(Screen.Form(r.id, animal?.name.orEmpty())) }
}
