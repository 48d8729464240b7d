/*
 * Makes the video player factory create players through the Exo2 play manager.
 */
package com.velvera.player

import com.shuyu.gsyvideoplayer.player.PlayerFactory
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

fun useExoPlayer() {
    PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
}
