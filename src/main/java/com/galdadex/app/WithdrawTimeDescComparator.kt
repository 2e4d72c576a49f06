/*
 * Sorts withdraw requests newest first, comparing b's time against a's.
 */
package com.galdadex.app

class WithdrawTimeDescComparator : Comparator<Withdraw> {
    override fun compare(a: Withdraw, b: Withdraw) = b.time.compareTo(a.time)
}
