/*
 * Acts as the app's landing screen: one button opens MainActivity to set goals, and another clears
 * the app's notifications and closes this screen. Run onCreate before any click so that manager is
 * set; if it is null, the safe call skips the cancel.
 */
package talrarix.goals

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button

class FullscreenActivity : AppCompatActivity(), View.OnClickListener {
    private var pendingIntent:PendingIntent? = null
    private var manager:NotificationManager? = null
    private var notification:Notification? = null
    var builder: Notification.Builder ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)
        val intent = intent
        builder = Notification.Builder(this)
        // Wraps the intent that started this activity, with request code 1 and immutable flags, as
        // the builder's content intent.
        pendingIntent = PendingIntent.getActivity(this,1, intent, PendingIntent.FLAG_IMMUTABLE)
        manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        builder?.setContentIntent(pendingIntent)

    }
    override fun onClick(v: View?) {
        // A click is matched by comparing the view with each button looked up by id, and any other
        // view does nothing.
        if (v == findViewById<Button>(R.id.set_goals_button)) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        else{
            if(v == findViewById<Button>(R.id.goals_completed_button))
                goalscompleted()
        }
    }
    private fun goalscompleted(){
        // cancelAll removes every notification this app posted, including the ongoing goal
        // notifications that cannot be swiped away.
        manager?.cancelAll()
        finish()
    }
}
