package com.brasavio.store.ui

/**
 * Restores full scale over 200 ms. Type 0 targets btnLogin, and any other type targets
 * btnGoogleLogin.
 */
class LoginBindingRunnable(val activity: LoginActivity, val type: Int) : Runnable {

    override fun run() {
        when (type) {
            0 -> {

                activity.binding.btnLogin.animate().scaleX(1.0f).scaleY(1.0f)
                    .setDuration(200)
                    .start()
            }
            else -> {

                activity.binding.btnGoogleLogin.animate().scaleX(1.0f).scaleY(1.0f)
                    .setDuration(200)
                    .start()
            }
        }
    }
}
