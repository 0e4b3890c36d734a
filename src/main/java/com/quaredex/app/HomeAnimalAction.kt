/*
 * Callable action that opens the detail screen for its animal when invoked.
 */
package com.quaredex.app

internal class HomeAnimalAction(
    private val nav: Nav,
    private val animal: Animal,
) : () -> Unit {
    override fun invoke() {
        nav.push(Screen.AnimalDetail(animal))
    }
}
