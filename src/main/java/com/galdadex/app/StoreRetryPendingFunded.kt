/*
 * Re-sends queued funded-account balance and status patches, removing each id from the store's
 * pending queue after its patch succeeds.
 */
package com.galdadex.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun retryPendingFunded(snapshot: Map<String, Pair<Double, String>>, token: String, store: Store) {
    snapshot.forEach { (id, vals) ->
        val (balance, status) = vals
        val ok = Fs.patch("fundedAccounts", id, mapOf("balance" to balance, "status" to status, "updatedAt" to System.currentTimeMillis()), token)
        // Removal and save run on Main; ids whose patch failed are left queued.
        if (ok) withContext(Dispatchers.Main) {
            store.pendingFunded.remove(id)
            store.save()
        }
    }
}
