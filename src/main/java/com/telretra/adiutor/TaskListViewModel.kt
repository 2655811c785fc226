/*
 * Keeps a live, sorted list of the signed-in user's tasks in step with the Firestore collection at
 * <uid>/tasks/owned. A snapshot listener set up in init and the one-off read in loadTaskList both
 * pass their results to handleSnapshot. handleSnapshot merges the document changes into taskList,
 * sorts the list, posts it and reports Success. Failures set state to Error. addTask, removeTask
 * and updateTask write to Firestore, and removeTask and updateTask also re-sort and post the local
 * list right away. The listener later brings the same changes back, and onCleared removes it.
 */
package com.telretra.adiutor

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot

import java.util.ArrayList
import java.util.HashMap

class TaskListViewModel : ViewModel() {

    companion object {
        val tag = TaskListViewModel::class.java.simpleName
    }

    private var fAuth: FirebaseAuth
    private var fDb: FirebaseFirestore
    private val ownTasks: DocumentReference
    private val registration: ListenerRegistration
    val state: MutableLiveData<StateData> = MutableLiveData()
    val taskList: MutableLiveData<List<Task>> = MutableLiveData()

    init {
        fAuth = FirebaseAuth.getInstance()
        fDb = FirebaseFirestore.getInstance()
        val settings = FirebaseFirestoreSettings.Builder()
                .setTimestampsInSnapshotsEnabled(true)
                .build()
        // Snapshots then return timestamp fields as Timestamp objects.
        fDb.firestoreSettings = settings
        // Construction needs a signed-in user, and it throws when currentUser is null.
        val user = fAuth.currentUser!!
        ownTasks = fDb.collection(user.uid).document("tasks")

        // The first callback brings every existing document as an ADDED change, and later
        // callbacks bring only what changed. On error, state becomes Error and the list stays as
        // it was.
        registration = ownTasks.collection("owned").addSnapshotListener { querySnapshot, e ->
            if (e != null) {
                Log.w(tag, "Listen failed.", e)
                state.value = StateData.Error(e)
                return@addSnapshotListener
            }
            handleSnapshot(querySnapshot!!)
        }
    }

    override fun onCleared() {
        registration.remove()
    }

    fun loadTaskList() {
        // A fetched snapshot lists every document as ADDED, so reloading replaces entries that
        // have the same reference rather than duplicating them.
        state.value = StateData.Loading
        ownTasks.collection("owned").get()
                .addOnSuccessListener { querySnapshot ->
                    handleSnapshot(querySnapshot)
                }
                .addOnFailureListener { e ->
                    state.value = StateData.Error(e)
                }
    }

    fun addTask(newTask: String) {
        // Firestore generates the document id, and the task reaches the list only when the
        // listener delivers the ADDED change.
        ownTasks.collection("owned").add(Task(newTask).getHashMap())
    }

    fun removeTask(task: Task) {
        // Needs taskList to be loaded already. The entry is dropped locally first, so the later
        // REMOVED change finds nothing left to remove.
        var tasks = taskList.value!! as MutableList<Task>
        tasks.removeAll { t -> t.reference == task.reference }
        sortList(tasks)
        taskList.postValue(tasks)
        ownTasks.collection("owned").document(task.reference!!).delete()
    }

    /**
     * Only the status field is written. The list itself is only re-sorted here, so the new status
     * shows only if task is the same object held in the list, as it is when the adapter's checkbox
     * changes it in place.
     */
    fun updateTask(task: Task) {
        var updateMap = HashMap<String, Any?>()
        updateMap["status"] = task.status
        ownTasks.collection("owned").document(task.reference!!).update(updateMap)
        var tasks = taskList.value!! as MutableList<Task>
        sortList(tasks)
        taskList.postValue(tasks)
    }

    private fun handleSnapshot(querySnapshot: QuerySnapshot) {
        // A snapshot without changes leaves the list as it was but still reports Success.
        if (querySnapshot.documentChanges.isNotEmpty()) {
            if (taskList.value == null) {
                taskList.value = ArrayList()
            }
            // The list is changed in place, so observers see the new contents only through the
            // postValue below.
            var list = taskList.value!! as MutableList<Task>
            for (change in querySnapshot.documentChanges) {
                val task = change.document.toObject(Task::class.java)
                // The Firestore document id is the key that every match against list entries uses.
                task.reference = change.document.reference.id

                when (change.type) {
                    DocumentChange.Type.ADDED -> {
                        // replace an entry with the same reference, otherwise append
                        var add = true
                        for (i in 0 until list.size) {
                            if (list[i].reference!! == task.reference!!) {
                                list[i] = task
                                add = false
                            }
                        }
                        if (add) {
                            list.add(task)
                        }
                    }
                    // A change for a reference that is not in the list is dropped.
                    DocumentChange.Type.MODIFIED -> {
                        for (i in 0 until list.size) {
                            if (list[i].reference!! == task.reference!!) {
                                list[i] = task
                            }
                        }
                    }
                    DocumentChange.Type.REMOVED -> {
                        list.removeAll { t -> t.reference == task.reference }
                    }
                }
            }
            sortList(list)
            taskList.postValue(list)
            state.value = StateData.Success
        } else {
            state.value = StateData.Success
        }
    }

    /**
     * Two stable sorts: the list is newest-first by created, then sorted by status, so each status
     * group stays newest-first. Example: "to-do" sorts above "done" in descending order because
     * 't' > 'd'.
     */
    private fun sortList(list: MutableList<Task>) {
        if (list.size > 1) { // reverse order for the date status
            list.sortByDescending { t -> t.created }
        }
        if (list.size > 1) { // done status will be last
            list.sortByDescending { t -> t.status }
        }
    }
}
