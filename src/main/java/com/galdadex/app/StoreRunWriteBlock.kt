/*
 * Invokes the block with store.idToken and returns its result unchanged.
 */
package com.galdadex.app

suspend fun runWriteBlock(block: suspend (String) -> Pair<Boolean, String>, store: Store): Pair<Boolean, String> = block(store.idToken)
