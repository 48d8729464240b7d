package com.velvera.base.event

/**
 * Posted on the EventBus when the server rejects the login token.
 */
class TokenExpireEvent
