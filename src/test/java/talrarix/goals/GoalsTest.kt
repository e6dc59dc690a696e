/*
 * Robolectric tests drive the launcher screen and the goals screen through real clicks, then check
 * the "Goals" shared preferences and the notifications held by the shadowed notification manager.
 * Helpers start the app from the package manager's launch intent, then start the goals screen from
 * the intent that the launcher's shadow records. Other helpers read the three goal fields and the
 * posted notification texts.
 */
package talrarix.goals

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoalsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Shadowed so the tests can read allNotifications and size(), which count the notifications
     * currently posted.
     */
    private val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    private fun launch(): FullscreenActivity = start(context.packageManager.getLaunchIntentForPackage("talrarix.goals")!!)

    private fun openGoals(): MainActivity {
        val launcher = launch()
        launcher.findViewById<Button>(R.id.set_goals_button).performClick()
        // The click only records the intent on the launcher's shadow, so starting it here is what
        // actually creates MainActivity.
        return start(shadowOf(launcher).nextStartedActivity)
    }

    /**
     * Collecting into a set ignores order, and it would merge equal texts into one element.
     */
    private fun postedTexts() = manager.allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() }.toSet()

    private fun goals(a: Activity) = listOf(R.id.goal1, R.id.goal2, R.id.goal3).map { a.findViewById<EditText>(it) }

    @Test fun launchShowsBothButtons() {
        val a = launch()
        assertEquals("Set goals", a.findViewById<Button>(R.id.set_goals_button).text.toString())
        assertEquals("Goals completed", a.findViewById<Button>(R.id.goals_completed_button).text.toString())
    }

    @Test fun goalsShowPlaceholdersThenSavedValues() {
        assertEquals(listOf("Goal 1", "Goal 2", "Goal 3"), goals(openGoals()).map { it.text.toString() })
        // commit writes synchronously, so the second openGoals reads "a", "b" and "c".
        context.getSharedPreferences("Goals", Context.MODE_PRIVATE).edit().putString("goal1", "a").putString("goal2", "b").putString("goal3", "c").commit()
        assertEquals(listOf("a", "b", "c"), goals(openGoals()).map { it.text.toString() })
    }

    @Test fun saveStoresGoalsAndPostsOngoingNotifications() {
        val a = openGoals()
        val texts = listOf("Run 5 km", "Read 20 pages", "Call mum")
        goals(a).zip(texts).forEach { (e, t) -> e.setText(t) }
        a.findViewById<Button>(R.id.save_goal).performClick()
        val prefs = context.getSharedPreferences("Goals", Context.MODE_PRIVATE)
        assertEquals(texts, listOf("goal1", "goal2", "goal3").map { prefs.getString(it, null) })
        assertEquals(texts.toSet(), postedTexts())
        manager.allNotifications.forEach {
            assertEquals("Goal", it.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            assertTrue(it.flags and Notification.FLAG_ONGOING_EVENT != 0)
            assertEquals(R.mipmap.ic_launcher_round, it.smallIcon.resId)
            assertEquals(MainActivity::class.java.name, shadowOf(it.contentIntent).savedIntent.component!!.className)
        }
        goals(a)[0].setText("Swim")
        a.findViewById<Button>(R.id.save_goal).performClick()
        // After the second save, the expected set is "Swim", "Read 20 pages" and "Call mum". The
        // size staying at 3 shows that re-saving replaces the three notifications instead of
        // adding three more.
        assertEquals(setOf("Swim") + texts.drop(1), postedTexts())
        assertEquals(3, manager.size())
    }

    @Test fun goalsCompletedClearsNotificationsAndCloses() {
        // Saves without editing the fields, only so that notifications exist to be cleared.
        openGoals().findViewById<Button>(R.id.save_goal).performClick()
        val a = launch()
        a.findViewById<Button>(R.id.goals_completed_button).performClick()
        assertEquals(0, manager.size())
        assertTrue(a.isFinishing)
    }

    @Test fun tapOnAnotherViewDoesNothing() {
        val main = openGoals()
        // A goal field is neither button, so onClick must post nothing.
        main.onClick(goals(main)[0])
        assertEquals(0, manager.size())
        val a = launch()
        // The content view matches neither button, so no activity starts and the launcher stays
        // open.
        a.onClick(a.findViewById(android.R.id.content))
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(a.isFinishing)
    }
}
