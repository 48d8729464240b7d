/*
 * A chat room identified by roomKey, with a name that defaults to empty.
 */
package com.solrenor.lib.entity

class ChatRoom {
    var roomKey: Long = 0
    var roomname: String = ""
}
