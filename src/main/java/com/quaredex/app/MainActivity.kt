/*
 * Activity whose whole UI is the Compose Root, drawn edge to edge inside WonsTheme on a
 * background-coloured Surface.
 */
package com.quaredex.app

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface

// Activity에 Compose 화면을 거는 자리.
class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Enabled before setContent, so the content is laid out behind the system bars.
    enableEdgeToEdge()
    setContent {
      WonsTheme { Surface(color = MaterialTheme.colorScheme.background) { Root() } }
    }
  }
}
