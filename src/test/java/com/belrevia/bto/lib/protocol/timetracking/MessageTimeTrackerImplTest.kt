/*
 * Checks that MessageTimeTrackerImpl tells its listeners about a registered message id once it has
 * gone unanswered past its timeout. An id that was unregistered is never reported, and the
 * timed-out id is reported only once.
 */
package com.belrevia.bto.lib.protocol.timetracking

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.TimeUnit

class MessageTimeTrackerImplTest {

    @After
    fun resetRx() = RxJavaPlugins.reset()

    @Test
    fun reportsAnUnansweredIdOnceAfterItsTimeout() {
        // the once-a-second check runs on a test scheduler; the timeout itself is measured in real time
        val ticks = TestScheduler()
        // Routes the computation scheduler to the test scheduler, so each periodic check runs only
        // when the test advances time.
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        val timedOut = mutableListOf<Int>()
        // With a timeout of 300, the 400 ms sleep below leaves id 1 overdue at the next check.
        val tracker = MessageTimeTrackerImpl(timeout = 300)
        tracker.addListener(object : MessageTimeTracker.Listener {
            override fun onMessageTimeOuted(messageId: Int) {
                timedOut += messageId
            }
        })

        tracker.registerMessage(1)
        tracker.registerMessage(2)
        tracker.unRegisterMessage(2)
        ticks.advanceTimeBy(1, TimeUnit.SECONDS)
        assertEquals("not before its timeout", emptyList<Int>(), timedOut)

        Thread.sleep(400)
        ticks.advanceTimeBy(1, TimeUnit.SECONDS)
        // A further check must not report id 1 again, so the list holds it exactly once.
        ticks.advanceTimeBy(1, TimeUnit.SECONDS)
        assertEquals(listOf(1), timedOut)
    }
}
