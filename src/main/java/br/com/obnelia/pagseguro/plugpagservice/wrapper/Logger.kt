/*
 * Formats intent extras, bundle entries and numbers as text and sends every message to
 * log(String). That method drops them, so nothing is actually emitted.
 */
package br.com.obnelia.pagseguro.plugpagservice.wrapper

import android.content.Intent
import android.os.Bundle

object Logger {
    const val TAG = "WRAPPER"

    fun log(intent: Intent?) {
        log(intent?.extras)
    }

    fun log(bundle: Bundle?) {
        when {
            bundle == null -> log("NULL Bundle reference")
            else -> bundle.keySet().forEach {
                // The value's runtime type picks the format specifier: %d for Int or Long, %f for
                // Float or Double, and toString otherwise. For example, 1.5 becomes "1.500000", or
                // uses a comma under a comma-decimal default locale, and a null value prints as
                // null.
                val content = when (bundle.get(it)) {
                    is Int, is Long -> String.format("Key: %s | Value: %d", it, bundle.get(it))
                    is Float, is Double -> String.format("Key: %s | Value: %f", it, bundle.get(it))
                    else -> String.format("Key: %s | Value: %s", it, bundle.get(it)?.toString())
                }
                log(content)
            }
        }
    }

    fun log(value: Int) {
        val message = String.format("%d", value)
        log(message)
    }

    fun log(value: Long) {
        val message = String.format("%d", value)
        log(message)
    }

    fun log(value: Float) {
        val message = String.format("%f", value)
        log(message)
    }

    fun log(value: Double) {
        val message = String.format("%f", value)
        log(message)
    }

    fun log(message: String) {
        // Output is disabled; messages are discarded.
    }
}
