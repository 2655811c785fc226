/*
 * Abstract presenter: initialize binds a SourceInterface view, and each remaining method receives
 * the activity at one lifecycle stage.
 */
package com.telretra.adiutor.source

abstract class SourcePresenter {

  abstract fun <A: SourceInterface> initialize(viewInterface: A)

  abstract fun start(activity: SourceActivity)

  abstract fun resume(activity: SourceActivity)

  abstract fun pause(activity: SourceActivity)

  abstract fun stop(activity: SourceActivity)

  abstract fun destroy(activity: SourceActivity)

}
