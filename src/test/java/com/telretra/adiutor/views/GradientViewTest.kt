/*
 * Checks where GradientView.doTest's logged ray meets the border: border() clears the log, so
 * entry 0 under "vinkel" is this call's, then parses x and y.
 */
package com.telretra.adiutor.views

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GradientViewTest {

    private fun border(angle: Int): Pair<Double, Double> {
        ShadowLog.clear()
        GradientView().doTest(angle)
        val message = ShadowLog.getLogsForTag("vinkel")[0].msg
        val (x, y) = Regex("^$angle +x = (\\S+) +y = (\\S+)$").find(message)!!.destructured
        return Pair(x.toDouble(), y.toDouble())
    }

    private fun assertPoint(x: Double, y: Double, point: Pair<Double, Double>) {
        assertEquals(x, point.first, 0.1)
        assertEquals(y, point.second, 0.1)
    }

    @Test
    fun doTestLogsWhereTheRayMeetsTheBorder() {
        // The points fit a border 540 out on x and 960 on y, e.g. at 100°, y = 960 and x = 960 /
        // tan 100° ≈ -169.3.
        assertPoint(0.0, 960.0, border(90))
        assertPoint(540.0, 540.0, border(45))
        assertPoint(-169.3, 960.0, border(100))
        assertPoint(-540.0, 311.8, border(150))
        assertPoint(-169.3, -960.0, border(260))
        assertPoint(540.0, -540.0, border(-45))
    }
}
