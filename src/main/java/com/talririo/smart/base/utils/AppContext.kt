/*
 * Holds the Application given to init; reading context before init throws
 * UninitializedPropertyAccessException.
 */
package com.talririo.smart.base.utils

import android.app.Application

object AppContext {
    private lateinit var application: Application

    val context get() = application

    fun init(application: Application) {
        this.application = application
    }
}
