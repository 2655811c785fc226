package com.telretra.adiutor.source

/**
 * Whenever exception is non-null, pass a non-null tag as well, because SourceActivity's matching
 * onError methods force tag with !!.
 */
interface SourceInterface {

  /**
   * called on error. Optional exception handler if needed.
   *
   * @param message Resource String identifier.
   * @param tag Log TAG.
   * @param exception NULL if you don't want to handle exceptions. Must be non-null to be handled.
   */
  fun onError(message: Int, tag: String?, exception: Throwable?)

  /**
   * called on error. Optional exception handler if needed.
   *
   * @param message String message.
   * @param tag Log TAG.
   * @param exception NULL if you don't want to handle exceptions. Must be non-null to be handled.
   */
  fun onError(message: String, tag: String?, exception: Throwable?)

}
