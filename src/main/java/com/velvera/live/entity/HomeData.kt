/*
 * An empty class with no members, so it carries no data.
 */
package com.velvera.live.entity

class HomeData
