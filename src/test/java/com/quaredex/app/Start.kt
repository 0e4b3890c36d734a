package com.quaredex.app

import org.junit.Test

/** The start command (README): the backend stand-in and MainActivity; prints the first screen's texts and saves target/start.png. */
class Start : AppTest() {
    @Test fun start() {
        launch()
        waitText("ادخل")
        println("ونس: " + texts().joinToString(" | "))
        shot("target/start.png")
        println("screenshot: target/start.png")
    }
}
