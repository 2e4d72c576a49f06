/*
 * Sorts plans cheapest first, comparing prices in natural ascending order.
 */
package com.galdadex.app

class PlanPriceComparator : Comparator<Plan> {
    override fun compare(a: Plan, b: Plan) = a.price.compareTo(b.price)
}
