/*
 * Each call creates a new FeaturesTextFormatter and applies it to one line.
 */
package com.brasavio.store.ui

/**
 * Da formato a una línea de características (la lambda de joinToString es FeaturesTextFormatter).
 */
object FeatureFormatter {
    fun checkPrefix(feature: String): String = FeaturesTextFormatter().invoke(feature)
}
