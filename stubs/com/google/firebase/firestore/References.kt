// Stand-in for Cloud Firestore's references and listener registrations: paths into the in-memory
// FirebaseFirestore stand-in.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import java.util.UUID

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {

    fun document(documentPath: String) = DocumentReference(firestore, "$path/$documentPath")

    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        // IDs here are 20 hexadecimal characters cut from a random UUID; real Firestore auto-IDs
        // are 20 characters of letters and digits.
        val document = document(UUID.randomUUID().toString().replace("-", "").take(20))
        return firestore.write(document, data, false, document)
    }

    fun get(): Task<QuerySnapshot> = firestore.query(this)

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>) = firestore.listen(this, listener)
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {

    val id: String
        get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(firestore, "$path/$collectionPath")

    fun update(data: Map<String, Any?>): Task<Void> = firestore.write(document = this, data = data, merge = true, result = null)

    fun delete(): Task<Void> = firestore.write(document = this, data = null, merge = false, result = null)
}

fun interface ListenerRegistration {
    fun remove()
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}
