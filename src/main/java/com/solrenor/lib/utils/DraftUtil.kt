package com.solrenor.lib.utils

/**
 * Unsent input per chat, kept in the settings store.
 */
object DraftUtil {

    private fun key(chatId: Long) = "DRAFT_$chatId"

    @JvmStatic
    fun addDraft(chatId: Long, text: String) = Config.putString(key(chatId), text)

    @JvmStatic
    fun removeDraft(chatId: Long) = Config.putString(key(chatId), "")

    @JvmStatic
    fun getDraft(chatId: Long): String = Config.getString(key(chatId), "")
}
