/*
 * Reads an email and password and refuses the pair with a snackbar when either is empty, so
 * FirebaseAuth is called only with both filled in. The success listener records setup as finished
 * in the private preferences before handing back the result. A failure passes the exception's
 * message to the inherited onError, with this class's tag.
 */
package com.telretra.adiutor

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.telretra.adiutor.source.SourceActivity
import com.google.firebase.auth.FirebaseAuth

/**
 * Sign-in screen that MainActivity starts for a result (MainActivity.SIGN_IN). Success sets the
 * finishedSetup flag and RESULT_OK; back leaves it with RESULT_CANCELED.
 */
class SignInActivity : SourceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        findViewById<Button>(R.id.signIn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {

                val email = findViewById<EditText>(R.id.email).text.toString()
                val password = findViewById<EditText>(R.id.password).text.toString()

                // The check comes before any auth call, so an empty field leaves no user signed
                // in; emptyFieldIsRefusedAndBackClosesTheApp checks that currentUser stays null.
                if (email.isEmpty() || password.isEmpty()) {
                    showNegativeSnackbar(R.string.sign_in_empty)
                    return
                }

                FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                        .addOnSuccessListener {
                            // The file name and key must match those MainActivityTest reads. The
                            // launcher test shows that a signed-in user without this flag is still
                            // sent to sign-in.
                            val editor = getSharedPreferences("AdiutorUser", Context.MODE_PRIVATE).edit()
                            editor.putBoolean("finishedSetup", true)
                            editor.apply()

                            // The result is set before finish() so that MainActivity's
                            // onActivityResult sees RESULT_OK and not the default RESULT_CANCELED.
                            setResult(RESULT_OK)
                            finish()
                        }
                        .addOnFailureListener { e -> onError(e.message.toString(), tag, e) }
            }
        })
    }

    companion object {
        /**
         * Passed to onError as the log tag for failed sign-ins.
         */
        val tag = SignInActivity::class.java.simpleName
    }
}
