/*
 * Patches only the positionJson field of the user's document, using the store's idToken.
 */
package com.galdadex.app

suspend fun pushPositionBlock(email: String, json: String, store: Store) {
    Fs.patch("users", email, mapOf("positionJson" to json), store.idToken)
}
