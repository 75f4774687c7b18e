// Stand-in for the maker's CWP player library (com.xh.player): the view that renders and sounds a
// course. This one draws nothing: it prepares the course a folder holds (see CwpCourse.kt) and
// plays through its duration on the main thread, reporting the position every second.
package com.xh.player.presenter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import com.xh.player.base.IPlayerPrepareListener
import com.xh.player.base.IPlayerProgressChangeListener
import com.xh.player.util.courseJson

interface IPlayerController {
    /** The course's length in milliseconds, once prepared. */
    val duration: Int

    fun initCourse(path: String)

    fun setVideoUrlPathMap(map: Map<String, String>?)

    fun setPlayerPrepareCallBack(listener: IPlayerPrepareListener)

    fun setPlayerProgressChangeCallBack(listener: IPlayerProgressChangeListener)

    fun setPptAllWaysFullScreen(fullScreen: Boolean)

    fun setSpeed(speed: Float)

    fun setVolume(volume: Float)

    fun getCourseWidthHeight(): IntArray

    fun startPlayer(position: Int)

    fun resumePlayer()

    fun pausePlayer()

    fun pausePlayer(position: Int)
}

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val playerController: IPlayerController = Controller()

    private class Controller : IPlayerController {
        private val handler = Handler(Looper.getMainLooper())
        private var prepare: IPlayerPrepareListener? = null
        private var progress: IPlayerProgressChangeListener? = null
        private var size = intArrayOf(1280, 720)
        private var position = 0
        private var speed = 1f
        override var duration = 0

        private val tick = object : Runnable {
            override fun run() {
                position = (position + 1000).coerceAtMost(duration)
                progress?.onProgressChange(position)
                if (position >= duration) progress?.onPlayComplete() else handler.postDelayed(this, (1000 / speed).toLong())
            }
        }

        override fun initCourse(path: String) {
            prepare?.onPrepareStart()
            val course = courseJson(path)
            duration = course.get("duration")?.asInt ?: 0
            size = intArrayOf(course.get("width")?.asInt ?: 1280, course.get("height")?.asInt ?: 720)
            position = 0
            handler.post { prepare?.onPrepareComplete() }
        }

        override fun setVideoUrlPathMap(map: Map<String, String>?) {}

        override fun setPlayerPrepareCallBack(listener: IPlayerPrepareListener) {
            prepare = listener
        }

        override fun setPlayerProgressChangeCallBack(listener: IPlayerProgressChangeListener) {
            progress = listener
        }

        override fun setPptAllWaysFullScreen(fullScreen: Boolean) {}

        override fun setSpeed(speed: Float) {
            this.speed = speed
        }

        override fun setVolume(volume: Float) {}

        override fun getCourseWidthHeight() = size

        override fun startPlayer(position: Int) {
            this.position = position
            resumePlayer()
        }

        override fun resumePlayer() {
            handler.removeCallbacks(tick)
            handler.postDelayed(tick, (1000 / speed).toLong())
        }

        override fun pausePlayer() {
            handler.removeCallbacks(tick)
        }

        override fun pausePlayer(position: Int) {
            this.position = position
            pausePlayer()
        }
    }
}
