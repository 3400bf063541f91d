/*
 * Gives updateActionButton another name and only delegates to it.
 */
package com.brasavio.store.ui

internal fun GameDetailsActivity.refreshActionButton() {
    updateActionButton()
}
