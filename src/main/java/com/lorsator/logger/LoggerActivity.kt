/*
 * Reads LoeLogger's shared state once, at creation, so lines logged while the screen is open
 * appear only after it is reopened.
 */
package com.lorsator.logger

import android.app.Activity
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

/**
 * Log screen: the server environments to choose from, then the kept log lines, newest first.
 */
class LoggerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.logger_activity)
        val group = findViewById<RadioGroup>(R.id.loggerEnvironments)
        val current = LoeLogger.currentEnvironment()
        LoeLogger.environments.forEach { environment ->
            group.addView(RadioButton(this).apply {
                text = environment.type
                // Matched by identity, since currentEnvironment() returns an object from this same
                // list.
                isChecked = environment === current
                // A tap saves the choice and calls the environment listener at once.
                setOnClickListener { LoeLogger.selectEnvironment(environment) }
            })
        }
        // Copied under the same lock keep() takes, so logging on another thread cannot change the
        // list mid-copy.
        findViewById<TextView>(R.id.loggerText).text =
            synchronized(LoeLogger.lines) { LoeLogger.lines.reversed().joinToString("\n\n") }
    }
}
