/*
 * Mutable plan record pairing price with funded amount; active by default.
 */
package com.galdadex.app

data class Plan(
    var id: String,
    var price: Double,
    var funded: Double,
    var active: Boolean = true
)
