/*
 * Holds one task, with defaults for a new Android entry, and turns it into a map for writing to
 * Firestore; the reference and the modified and finished stamps stay out of that map.
 */
package com.telretra.adiutor

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue

data class Task(
    var task: String = "",
    var status: String = "to-do",
    var source: String = "android",
    var hashtags: String = ""
){

    var reference: String? = null
    var created: Timestamp? = null
    var modified: Timestamp? = null
    var finished: Timestamp? = null

    fun getHashMap(): Map<String, Any>{
        val taskItem = HashMap<String, Any>()

        taskItem["task"] = task
        taskItem["status"] = status
        taskItem["source"] = source
        taskItem["hashtags"] = hashtags

        // A task with no creation time gets a server timestamp placeholder, so Firestore sets the
        // time on write.
        taskItem["created"] = created ?: FieldValue.serverTimestamp()

        return taskItem
    }
}
