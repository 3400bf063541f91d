package com.brasavio.store.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Converts a date string to a relative date (e.g., "Hoy", "Ayer", "Hace 3 días", "Hace 2 semanas", "Hace 1 mes")
 * Falls back to empty string on any parse error
 */
fun formatRelativeDate(dateString: String?): String {
    if (dateString.isNullOrBlank()) return ""

    // Try "yyyy-MM-dd HH:mm:ss" first, then "yyyy-MM-dd'T'HH:mm:ss"
    return try {
        // If this pattern throws, the catch retries with the ISO-style 'T' separator. Both parse
        // in the device time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        sdf.timeZone = TimeZone.getDefault()
        val date = sdf.parse(dateString) ?: return ""
        formatRelativeDate(date)
    } catch (e: Exception) {
        try {
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(dateString)
                ?: return ""
            formatRelativeDate(date)
        } catch (e2: Exception) {
            ""
        }
    }
}

@JvmName("formatRelativeDateOf")
fun String?.formatRelativeDate(): String = formatRelativeDate(this)

private fun formatRelativeDate(date: Date): String {
    val now = Calendar.getInstance()
    val then = Calendar.getInstance()
    then.time = date

    // Whole 24-hour periods, truncated: 47 hours ago is 1 ("Ayer"). A future time under a day away
    // gives 0 ("Hoy"); one further ahead goes negative and returns "".
    val days = ((now.timeInMillis - then.timeInMillis) / (1000L * 60L * 60L * 24L)).toInt()

    return when {
        days == 0 -> "Hoy"
        days == 1 -> "Ayer"
        days in 2..6 -> "Hace $days días"
        days in 7..13 -> "Hace 1 semana"
        // A week is 7 days, so 20 days gives 20 / 7 = 2 semanas.
        days in 14..29 -> "Hace ${days / 7} semanas"
        days in 30..59 -> "Hace 1 mes"
        // A month is 30 days, so 95 days gives 95 / 30 = 3 meses.
        days >= 60 -> "Hace ${days / 30} meses"
        else -> ""
    }
}
