/*
 * Sorts funded accounts highest balance first by comparing b against a.
 */
package com.galdadex.app

class FundedBalanceDescComparator : Comparator<Funded> {
    override fun compare(a: Funded, b: Funded) = b.balance.compareTo(a.balance)
}
