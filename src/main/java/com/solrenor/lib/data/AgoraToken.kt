package com.solrenor.lib.data

/** Token of a voice call channel; ret 0 is success. */
class AgoraToken {
    var ret: Int = 0
    var token: String = ""
}
