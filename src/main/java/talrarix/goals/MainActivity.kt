package talrarix.goals

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText

class MainActivity : AppCompatActivity(), View.OnClickListener {
    private var pendingIntent: PendingIntent ?= null
    private var manager: NotificationManager?=null
    private var notification: Notification?=null
    override fun onClick(v: View?) {
        // Only the save button is handled; any other view does nothing.
        if (v == findViewById<Button>(R.id.save_goal)) {
            save_goal()
            }
    }
    private fun goalscompleted() {
        manager?.cancelAll()
        finish()

    }

    fun save_goal() {
        val editText1 = findViewById<EditText>(R.id.goal1)
        val textValue1 = editText1.getText()

        val editText2 = findViewById<EditText>(R.id.goal2)
        val textValue2 = editText2.getText()

        val editText3 = findViewById<EditText>(R.id.goal3)
        val textValue3 = editText3.getText()

        // The file name and the goal1..goal3 keys must match the ones onCreate reads back.
        val ret: SharedPreferences? = getSharedPreferences("Goals",Context.MODE_PRIVATE)
        if(ret!=null) {
            val editor: SharedPreferences.Editor = ret.edit()
            editor.putString("goal1", textValue1.toString())
            editor.putString("goal2", textValue2.toString())
            editor.putString("goal3", textValue3.toString())
            // apply writes to disk in the background. The new values are readable from this
            // preferences object right away.
            editor.apply()
            buildNotification(textValue1.toString(), 1)
            buildNotification(textValue2.toString(), 2)
            buildNotification(textValue3.toString(), 3)
        }
    }

    private fun buildNotification(textValue:String, id:Int)
    {


        // One builder is reused for all three goals, and each call overwrites the text. build()
        // returns the builder's own object, so a copy is posted to keep each goal's text.
        builder?.setSmallIcon(R.mipmap.ic_launcher_round)?.
                setContentTitle("Goal")?.setContentText(textValue)?.
                setOngoing(true)

        manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        builder?.setContentIntent(pendingIntent)
        notification=builder?.build()?.clone()

        // Each goal gets its own fixed id so the three notifications stack instead of replacing one
        // another. A repeated id replaces the earlier one. Because they are ongoing, they cannot
        // be swiped away.
        manager!!.notify(id, notification)
    }

    var builder:Notification.Builder ?= null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val ret: SharedPreferences? = applicationContext.getSharedPreferences("Goals",Context.MODE_PRIVATE)
        if (ret != null) {
            // When nothing has been saved yet, the placeholders "Goal 1" to "Goal 3" are shown.
            findViewById<EditText>(R.id.goal1).setText(ret.getString("goal1", "Goal 1"))
            findViewById<EditText>(R.id.goal2).setText(ret.getString("goal2", "Goal 2"))
            findViewById<EditText>(R.id.goal3).setText(ret.getString("goal3", "Goal 3"))
            val intent = intent
            builder = Notification.Builder(this)
            pendingIntent = PendingIntent.getActivity(this,1, intent, PendingIntent.FLAG_IMMUTABLE)
        }
    }
}
