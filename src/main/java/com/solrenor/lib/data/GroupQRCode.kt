/*
 * An empty type that declares no fields or members.
 */
package com.solrenor.lib.data

class GroupQRCode
