// Stand-in for Cloud Firestore's snapshots, settings and values, as the in-memory FirebaseFirestore
// stand-in hands them out.
package com.google.firebase.firestore

class QuerySnapshot internal constructor(val documentChanges: List<DocumentChange>)

class DocumentChange internal constructor(val type: Type, val document: QueryDocumentSnapshot) {

    enum class Type { ADDED, MODIFIED, REMOVED }
}

class QueryDocumentSnapshot internal constructor(val reference: DocumentReference, private val data: Map<String, Any?>) {

    /**
     * Builds the object with its no-argument constructor and sets each stored field through its
     * setter; a field with no setter is left out.
     */
    fun <T> toObject(valueType: Class<T>): T {
        val value = valueType.getDeclaredConstructor().newInstance()
        for ((field, fieldValue) in data) {
            val setter = "set" + field.replaceFirstChar { it.uppercase() }
            valueType.methods.firstOrNull { it.name == setter && it.parameterTypes.size == 1 }?.invoke(value, fieldValue)
        }
        return value
    }
}

class FieldValue private constructor() {

    companion object {
        private val serverTimestamp = FieldValue()

        @JvmStatic
        fun serverTimestamp() = serverTimestamp
    }
}

class FirebaseFirestoreSettings private constructor(val timestampsInSnapshotsEnabled: Boolean) {

    class Builder {
        private var timestampsInSnapshotsEnabled = false

        fun setTimestampsInSnapshotsEnabled(enabled: Boolean) = apply { timestampsInSnapshotsEnabled = enabled }

        fun build() = FirebaseFirestoreSettings(timestampsInSnapshotsEnabled)
    }
}

class FirebaseFirestoreException(message: String, val code: Code) : Exception(message) {

    enum class Code { PERMISSION_DENIED, NOT_FOUND }
}
