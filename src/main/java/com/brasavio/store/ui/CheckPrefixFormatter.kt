/*
 * Prefixes any string with a check mark and space: "Listo" becomes "✓ Listo".
 */
package com.brasavio.store.ui

fun String.addCheckPrefix(): String {
    return "✓ $this"
}
