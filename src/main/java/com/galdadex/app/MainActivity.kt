/*
 * When the activity is created, it sets the Compose content to App, given a Store built on this
 * activity.
 */
package com.galdadex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built outside the content: the Store's state read in composition would rebuild it on each change.
        val store = Store(this)
        setContent { App(store) }
    }
}
