/*
 * Turns one feature text into a line prefixed with a check-mark emoji.
 */
package com.brasavio.store.ui

internal class FeaturesTextFormatter : (String) -> String {
    override fun invoke(text: String): String = "✅ $text"
}
