package com.quaredex.app

private class OpenFormAction(
    private val nav: Nav,
    private val request: AdoptionRequest,
    private val animal: Animal?,
) : () -> Unit {
    override operator fun invoke() {
        // A missing animal still opens the form, with an empty name.
        nav.push(Screen.Form(request.id, animal?.name ?: ""))
    }
}
