package com.telretra.adiutor.source

import android.view.View

/**
 * Every argument of both callbacks is nullable, so implementations must handle a null view,
 * rowItem or rowData.
 */
interface SourceRowClickListener {

  /**
   * Called when an item being displayed in a list, recycler view, or others has been clicked.
   *
   * @param view Usually R.id.button or R.id.root or something.
   * @param rowItem Item being clicked.
   * @param rowData Item being clicked.
   */
  fun onRowClick(view: View?, rowItem: Any?, rowData: Any?)

  /**
   * Called when an item being displayed in a list, recycler view, or others has been long clicked.
   *
   * @param view Usually R.id.button or R.id.root or something.
   * @param rowItem Item being long clicked.
   * @param rowData Item being long clicked.
   */
  fun onRowLongClick(view: View?, rowItem: Any?, rowData: Any?)

}
