package com.galdadex.app

private object ItemsNullKeyA : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
