/*
 * Sorts transactions newest first by comparing b's time against a's.
 */
package com.galdadex.app

class TxTimeDescComparator : Comparator<Tx> {
    override fun compare(a: Tx, b: Tx) = b.time.compareTo(a.time)
}
