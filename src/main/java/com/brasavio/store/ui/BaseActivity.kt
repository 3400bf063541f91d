package com.brasavio.store.ui

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brasavio.store.utils.LanguageDetector

/**
 * Clase base para todas las actividades con soporte de idiomas
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Final so subclasses cannot skip this step; the detected language is applied to newBase
     * before super attaches it as the base context.
     */
    final override fun attachBaseContext(newBase: Context) {
        val detectedLanguage = LanguageDetector.detectLanguage(newBase)
        LanguageDetector.applyLanguage(newBase, detectedLanguage)
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Aplicar el idioma antes de que se cree la actividad
        val currentLanguage = LanguageDetector.getCurrentLanguage(this)
        LanguageDetector.applyLanguage(this, currentLanguage)
        super.onCreate(savedInstanceState)
    }
}
