/*
 * Saves each instance in a companion field at construction, so getContext returns the application
 * context from anywhere.
 */
package com.telretra.adiutor.source

import android.content.Context
import android.support.multidex.MultiDexApplication

open class SourceApplication: MultiDexApplication() {
  
  companion object {
    private lateinit var appContext: SourceApplication
    fun getContext(): Context { return appContext }
  }

  init {
    appContext = this
  }

  override fun onCreate() {
    super.onCreate()
  }
}
