/*
 * Base activity that fades in on creation and shows long snackbars tinted by message type. It also
 * turns errors into a negative snackbar, with an optional log entry. Every snackbar overload
 * resolves its message to a String and goes through showSnackBar, so a subclass layout needs a
 * view with id root_view before any message is shown.
 */
package com.telretra.adiutor.source

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import com.telretra.adiutor.R

abstract class SourceActivity: AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    // Applies fade-in and fade-out animations to the transition that opens this activity.
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    super.onCreate(savedInstanceState)
  }

  override fun onStart() {
    super.onStart()
  }

  override fun onResume() {
    super.onResume()
  }

  override fun onPause() {
    super.onPause()
  }

  override fun onStop() {
    super.onStop()
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  fun showPositiveSnackbar(message: Int) {
    showSnackBar(getString(message), MessageType.Positive)
  }

  fun showPositiveSnackbar(message: String) {
    showSnackBar(message, MessageType.Positive)
  }

  fun showNegativeSnackbar(message: Int) {
    showSnackBar(getString(message), MessageType.Negative)
  }

  fun showNegativeSnackbar(message: String) {
    showSnackBar(message, MessageType.Negative)
  }

  fun showNeutralSnackbar(message: Int) {
    showSnackBar(getString(message), MessageType.Neutral)
  }

  enum class MessageType {
    Positive,
    Negative,
    Neutral
  }

  private fun showSnackBar(message: String, messageType: MessageType) {
    // Anchors on root_view; if the layout lacks that id, findViewById gives null and the snackbar
    // cannot be built.
    val snackbar = Snackbar.make(this.findViewById(R.id.root_view), message, Snackbar.LENGTH_LONG)
    // The CLOSE action lets the user dismiss the message before the long duration ends.
    snackbar.setAction("CLOSE") { snackbar.dismiss() }
    val snackBarView = snackbar.view
    // Every type uses white action text; only the background color resource differs: success,
    // error or neutral.
    when(messageType) {
      MessageType.Positive -> {
        snackbar.setActionTextColor(Color.WHITE)
        snackBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.success))
      }
      MessageType.Negative -> {
        snackbar.setActionTextColor(Color.WHITE)
        snackBarView.setBackgroundColor(ContextCompat.getColor(this,R.color.error))
      }
      MessageType.Neutral -> {
        snackbar.setActionTextColor(Color.WHITE)
        snackBarView.setBackgroundColor(ContextCompat.getColor(this,R.color.neutral))
      }
    }
    snackbar.show()
  }

  open fun onError(message: Int, tag: String?, exception: Throwable?) {
    showNegativeSnackbar(message)
    // tag is force-unwrapped only when an exception is given, so a null tag with a non-null
    // exception throws after the snackbar shows.
    if(exception != null) logError(tag!!, exception)
  }

  open fun onError(message: String, tag: String?, exception: Throwable?) {
    showNegativeSnackbar(message)
    if(exception != null) logError(tag!!, exception)
  }

  private fun logError(tag: String, exception: Throwable) {
    Log.e(tag, "onError()", exception)
  }
  
  /**
   * Matches the android:onClick signature, so a layout can route a view's clicks here to consume
   * them without any action.
   */
  fun ignoreClick(view: View) {
    // Intentionally left blank to ignore clicks.
  }
}
