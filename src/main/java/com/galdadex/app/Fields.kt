/*
 * Typed readers for the field maps that Fs.Doc holds; a missing field or one of another type gives
 * the default.
 */
package com.galdadex.app

fun s(fields: Map<String, Any?>, key: String, def: String = ""): String = fields[key] as? String ?: def
fun d(fields: Map<String, Any?>, key: String, def: Double = 0.0): Double = (fields[key] as? Number)?.toDouble() ?: def
fun l(fields: Map<String, Any?>, key: String, def: Long = 0L): Long = (fields[key] as? Number)?.toLong() ?: def
fun b(fields: Map<String, Any?>, key: String, def: Boolean = false): Boolean = fields[key] as? Boolean ?: def
fun Map<String, Any?>.s(key: String): String = s(this, key)
