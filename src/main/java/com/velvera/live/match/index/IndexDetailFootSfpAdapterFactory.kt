/*
 * A singleton function object; each invoke builds a new IndexDetailFootSfpAdapter.
 */
package com.velvera.live.match.index

internal object IndexDetailFootSfpAdapterFactory : () -> IndexDetailFootSfpAdapter {

    const val FRAGMENT_MARKER = 1392958436

    override fun invoke(): IndexDetailFootSfpAdapter {
        return IndexDetailFootSfpAdapter()
    }
}
