// Stand-in for Cloud Firestore (a server that can't be had here): an in-memory document store for
// the whole process. Documents live under their path; as the store's rules for the per-user layout
// would, only the signed-in user may read or write the paths under their uid. Results come as real
// play-services Tasks, snapshots on the main thread after the call returns.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import java.time.Instant

class FirebaseFirestore private constructor() {

    var firestoreSettings = FirebaseFirestoreSettings.Builder().build()

    private val documents = LinkedHashMap<String, Map<String, Any?>>()
    private val listeners = HashMap<String, MutableList<EventListener<QuerySnapshot>>>()
    private val mainThread
        get() = Handler(Looper.getMainLooper())
    private var lastWrite = Timestamp(0, 0)

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    internal fun denied(path: String): FirebaseFirestoreException? =
            if (FirebaseAuth.getInstance().currentUser?.uid == path.substringBefore('/')) null
            else FirebaseFirestoreException("PERMISSION_DENIED: Missing or insufficient permissions.",
                    FirebaseFirestoreException.Code.PERMISSION_DENIED)

    internal fun query(collection: CollectionReference): Task<QuerySnapshot> {
        denied(collection.path)?.let { return Tasks.forException(it) }
        return Tasks.forResult(snapshot(collection, null))
    }

    internal fun listen(collection: CollectionReference, listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val error = denied(collection.path)
        if (error == null) {
            listeners.getOrPut(collection.path) { ArrayList() }.add(listener)
        }
        val snapshot = if (error == null) snapshot(collection, null) else null
        mainThread.post { listener.onEvent(snapshot, error) }
        return ListenerRegistration { listeners[collection.path]?.remove(listener) }
    }

    /**
     * Stores data under the document (null deletes it); with merge, data changes only the given
     * fields of an existing document. Each listener on its collection then gets the one change.
     */
    internal fun <T> write(document: DocumentReference, data: Map<String, Any?>?, merge: Boolean, result: T?): Task<T> {
        denied(document.path)?.let { return Tasks.forException(it) }
        val old = documents[document.path]
        if (merge && old == null) {
            return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: ${document.path}",
                    FirebaseFirestoreException.Code.NOT_FOUND))
        }
        val type = when {
            data != null -> if (old == null) DocumentChange.Type.ADDED else DocumentChange.Type.MODIFIED
            old != null -> DocumentChange.Type.REMOVED
            else -> return Tasks.forResult<T>(result)
        }
        if (data == null) {
            documents.remove(document.path)
        } else {
            val now = serverTime()
            val values = data.mapValues { (_, value) -> if (value is FieldValue) now else value }
            documents[document.path] = if (merge) old!! + values else values
        }
        val change = DocumentChange(type, QueryDocumentSnapshot(document, documents[document.path] ?: old!!))
        val collection = CollectionReference(this, document.path.substringBeforeLast('/'))
        val snapshot = snapshot(collection, change)
        for (listener in listeners[collection.path].orEmpty()) {
            mainThread.post { listener.onEvent(snapshot, null) }
        }
        return Tasks.forResult<T>(result)
    }

    /**
     * The changes: the one given, or every document of the collection as ADDED.
     */
    private fun snapshot(collection: CollectionReference, change: DocumentChange?): QuerySnapshot {
        if (change != null) return QuerySnapshot(listOf(change))
        return QuerySnapshot(documents.filterKeys { it.substringBeforeLast('/') == collection.path }
                .map { (path, data) ->
                    DocumentChange(DocumentChange.Type.ADDED, QueryDocumentSnapshot(DocumentReference(this, path), data))
                })
    }

    /**
     * The write's time, later than every earlier write's, so that writes keep their order.
     */
    private fun serverTime(): Timestamp {
        val now = Instant.now()
        var time = Timestamp(now.epochSecond, now.nano)
        if (time <= lastWrite) {
            time = if (lastWrite.nanoseconds < 999_999_999) lastWrite.copy(nanoseconds = lastWrite.nanoseconds + 1)
            else Timestamp(lastWrite.seconds + 1, 0)
        }
        lastWrite = time
        return time
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}
