/*
 * Shows the signed-in user's task list and turns the command line into actions. On create it sets
 * up Firebase Auth and Firestore, then either builds a TaskListViewModel and binds it, or sends
 * the user to SignInActivity and waits for the result. initializeData must run only after vm is
 * assigned: it subscribes to the view model's state and list, starts a load and wires
 * pull-to-refresh. State updates drive the refresh spinner and error toasts, and list updates
 * rebuild the RecyclerView adapter, whose row callbacks send check changes and taps back to the
 * view model.
 */
package com.telretra.adiutor

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import com.telretra.adiutor.source.SourceActivity
import com.telretra.adiutor.source.SourceRowCheckChangeListener
import com.telretra.adiutor.source.SourceRowClickListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings

class MainActivity : SourceActivity(), SourceRowCheckChangeListener, SourceRowClickListener {

    private lateinit var fAuth: FirebaseAuth
    private lateinit var fDb: FirebaseFirestore

    private lateinit var vm: TaskListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        fAuth = FirebaseAuth.getInstance()
        fDb = FirebaseFirestore.getInstance()
        // Snapshot timestamp fields are read as Timestamp objects, which matches the Timestamp
        // properties on Task.
        val settings = FirebaseFirestoreSettings.Builder().setTimestampsInSnapshotsEnabled(true).build()
        fDb.firestoreSettings = settings

        val sharedPreferences = getSharedPreferences("AdiutorUser", Context.MODE_PRIVATE)
        // Both a signed-in user and the saved setup flag are needed to show tasks; if either is
        // missing, the sign-in flow runs instead.
        if (fAuth.currentUser != null && sharedPreferences.getBoolean("finishedSetup", false)){
            vm = ViewModelProviders.of(this).get(TaskListViewModel::class.java)
            initializeData()
        }
        else{
            startActivityForResult(Intent(this, SignInActivity::class.java), SIGN_IN)
        }

        findViewById<ImageButton>(R.id.addTask).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {

                val command = findViewById<EditText>(R.id.commandLine).text.toString().trim()

                // Only the exact text "-logout" after trimming is a command; any other input,
                // including an empty line, is passed to addTask.
                if ( command == "-logout") {
                    fAuth.signOut()
                    // The view model is bound to the signed-out user's collection; the screen stops
                    // observing it, the next sign-in gets a new one, and the tasks leave the screen.
                    vm.state.removeObservers(this@MainActivity)
                    vm.taskList.removeObservers(this@MainActivity)
                    // Clearing the store drops the old TaskListViewModel, so the get call in
                    // onActivityResult builds a fresh one for the next user.
                    viewModelStore.clear()
                    updateData(emptyList())

                    // Force the user to re-enter the setup
                    val sharedPreferences = getSharedPreferences("AdiutorUser", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putBoolean("finishedSetup", false)
                    editor.apply()

                    // A RESULT_OK reply rebuilds vm and rebinds, and a cancel closes the activity.
                    startActivityForResult(Intent(this@MainActivity, SignInActivity::class.java), SIGN_IN)
                }
                else{
                    // add the task to the user's tasklist
                    vm.addTask(command)
                }

                // clear the text box
                findViewById<EditText>(R.id.commandLine).text.clear()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode){
            SIGN_IN -> {
                when (resultCode){
                    RESULT_OK -> {
                        vm = ViewModelProviders.of(this).get(TaskListViewModel::class.java)
                        initializeData()
                    }

                    RESULT_CANCELED -> {
                        finish()
                    }
                }
            }
        }
    }

    private fun initializeData(){

        // Observers follow this activity's lifecycle and are registered before loadTaskList, so
        // the state and list it publishes reach the screen.
        vm.state.observe(this, Observer { state -> updateState(state) })
        vm.taskList.observe(this, Observer { taskList -> updateData(taskList) })

        vm.loadTaskList()

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                vm.loadTaskList()
            }
        })

    }


    /**
     * A null state is ignored; Loading shows the spinner, Success hides it, and Error hides it and
     * toasts the cause's message, which reads "null" when the throwable has no message.
     */
    private fun updateState(stateData: StateData?){
        stateData?.let {
            when (stateData){

                is StateData.Loading -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                }

                is StateData.Success -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                }

                is StateData.Error -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    Toast.makeText(this,stateData.throwable.message.toString(),Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Each new list replaces the layout manager and adapter outright instead of updating the
     * existing adapter.
     */
    private fun updateData(taskList: List<Task>?){
        taskList?.let {
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = TaskRecyclerAdapter(taskList,this,this)
        }
    }

    /**
     * The checked flag is not forwarded; only the row's Task reaches updateTask.
     */
    override fun onCheckChange(view: View?, checked: Boolean, rowItem: Any?) {
        vm.updateTask(rowItem as Task)
    }

    /**
     * Long presses are accepted but do nothing.
     */
    override fun onRowLongClick(view: View?, rowItem: Any?, rowData: Any?) {

    }

    /**
     * A single tap on a row removes that task.
     */
    override fun onRowClick(view: View?, rowItem: Any?, rowData: Any?) {
        vm.removeTask(rowItem as Task)
    }

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the sign-in reply.
         */
        const val SIGN_IN = 1983
    }
}
