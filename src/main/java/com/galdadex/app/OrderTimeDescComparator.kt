/*
 * Sorts orders newest first by comparing b's time against a's.
 */
package com.galdadex.app

class OrderTimeDescComparator : Comparator<Order> {
    override fun compare(a: Order, b: Order) = b.time.compareTo(a.time)
}
