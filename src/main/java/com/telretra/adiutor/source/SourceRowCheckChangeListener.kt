package com.telretra.adiutor.source

import android.view.View

/**
 * Both view and rowItem may be null, so implementations must check.
 */
interface SourceRowCheckChangeListener {

  /**
   * Called when an item being represented in a list, recycler view, or others has a check change event.
   * @param view view
   * @param checked isChecked
   * @param rowItem Item that was changed or NULL if no object.
   */
  fun onCheckChange(view: View?, checked: Boolean, rowItem: Any?)

}
