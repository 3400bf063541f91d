/*
 * Runnable that refreshes the install dialog's text with the message suffix and elapsed time; the
 * counter is halved with integer division, so 7 shows as 3s.
 */
package com.brasavio.store.ui

import kotlin.jvm.internal.Ref

class InstallTimerUpdater(private val activity: GameDetailsActivity, private val message: String, private val secondsRef: Ref.IntRef) : Runnable {
    override fun run() {
        activity.installDialog?.setMessage(
            "${activity.game.name}\n\n⏳ Instalando$message\n\n📱 Confirma en la pantalla del sistema\n\nTiempo: ${secondsRef.element / 2}s"
        )
    }
}
