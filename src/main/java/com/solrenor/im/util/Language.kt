/*
 * Applies the stored app language to a context's resources and to the JVM default locale.
 */
package com.solrenor.im.util

import android.content.Context
import com.velvera.base.util.App
import java.util.Locale

object Language {

    /**
     * Applies the chosen language to the context's resources.
     */
    fun setAppLanguage(context: Context) {
        val language = App.getLanguage()
        // An empty setting leaves the current language in place.
        if (language.isEmpty()) return
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources = context.resources
        val config = resources.configuration
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
