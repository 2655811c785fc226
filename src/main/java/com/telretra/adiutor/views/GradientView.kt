package com.telretra.adiutor.views

import android.util.Log
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.tan

/**
 * A plain class, not an Android View; it only computes and logs border points.
 */
class GradientView {

    /**
     * Angles on the view:
     * the angle at the right side of the screen    is 0,
     * the angle at the top of the screen           is 90,
     * the angle at the left side of the screen     is 180,
     * the angle at the bottom of the screen        is 270.
     *
     *
     * Example given a rectangular view that is twice as wide as it is high,
     * the angle at the top-right of the view is Atan(0.5/1), which equals 26.5,
     * the angle at the top-left of the view is 180 - 26.5
     * the angle at the bottom-left of the view is 180 + 26.5
     * and the angle at the bottom-right of the view is 360 - 26.5.
     */

    fun doTest(myThetaAngle: Int) {
        // Fixed 1080 x 1920 size, so radiusX = 540 and radiusY = 960. For 45 the ray meets the
        // right edge at about (540, 540).
        val (x, y) = findCoordinates(myThetaAngle.toDouble(), 1080.0, 1920.0)

        Log.i("vinkel", "$myThetaAngle          x = $x         y = $y")
        Log.e("vinkel", "$myThetaAngle          x = $x         y = $y")
        Log.w("vinkel", "$myThetaAngle          x = $x         y = $y")
    }



    /**
     * Returns where a ray from the centre at the angle, in degrees counter-clockwise from the
     * right, meets the border. The point is measured from the centre, with y upwards.
     */
    private fun findCoordinates(angle: Double, width: Double, height: Double): Coordinates {
        val radiansToDegrees = 180 / PI

        val coordinatedX: Double
        val coordinatedY: Double

        // Angle normalized into [0, 360)
        val normalizedAngle: Double =
            if (angle >= 0) angle % 360
            else ((angle % 360) + 360) % 360

        // Half of the view size, measured from its centre
        val radiusX = width / 2.0
        val radiusY = height / 2.0

        // With 540 and 960 the corners lie at about 60.6, 119.4, 240.6 and 299.4 degrees.
        val angleTopRight = atan(radiusY / radiusX) * radiansToDegrees
        val angleTopLeft = atan(radiusY / -radiusX) * radiansToDegrees + 180
        val angleBottomLeft = atan(-radiusY / -radiusX) * radiansToDegrees + 180
        val angleBottomRight = atan(-radiusY / radiusX) * radiansToDegrees + 360

        val degreesToRadians = PI / 180

        val angleRadians = normalizedAngle * degreesToRadians

        // Axis angles are taken first because tan is zero or unbounded there. Only exact values
        // match these branches.
        return when (normalizedAngle) {
            0.0 -> {
                coordinatedX = radiusX
                coordinatedY = 0.0
                Coordinates(x = coordinatedX, y = coordinatedY)
            }
            90.0 -> {
                coordinatedX = 0.0
                coordinatedY = radiusY
                Coordinates(x = coordinatedX, y = coordinatedY)
            }
            180.0 -> {
                coordinatedX = -radiusX
                coordinatedY = 0.0
                Coordinates(x = coordinatedX, y = coordinatedY)
            }
            270.0 -> {
                coordinatedX = 0.0
                coordinatedY = -radiusY
                Coordinates(x = coordinatedX, y = coordinatedY)
            }
            else -> {
                // Corners match only by exact equality; angles close to a corner fall into the
                // ranges below and land near the same point.
                when (normalizedAngle) {
                    angleTopRight -> {
                        coordinatedX = radiusX
                        coordinatedY = radiusY
                    }
                    angleTopLeft -> {
                        coordinatedX = -radiusX
                        coordinatedY = radiusY
                    }
                    angleBottomLeft -> {
                        coordinatedX = -radiusX
                        coordinatedY = -radiusY
                    }
                    angleBottomRight -> {
                        coordinatedX = radiusX
                        coordinatedY = -radiusY
                    }
                    in 0.0..angleTopRight,
                    in angleBottomRight..360.0 -> {
                        // Right edge. Past angleBottomRight tan is negative, so y comes out below
                        // the centre.
                        coordinatedX = radiusX
                        coordinatedY = tan(angleRadians) * radiusX
                    }
                    in angleTopLeft..angleBottomLeft -> {
                        coordinatedX = -radiusX
                        // Multiplying by -radiusX flips the sign, e.g. 150 gives y = tan(150) *
                        // -540 ≈ 311.8.
                        coordinatedY = tan(angleRadians) * -radiusX
                    }

                    in angleTopRight..angleTopLeft -> {
                        // Top edge, e.g. 100 gives x = 960 / tan(100) ≈ -169.3.
                        coordinatedX = radiusY / tan(angleRadians)
                        coordinatedY = radiusY
                    }
                    in angleBottomLeft..angleBottomRight -> {
                        // Bottom edge, e.g. 260 gives x = -960 / tan(260) ≈ -169.3.
                        coordinatedX = -radiusY / tan(angleRadians)
                        coordinatedY = -radiusY
                    }

                    else -> {
                        // Reached only by a NaN or infinite angle, which matches no range; the
                        // result is the centre.
                        coordinatedX = 0.0
                        coordinatedY = 0.0
                    }
                }
                Coordinates(x = coordinatedX, y = coordinatedY)
            }
        }

    }


    data class Coordinates(val x: Double = 0.0, val y: Double = 0.0)

}
