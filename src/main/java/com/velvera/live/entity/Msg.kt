package com.velvera.live.entity

/** Reply of requests whose answer carries no data. */
class Msg
