/*
 * Stands in for Android's HttpURLConnection on the host: Android's accepts the PATCH method that
 * Fs.put and Fs.patch send, the JDK's refuses it. This lets the JDK's accept it too, in the place
 * of TRACE, which the app never sends (needs --add-opens java.base/java.net, set in the pom).
 */
package com.galdadex.stubs

import java.net.HttpURLConnection

fun allowPatch() {
    val methods = HttpURLConnection::class.java.getDeclaredField("methods").apply { isAccessible = true }.get(null) as Array<String>
    methods[methods.indexOfFirst { it == "TRACE" || it == "PATCH" }] = "PATCH"
}
