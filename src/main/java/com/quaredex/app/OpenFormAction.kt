/*
 * Callable that opens the adoption form screen for a given animal.
 */
package com.quaredex.app

class OpenFormAction(private val nav: Nav, private val form: AdoptionForm, private val animalName: String) : () -> Unit {
    override fun invoke() {
        nav.push(Screen.Form(form.requestId, animalName))
    }
}
