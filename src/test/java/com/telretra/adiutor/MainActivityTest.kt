/*
 * Drives MainActivity and SignInActivity under Robolectric against the FirebaseAuth and
 * FirebaseFirestore singletons that the activities also get. Helpers write tasks straight into a
 * user's "owned" collection, start the activity, and read back on-screen rows and stored
 * documents. idle() drains the main looper, and tests call it after each action because snapshot
 * events are posted there. Each test starts signed out. Most tests sign in with a new random
 * email, so each works on a user and collection of its own.
 */
package com.telretra.adiutor

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.telretra.adiutor.source.SourceApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val auth = FirebaseAuth.getInstance()
    private val store = FirebaseFirestore.getInstance()

    @Before
    fun signOut() = auth.signOut()

    /** Signs a user (by default a new one) in with setup finished, as SignInActivity does; returns the uid. */
    private fun signIn(email: String = "${UUID.randomUUID()}@example.com"): String {
        // currentUser is read right after this call without waiting on the returned Task. This
        // works because sign-in sets the user before the call returns.
        auth.signInWithEmailAndPassword(email, "secret")
        prefs().edit().putBoolean("finishedSetup", true).apply()
        return auth.currentUser!!.uid
    }

    /**
     * This is the same preference file and key that SignInActivity writes.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("AdiutorUser", Context.MODE_PRIVATE)

    /**
     * The first path segment is the uid, which the store compares with the signed-in user. add and
     * stored therefore work only while that user is signed in; otherwise their Task fails and
     * reading result throws.
     */
    private fun owned(uid: String) = store.collection(uid).document("tasks").collection("owned")

    /**
     * The Task is already complete when add returns, so its result is read at once to get the new
     * document's reference.
     */
    private fun add(uid: String, task: Task) = owned(uid).add(task.getHashMap()).result!!

    /**
     * get() reports every document of the collection as an ADDED change, so mapping the changes
     * yields all stored tasks in insertion order.
     */
    private fun stored(uid: String) = owned(uid).get().result!!.documentChanges.map { it.document.toObject(Task::class.java) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() runs create, start and resume. idle() then delivers the listener's first snapshot,
     * so the rows exist before any assertion.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Stores the named tasks for the user, oldest first, then starts the app. */
    private fun start(uid: String, vararg names: String): MainActivity {
        names.forEach { add(uid, Task(it)) }
        return start()
    }

    /**
     * These are only the child views laid out now, not every adapter item, which is enough for the
     * few rows these tests use.
     */
    private fun rows(activity: Activity): List<View> {
        val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }
    }

    private fun row(activity: Activity, index: Int) = rows(activity)[index].findViewById<CheckBox>(R.id.task)

    private fun titles(activity: Activity) = rows(activity).map { it.findViewById<CheckBox>(R.id.task).text.toString() }

    /**
     * Runs the command the way a user would: set the text, click add, then let posted events land.
     */
    private fun type(activity: Activity, command: String) {
        activity.findViewById<EditText>(R.id.commandLine).setText(command)
        activity.findViewById<View>(R.id.addTask).performClick()
        idle()
    }

    /**
     * Idles first so that a snackbar shown through the main looper is attached before its text
     * view is looked up by the design library id.
     */
    private fun snackbar(activity: Activity): TextView {
        idle()
        return activity.window.decorView.findViewById(android.support.design.R.id.snackbar_text)
    }

    /**
     * The colour is read from the ColorDrawable two parents above the text, where the snackbar
     * helpers are expected to have set their background.
     */
    private fun colour(snackbarText: TextView) = ((snackbarText.parent.parent as View).background as ColorDrawable).color

    /**
     * Strike-through is a bit in paintFlags, so a checked row must have that bit set.
     */
    private fun struck(checkBox: CheckBox) = checkBox.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0

    @Test
    fun launcherAsksForSignInUnlessSignedInWithSetupFinished() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        // MainActivity is built from the real launch intent while signed out, so its first
        // started-for-result activity must be SignInActivity.
        val request = shadowOf(Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()).nextStartedActivityForResult
        assertEquals(SignInActivity::class.java.name, request.intent.component!!.className)
        assertEquals(MainActivity.SIGN_IN, request.requestCode)

        signIn()
        // A signed-in user whose flag is cleared must still be sent to sign-in.
        prefs().edit().putBoolean("finishedSetup", false).apply()
        assertEquals(MainActivity.SIGN_IN, shadowOf(start()).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun signInReturnsOkAndMainShowsThatUsersList() {
        val main = start()
        val request = shadowOf(main).nextStartedActivityForResult
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, request.intent).setup().get()
        signIn.findViewById<EditText>(R.id.email).setText("${UUID.randomUUID()}@example.com")
        signIn.findViewById<EditText>(R.id.password).setText("secret")
        signIn.findViewById<Button>(R.id.signIn).performClick()
        idle()
        assertTrue(signIn.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).resultCode)
        assertTrue(prefs().getBoolean("finishedSetup", false))

        // The result is handed to MainActivity by hand, as the two activities are built
        // separately. The new random user has no tasks, so the list starts empty.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals(listOf<String>(), titles(main))
        type(main, "first")
        assertEquals(listOf("first"), titles(main))
    }

    @Test
    fun emptyFieldIsRefusedAndBackClosesTheApp() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.findViewById<EditText>(R.id.email).setText("someone@example.com")
        // The password is left empty, which triggers the refusal.
        signIn.findViewById<Button>(R.id.signIn).performClick()
        assertEquals(signIn.getString(R.string.sign_in_empty), snackbar(signIn).text.toString())
        assertNull(auth.currentUser)
        signIn.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).resultCode)

        val main = start()
        // Cancelling sign-in must close MainActivity rather than leave it without a user.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(main.isFinishing)
    }

    @Test
    fun signedInUserSkipsSignInAndSeesOwnTasks() {
        // The first random user stores a task and the second becomes current before start. "not
        // mine" lives under another uid and must not show.
        add(signIn(), Task("not mine"))
        val main = start(signIn(), "mine")
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(listOf("mine"), titles(main))
    }

    @Test
    fun listIsToDoFirstNewestFirstWithoutDuplicates() {
        val uid = signIn()
        // The expected order traced: to-do rows first, newest created first (200 then 100), then
        // done rows (300 then 50).
        for ((name, status, seconds) in listOf(Triple("old to-do", "to-do", 100L), Triple("new done", "done", 300L),
                Triple("new to-do", "to-do", 200L), Triple("old done", "done", 50L))) {
            add(uid, Task(name, status).apply { created = Timestamp(seconds, 0) })
        }
        // Both the snapshot listener and the first load deliver every task as ADDED.
        assertEquals(listOf("new to-do", "old to-do", "new done", "old done"), titles(start()))
    }

    @Test
    fun typedTaskIsStoredAndShownFirst() {
        val uid = signIn()
        val main = start(uid, "older")
        // The surrounding spaces must be trimmed. The stored document then gets status "to-do",
        // source "android" and a created time.
        type(main, " newer ")
        assertEquals(listOf("newer", "older"), titles(main))
        assertEquals("", main.findViewById<EditText>(R.id.commandLine).text.toString())
        val newer = stored(uid).single { it.task == "newer" }
        assertEquals(listOf("to-do", "android"), listOf(newer.status, newer.source))
        assertNotNull(newer.created)
    }

    @Test
    fun tickingStoresStatusStrikesThroughAndSortsLast() {
        val uid = signIn()
        val main = start(uid, "a", "b")
        // created is captured before ticking, to show that a status change leaves it unchanged.
        val created = stored(uid).single { it.task == "b" }.created
        // Row 0 is "b", the newest. Once done it sorts after "a", so afterwards it is row 1.
        row(main, 0).performClick()
        idle()
        assertEquals(listOf("a", "b"), titles(main))
        assertTrue(row(main, 1).isChecked && struck(row(main, 1)))
        val b = stored(uid).single { it.task == "b" }
        assertEquals(listOf("done", created), listOf(b.status, b.created))

        // Unticking makes "b" to-do again, and being newer than "a" it returns to the top.
        row(main, 1).performClick()
        idle()
        assertEquals(listOf("b", "a"), titles(main))
        assertFalse(row(main, 0).isChecked || struck(row(main, 0)))
        assertEquals("to-do", stored(uid).single { it.task == "b" }.status)
    }

    @Test
    fun deleteRemovesTheRowAndTheDocument() {
        val uid = signIn()
        val main = start(uid, "a", "b")
        // Row 0 is "b", so only "a" should remain on screen and in the store.
        rows(main)[0].findViewById<Button>(R.id.delete).performClick()
        idle()
        assertEquals(listOf("a"), titles(main))
        assertEquals(listOf("a"), stored(uid).map { it.task })

        // Of two equal tasks, the older one's row removes that one alone.
        add(uid, Task("a"))
        // Lets the listener deliver the new document, which as the newest task shows as row 0,
        // with the older "a" as row 1.
        idle()
        rows(main)[1].findViewById<Button>(R.id.delete).performClick()
        idle()
        assertEquals(listOf("a"), titles(main))
    }

    @Test
    fun refreshShowsSpinnerThenListAndToastsFailure() {
        val main = start(signIn(), "a")
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the private field
        // to call the handler the activity registered.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(swipe) as SwipeRefreshLayout.OnRefreshListener
        refresh.onRefresh()
        // The spinner must be on as soon as refresh starts, before the query result is delivered.
        assertTrue(swipe.isRefreshing)
        idle()
        assertFalse(swipe.isRefreshing)
        assertEquals(listOf("a"), titles(main))

        // Once signed out, the store refuses the query with PERMISSION_DENIED. The activity must
        // toast that message and still stop the spinner.
        auth.signOut()
        refresh.onRefresh()
        idle()
        assertFalse(swipe.isRefreshing)
        assertEquals("PERMISSION_DENIED: Missing or insufficient permissions.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutAsksForSignInAndNextUserSeesOwnList() {
        val firstEmail = "${UUID.randomUUID()}@example.com"
        val first = signIn(firstEmail)
        val main = start(first, "first's")
        // The command is matched after trimming. It must sign out, clear the setup flag and ask
        // for sign-in again.
        type(main, " -logout ")
        assertNull(auth.currentUser)
        assertFalse(prefs().getBoolean("finishedSetup", true))
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(MainActivity.SIGN_IN, request.requestCode)

        // The second user is signed in before the result arrives, as SignInActivity would have
        // done.
        val second = signIn()
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals(listOf<String>(), titles(main))
        type(main, "second's")
        assertEquals(listOf("second's"), stored(second).map { it.task })
        // The same email gives the same uid, so the first user is current again and the store
        // permits reading and writing that collection.
        signIn(firstEmail)
        assertEquals(listOf("first's"), stored(first).map { it.task })
        // The first user's later changes don't reach the screen.
        add(first, Task("first's new"))
        idle()
        assertEquals(listOf("second's"), titles(main))
    }

    @Test
    fun changesByAnotherClientReachTheList() {
        val uid = signIn()
        // "a" exists before start and arrives with the first load. "b" is added later and must
        // arrive through the listener as a new newest row.
        val a = add(uid, Task("a"))
        val main = start()
        val b = add(uid, Task("b"))
        idle()
        assertEquals(listOf("b", "a"), titles(main))
        // update merges only the task field, keeping status and created, so "b2" keeps b's place
        // above "a".
        b.update(mapOf("task" to "b2"))
        idle()
        assertEquals(listOf("b2", "a"), titles(main))
        a.delete()
        idle()
        assertEquals(listOf("b2"), titles(main))
        b.delete()
        idle()
        assertEquals(listOf<String>(), titles(main))
    }

    @Test
    fun screensInflateAndSnackbarsShowInTheirColours() {
        // The manifest's application class must be SourceApplication, which these activities are
        // built on.
        assertTrue(RuntimeEnvironment.getApplication() is SourceApplication)
        val main = start(signIn(), "a")
        for (id in listOf(R.id.root_view, R.id.swipeRefreshLayout, R.id.commandLine, R.id.addTask)) {
            assertNotNull(main.findViewById(id))
        }
        assertEquals(listOf("a"), titles(main))

        main.showPositiveSnackbar("saved")
        assertEquals("saved", snackbar(main).text.toString())
        assertEquals(ContextCompat.getColor(main, R.color.success), colour(snackbar(main)))

        // onError shows the message in the error colour and logs the throwable under the given
        // tag.
        main.onError("failed", "tag", RuntimeException("cause"))
        assertEquals("failed", snackbar(main).text.toString())
        assertEquals(ContextCompat.getColor(main, R.color.error), colour(snackbar(main)))
        assertEquals("cause", ShadowLog.getLogsForTag("tag").single().throwable.message)
    }
}
