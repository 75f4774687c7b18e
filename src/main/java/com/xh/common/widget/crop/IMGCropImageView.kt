/*
 * Keeps the crop frame as fractions of the shown picture, so one frame maps to view pixels for
 * drawing and touch and to bitmap pixels for the cut. rotateImage turns the shown bitmap and adds
 * up the degrees, so startCrop can turn the decoded photo file the same way before cutting.
 * startCrop takes a snapshot of this state on the calling thread, does the decoding, cutting and
 * saving on a single worker thread, and posts both callbacks back to the main looper.
 */
package com.xh.common.widget.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import com.xh.common.widget.crop.callback.IMGCropCallback
import com.xh.common.widget.crop.callback.IMGSaveCallback
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * An image view that crops the picture it shows. With cropping enabled it draws a frame over the
 * picture: a finger near a corner resizes it, inside it moves it. startCrop cuts the framed part
 * out of the photo file (setPhotoPath; else out of the shown picture), turned as shown, on a
 * worker thread, saves it as a JPEG to the file Uri and reports on the main thread.
 */
open class IMGCropImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Rotation steps offered to callers; the only one is a quarter turn counter-clockwise, -90.
     */
    enum class RotateDegrees(val degrees: Int) {
        ROTATE_M90D(-90)
    }

    /** Shut down when the view leaves its window. */
    private var mExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    private val mainHandler = Handler(Looper.getMainLooper())
    private var mPhotoPath: String? = null
    /**
     * The total turn applied to the shown picture since the last setPhotoPath, kept within (-360,
     * 360): four -90 turns give -360 % 360 = 0.
     */
    private var mDegrees = 0
    private var mCropEnabled = false

    /** The frame, as fractions of the shown picture's width and height. */
    private val mFrame = RectF(0f, 0f, 1f, 1f)
    /**
     * The handle a drag holds: 0 to 3 are the corners in the order left-top, right-top,
     * left-bottom, right-bottom; MOVE is the whole frame; NONE means no drag.
     */
    private var mDragCorner = NONE
    private var mLastX = 0f
    private var mLastY = 0f
    private val density = resources.displayMetrics.density
    /**
     * Black at alpha 153 of 255, about 60 percent, darkening the picture outside the frame.
     */
    private val maskPaint = Paint().apply { color = Color.argb(153, 0, 0, 0) }
    private val framePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }

    /** The EXIF rotation of the photo at [path] in degrees (0, 90, 180 or 270); 0 when unreadable. */
    fun readPictureDegree(path: String?): Int {
        val orientation = try {
            // A null path returns 0 from inside the try, before any ExifInterface is made. A
            // missing or unreadable file throws IOException and also gives 0.
            ExifInterface(path ?: return 0).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            return 0
        }
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            // Mirrored and transposed orientations fall through to else and give 0.
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    /** The photo file the shown picture was made from, upright; cropping starts again on it. */
    fun setPhotoPath(path: String?) {
        mPhotoPath = path
        // With degrees back at 0, startCrop uses the decoded file unturned until rotateImage is
        // called again.
        mDegrees = 0
        mFrame.set(0f, 0f, 1f, 1f)
        invalidate()
    }

    /** Shows or hides the frame; it is shown around the whole picture. */
    fun setCropEnabled(enabled: Boolean) {
        mCropEnabled = enabled
        mFrame.set(0f, 0f, 1f, 1f)
        invalidate()
    }

    /** Turns the shown picture; the frame goes back around the whole picture. */
    fun rotateImage(degrees: RotateDegrees) {
        // Only a BitmapDrawable can be turned; any other drawable makes this a no-op.
        val shown = (drawable as? BitmapDrawable)?.bitmap ?: return
        // Example: from 0, one ROTATE_M90D gives -90. rotate receives only this step, because the
        // shown bitmap already carries the earlier turns.
        mDegrees = (mDegrees + degrees.degrees) % 360
        setImageBitmap(rotate(shown, degrees.degrees))
        // The frame resets because its fractions would otherwise point at a different area of the
        // turned picture.
        mFrame.set(0f, 0f, 1f, 1f)
        invalidate()
    }

    fun startCrop(uri: Uri?, cropCallback: IMGCropCallback, saveCallback: IMGSaveCallback) {
        // The drawable, path, degrees and a copy of the frame are read before the task is queued,
        // so touches or rotations made meanwhile do not change this crop.
        val shown = (drawable as? BitmapDrawable)?.bitmap
        val path = mPhotoPath
        val degrees = mDegrees
        val frame = RectF(mFrame)
        mExecutor.execute {
            // The file is decoded at full size and turned by the summed degrees. When there is no
            // path or decoding fails, the shown bitmap is cut instead.
            val source = path?.let { BitmapFactory.decodeFile(it) }?.let { rotate(it, degrees) } ?: shown
            val cropped = source?.let { cut(it, frame) }
            val target = uri?.path
            val saved = cropped != null && target != null && save(cropped, target)
            mainHandler.post {
                // A failed cut reports only through cropCallback.onError; saveCallback is not
                // called at all.
                if (cropped == null) {
                    cropCallback.onError()
                    return@post
                }
                cropCallback.onSuccess(cropped)
                // The cropped bitmap is delivered even when saving failed. uri!! holds because
                // saved needs a non-null target, which needs a non-null uri.
                if (saved) saveCallback.onSuccess(uri!!) else saveCallback.onError()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // shutdown lets queued crops finish, and their callbacks are still posted to the main
        // handler after the view has left the window.
        mExecutor.shutdown()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!mCropEnabled) return
        // Nothing is drawn over the picture until a drawable is set.
        val picture = pictureRect() ?: return
        val f = frameRect(picture)
        // Four bands surround the frame: full-width bands above and below, then left and right
        // bands only between them, so no area is darkened twice.
        canvas.drawRect(picture.left, picture.top, picture.right, f.top, maskPaint)
        canvas.drawRect(picture.left, f.bottom, picture.right, picture.bottom, maskPaint)
        canvas.drawRect(picture.left, f.top, f.left, f.bottom, maskPaint)
        canvas.drawRect(f.right, f.top, picture.right, f.bottom, maskPaint)
        canvas.drawRect(f, framePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without cropping, touches get the normal ImageView handling.
        if (!mCropEnabled) return super.onTouchEvent(event)
        val picture = pictureRect() ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val f = frameRect(picture)
                // 24 dp in pixels, for example 72 px at density 3.
                val reach = TOUCH_REACH * density
                val corners = listOf(f.left to f.top, f.right to f.top, f.left to f.bottom, f.right to f.bottom)
                // The first corner within reach on both axes wins. When no corner is near,
                // indexOfFirst gives -1, which equals NONE.
                mDragCorner = corners.indexOfFirst { (x, y) -> Math.abs(event.x - x) < reach && Math.abs(event.y - y) < reach }
                // A touch inside the frame but away from the corners moves it; a touch outside the
                // frame is refused.
                if (mDragCorner == NONE && f.contains(event.x, event.y)) mDragCorner = MOVE
                mLastX = event.x
                mLastY = event.y
                // Returning false on DOWN means this view gets no further events from that
                // gesture.
                return mDragCorner != NONE
            }
            MotionEvent.ACTION_MOVE -> {
                // Finger movement becomes a fraction of the picture size, so 50 px on a 500 px
                // wide picture is 0.1.
                val dx = (event.x - mLastX) / picture.width()
                val dy = (event.y - mLastY) / picture.height()
                mLastX = event.x
                mLastY = event.y
                drag(dx, dy)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mDragCorner = NONE
        }
        return true
    }

    private fun drag(dx: Float, dy: Float) {
        val f = mFrame
        when (mDragCorner) {
            // The shift is clamped so the frame stays within 0 to 1 at the same size: with left at
            // 0.05, a dx of -0.1 shifts it by only -0.05.
            MOVE -> f.offset(dx.coerceIn(-f.left, 1 - f.right), dy.coerceIn(-f.top, 1 - f.bottom))
            else -> {
                // Each corner moves its two edges. Every edge is clamped to the picture and kept
                // at least MIN_SIZE, a tenth of the picture, away from the opposite edge.
                if (mDragCorner == 0 || mDragCorner == 2) f.left = (f.left + dx).coerceIn(0f, f.right - MIN_SIZE)
                if (mDragCorner == 1 || mDragCorner == 3) f.right = (f.right + dx).coerceIn(f.left + MIN_SIZE, 1f)
                if (mDragCorner == 0 || mDragCorner == 1) f.top = (f.top + dy).coerceIn(0f, f.bottom - MIN_SIZE)
                if (mDragCorner == 2 || mDragCorner == 3) f.bottom = (f.bottom + dy).coerceIn(f.top + MIN_SIZE, 1f)
            }
        }
    }

    /** Where the picture is drawn in the view. */
    private fun pictureRect(): RectF? {
        val d = drawable ?: return null
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        // imageMatrix maps drawable coordinates to content coordinates according to the scale
        // type. Padding is added afterwards because the matrix does not include it.
        imageMatrix.mapRect(rect)
        rect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        return rect
    }

    private fun frameRect(picture: RectF) = RectF(
        picture.left + mFrame.left * picture.width(), picture.top + mFrame.top * picture.height(),
        picture.left + mFrame.right * picture.width(), picture.top + mFrame.bottom * picture.height()
    )

    private fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        // A zero turn returns the same bitmap without copying it.
        if (degrees == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        // A 90-degree turn yields a new bitmap with width and height swapped, and filtering
        // smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun cut(bitmap: Bitmap, frame: RectF): Bitmap? {
        // Example: for a 1000x800 bitmap and a frame of 0.25 to 0.75 across and 0.1 to 0.6 down,
        // this gives left 250, top 80, width 500 and height 400.
        val left = (frame.left * bitmap.width).toInt()
        val top = (frame.top * bitmap.height).toInt()
        // toInt rounds down, and coerceAtMost keeps the area inside the bitmap.
        val width = ((frame.right * bitmap.width).toInt() - left).coerceAtMost(bitmap.width - left)
        val height = ((frame.bottom * bitmap.height).toInt() - top).coerceAtMost(bitmap.height - top)
        // An empty area gives null, which startCrop reports through cropCallback.onError.
        if (width <= 0 || height <= 0) return null
        return Bitmap.createBitmap(bitmap, left, top, width, height)
    }

    private fun save(bitmap: Bitmap, path: String): Boolean = try {
        // The result of compress is returned, so an encoder failure also counts as not saved. The
        // quality is 90 of 100.
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
    } catch (e: IOException) {
        false
    }

    private companion object {
        const val NONE = -1
        const val MOVE = 4
        /**
         * In dp; converted with density when used.
         */
        const val TOUCH_REACH = 24
        /**
         * As a fraction of the picture's width or height.
         */
        const val MIN_SIZE = 0.1f
        const val JPEG_QUALITY = 90
    }
}
