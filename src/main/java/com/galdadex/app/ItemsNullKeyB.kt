package com.galdadex.app

private object ItemsNullKeyB : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
