/*
 * A download's bytes so far and its total, which is -1 when unknown.
 */
package com.solrenor.lib.data

class ProgressInfo(val currentSize: Long, val totalSize: Long)
