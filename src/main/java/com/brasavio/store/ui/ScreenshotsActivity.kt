/*
 * Shows a pager over the strings passed in the "screenshots" extra, opening at the "position"
 * extra. A label counts the current page, and the floating button closes the screen.
 */
package com.brasavio.store.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.brasavio.store.databinding.ActivityScreenshotsBinding
import com.brasavio.store.ui.adapters.ScreenshotAdapter

class ScreenshotsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityScreenshotsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScreenshotsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra gives an empty list, so the label then reads 1/0.
        val screenshots = intent.getStringArrayListExtra("screenshots") ?: arrayListOf()
        val position = intent.getIntExtra("position", 0)

        binding.viewPager.adapter = ScreenshotAdapter(screenshots)
        binding.viewPager.setCurrentItem(position, false)

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(index: Int) {
                binding.label.text = "${index + 1}/${screenshots.size}"
            }
        })

        // The callback is registered after setCurrentItem, so the starting page is labelled here.
        // For example, position 2 with five screenshots shows 3/5.
        binding.label.text = "${position + 1}/${screenshots.size}"
        binding.fab.setOnClickListener { finish() }
    }
}
