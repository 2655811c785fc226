/*
 * Models a load's progress as loading, success or error, where only an error carries its cause.
 */
package com.telretra.adiutor

sealed class StateData{
    object Loading : StateData()
    object Success : StateData()
    data class Error(val throwable: Throwable) : StateData()
}
