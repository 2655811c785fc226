// Stand-in for com.google.firebase.Timestamp (Firebase is not served here): a point in time that
// the in-memory Firestore stand-in stores for FieldValue.serverTimestamp().
package com.google.firebase

data class Timestamp(val seconds: Long, val nanoseconds: Int) : Comparable<Timestamp> {

    override fun compareTo(other: Timestamp): Int =
            compareValuesBy(this, other, { it.seconds }, { it.nanoseconds })
}
