/*
 * Declares the Share class, which has no properties or methods.
 */
package com.solrenor.lib.http.api.been

class Share
