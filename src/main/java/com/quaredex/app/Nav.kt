package com.quaredex.app

import androidx.compose.runtime.mutableStateListOf

/** Where the app is: the screens pushed over the tabs. Safe to call from click handlers and coroutines on Main. */
class Nav {
    val stack = mutableStateListOf<Screen>()

    /** Opens a screen on top of the current one. */
    fun push(s: Screen) { stack.add(s) }

    /** Back: closes the top screen. */
    fun pop() { stack.removeLastOrNull() }

    /** Opens a screen straight over the tabs, closing the others. */
    fun go(s: Screen) { stack.clear(); stack.add(s) }
}

/** The screens pushed over the tabs. */
sealed interface Screen {
    data class Details(val animalId: String) : Screen
    data class AnimalDetail(val animal: Animal) : Screen
    data object NewAnimal : Screen
    data object MyAnimals : Screen
    data class UserProfile(val userId: String) : Screen
    /** otherId is the other side of the chat when the caller knows it, else "". */
    data class Chat(val requestId: String, val animalName: String, val otherId: String) : Screen
    data class Form(val requestId: String, val animalName: String) : Screen
    data object NewRescue : Screen
    data object Blocked : Screen
    data object Verify : Screen
    data object Admin : Screen
}

sealed interface Session {
    data object Loading : Session
    data object SignedOut : Session
    data object SignedIn : Session
}
