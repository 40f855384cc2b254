/*
 * Captures the device locale once, at construction, and answers language and measurement-system
 * questions from that stored value, even after the app changes locale. applyLocaleFromDevice
 * switches Ukrainian, Belarusian and Kazakh to Russian and leaves English and Russian unchanged.
 * Any other language is forced to US English, and the change applies both to the JVM default and
 * to the context's resources. init creates the single instance, and getInstance returns it but
 * throws if init has not run first.
 */
package com.tormero.babytracker.services

import android.content.Context
import java.util.Locale

class LocalesManager private constructor(private val context: Context) {

    enum class MeasurementSystem {
        METRIC,
        IMPERIAL
    }

    /**
     * Read before any applyLocale call; because Locale.setDefault changes later reads of the
     * default, only this field keeps the device value.
     */
    val originalLocale: Locale = Locale.getDefault()

    /**
     * Checks if the original device language is English.
     */
    fun isEnglish(): Boolean {
        return originalLocale.language.contains(englishCode)
    }

    /**
     * Checks if the original device language is Russian.
     */
    fun isRussian(): Boolean {
        return originalLocale.language.contains(russianCode)
    }

    /**
     * Return device's measurement system for the current locale.
     */
    fun getMeasurementSystem(): MeasurementSystem {
        // Decided by the country code alone, so en_GB is metric and es_US is imperial.
        return when (originalLocale.country) {
            // US (United States)
            "US",
            // LR (Liberia)
            "LR",
            // MM (Myanmar/Burma)
            "MM" -> {
                MeasurementSystem.IMPERIAL
            }
            else -> {
                MeasurementSystem.METRIC
            }
        }
    }

    /**
     * Applies a supported locale to the app resources based on the device language.
     */
    fun applyLocaleFromDevice() {
        when (originalLocale.language) {
            "uk", "be", "kk" -> {
                applyLocale(Locale(russianCode))
            }
            else -> {
                if (!isOriginalLanguageSupported()) {
                    applyLocale(Locale.US)
                }
            }
        }
    }

    private fun isOriginalLanguageSupported(): Boolean {
        return isSupportedLanguage(originalLocale.language)
    }

    private fun isSupportedLanguage(language: String): Boolean {
        return when (language) {
            englishCode,
            russianCode
                -> true
            else -> false
        }
    }

    private fun applyLocale(locale: Locale) {
        val resources = context.resources
        val config = resources.configuration

        Locale.setDefault(locale)

        config.locale = locale

        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    companion object {

        private const val englishCode = "en"
        private const val russianCode = "ru"

        internal var instance: LocalesManager? = null

        /**
         * Later calls return the existing instance and ignore their context argument.
         */
        fun init(context: Context): LocalesManager {
            if (instance == null) {
                instance = LocalesManager(context)
            }
            return instance as LocalesManager
        }

        fun getInstance(): LocalesManager {
            if (instance == null) {
                throw (RuntimeException("Using LocalesManager without initialization."))
            } else {
                return instance as LocalesManager
            }
        }
    }
}
