/*
 * Tests the teacher's upload path: picking device pictures in SelectUploadActivity, editing them
 * in ImageCropActivity, and sending them to the server as questions. MediaStoreHost is installed
 * before each test so pictures can be put in the media store. openPicker creates a room with a
 * task of a given question count, opens the room as teacher 1001, waits until the picker's grid
 * has data, and keeps roomId and taskId for the test. The tap helpers advance the clock 600 ms
 * before each click to clear the quick-click guard, and the grid and the selection are read
 * straight from the picker's adapter.
 */
package com.xh.wronganswer.errordetail

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.xh.wronganswer.errordetail.adapter.SelectUploadAdapter
import com.xh.wronganswer.errordetail.ui.ImageCropActivity
import com.xh.wronganswer.errordetail.ui.SelectUploadActivity
import com.xh.wronganswer.errordetail.weiget.ImageCropView
import com.xh.wronganswer.home.RoomActivity
import com.xh.wronganswer.home.RoomFixtures
import com.xh.wronganswerapp.AppRunner
import com.xh.wronganswerapp.Fixtures
import com.xh.wronganswermodule.R
import com.zhitongyunle.xh_handwriting.HandWritingViewHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Files
import server.topics
import java.awt.image.BufferedImage
import java.net.URL
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    /**
     * Set by openPicker; the failed-upload test uses both to add another topic to the same task.
     */
    private var roomId = 0L
    private var taskId = 0

    @Before
    fun setUp() {
        AppRunner.startServer()
        MediaStoreHost.install()
    }

    @After
    fun tearDown() {
        AppRunner.stop()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The teacher's room with a task of [questionNum], opened at the picker from the room's upload entry. */
    private fun openPicker(questionNum: Int): SelectUploadActivity {
        roomId = RoomFixtures.room()
        taskId = RoomFixtures.task(roomId, questionNum)
        RoomFixtures.open(1001)
        Fixtures.click("传题")
        // Waiting until the picker is on top and its adapter has data lets callers read and tap
        // tiles at once.
        AppRunner.waitFor { (AppRunner.top() as? SelectUploadActivity)?.let { grid(it).isNotEmpty() } == true }
        return AppRunner.top() as SelectUploadActivity
    }

    private fun adapter(picker: SelectUploadActivity) = picker.findViewById<RecyclerView>(R.id.recycler_view).adapter as SelectUploadAdapter

    private fun grid(picker: SelectUploadActivity): List<String> = adapter(picker).data

    private fun selected(picker: SelectUploadActivity): List<String> = adapter(picker).mSelectedImageList

    /** Taps the tile at [position]: its selection mark, or the camera tile (0). */
    private fun tap(picker: SelectUploadActivity, position: Int) {
        AppRunner.drive(600) // past the quick-click guard
        // Position 0 is the camera tile and takes the click on the whole tile. Other tiles take it
        // on their fl_select_click_area, which toggles selection.
        val tile = picker.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(position)!!.itemView
        (if (position == 0) tile else tile.findViewById<View>(R.id.fl_select_click_area)).performClick()
        AppRunner.drive()
    }

    private fun click(text: String) {
        AppRunner.drive(600)
        Fixtures.click(text)
    }

    /** Taps the view [id] of the top screen (an icon with no text). */
    private fun press(id: Int) {
        AppRunner.drive(600)
        AppRunner.top()!!.findViewById<View>(id).performClick()
        AppRunner.drive()
    }

    /** The crop screen's pages in order (null: not laid out). */
    private fun pagesNow(): List<ImageCropView?> {
        // The ViewPager2's first child is its inner RecyclerView. Pages not yet bound show as
        // null, and with no crop screen on top the list is empty.
        val list = (AppRunner.top() as? ImageCropActivity)?.findViewById<ViewPager2>(R.id.view_pager2)?.getChildAt(0) as? RecyclerView
        return (0 until (list?.adapter?.itemCount ?: 0)).map { list!!.findViewHolderForAdapterPosition(it)?.itemView as? ImageCropView }
    }

    /** The crop screen's pages once each shows its picture. */
    private fun pages(count: Int): List<ImageCropView> {
        // Waits until there are exactly count pages and every one has a drawable, so callers can
        // read paths, drawables and matrices.
        AppRunner.waitFor { pagesNow().let { pages -> pages.size == count && pages.all { it?.drawable != null } } }
        return pagesNow().map { it!! }
    }

    /**
     * inJustDecodeBounds fills only outWidth and outHeight and decodes no pixels.
     */
    private fun bounds(path: String?) = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(path, it) }

    @Test
    fun teacherPicksPicturesByFolderNewestFirstUpToTheRemainingCount() {
        // The values 100, 200 and 300 set the order. The grid lists c, b, a, highest first, after
        // the empty string that stands for the camera tile.
        val old = MediaStoreHost.picture("DCIM/Camera", "a.png", 100)
        val shot = MediaStoreHost.picture("Pictures/Screenshots", "b.png", 200)
        val new = MediaStoreHost.picture("DCIM/Camera", "c.png", 300)
        MediaStoreHost.picture("Download", "tiny.png", 400, 4, 4) // under 5 KB: not offered
        val picker = openPicker(questionNum = 2)
        assertEquals(listOf("", new, shot, old), grid(picker))
        click("下一步")
        assertEquals("请至少选择一条传题素材", toast())

        // The folder picker: every picture first, then the folders by count.
        click("选择传题")
        // Folders follow 全部图片 with their picture counts: 3 in all, 2 in Camera, 1 in Screenshots.
        assertTrue(AppRunner.screen().toString(), AppRunner.screen().containsAll(listOf("全部图片", "3", "Camera", "2", "Screenshots", "1")))
        Fixtures.click("Screenshots")
        assertEquals(listOf("", shot), grid(picker))
        click("选择传题")
        Fixtures.click("全部图片")

        // Two may be chosen: the third is refused.
        (1..3).forEach { tap(picker, it) }
        assertEquals("最多可选2张图片", toast())
        assertEquals(listOf(new, shot), selected(picker))
    }

    @Test
    fun thePhotoTakenJoinsTheSelectionWhereTheDeviceAllowsIt() {
        var photos = 0
        // Answers the capture intent by writing a 60×80 JPEG to the output Uri the app passed, and
        // counts each capture.
        AppRunner.systemAnswer = { intent ->
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.action)
            val out = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            RuntimeEnvironment.getApplication().contentResolver.openOutputStream(out)!!.use {
                ImageIO.write(BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", it)
            }
            photos++
            Intent()
        }
        val picker = openPicker(questionNum = 1)
        // While this device model is registered as special, the camera tile refuses with a toast.
        // The finally removes the model again, so later taps and tests see an ordinary device.
        HandWritingViewHelper.addSpecialDevice(Build.MODEL)
        try {
            tap(picker, 0)
            assertEquals("暂不支持拍照", toast())
        } finally {
            HandWritingViewHelper.removeSpecialDevice(Build.MODEL)
        }
        tap(picker, 0)
        assertEquals(1, photos)
        // At the limit the camera is not opened.
        tap(picker, 0)
        assertEquals("最多可选1张图片", toast())
        assertEquals(1, photos)

        click("下一步")
        val photo = selected(picker).single()
        // The photo's path lies under a camera directory, and the crop screen's single page shows
        // that same path.
        assertTrue(photo, photo.contains("/camera/"))
        assertEquals(photo, pages(1).single().mImagePath)
    }

    @Test
    fun teacherCropsRotatesAndDeletesPagesAndThePickerKeepsInStep() {
        val first = MediaStoreHost.picture("DCIM/Camera", "a.png", 200, 60, 80)
        MediaStoreHost.picture("DCIM/Camera", "b.png", 100, 60, 80)
        val picker = openPicker(questionNum = 3)
        tap(picker, 1)
        tap(picker, 2)
        click("下一步")
        val view = pages(2)[0]

        // Crop the first page: its bottom right corner dragged to the middle.
        click("编辑")
        // The picture's on-screen rectangle: its intrinsic size mapped through the image matrix,
        // then shifted by the view's padding.
        val picture = RectF(0f, 0f, view.drawable.intrinsicWidth.toFloat(), view.drawable.intrinsicHeight.toFloat())
            .also { view.imageMatrix.mapRect(it); it.offset(view.paddingLeft.toFloat(), view.paddingTop.toFloat()) }
        // Down at the rectangle's bottom-right corner (fraction 1), then move and up at its middle
        // (0.5). All events share time 0.
        listOf(MotionEvent.ACTION_DOWN to 1f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 0.5f).forEach { (action, at) ->
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, picture.left + picture.width() * at, picture.top + picture.height() * at, 0))
        }
        click("确定")
        // The crop is finished when 完成 shows again and page 0's path points under a crop
        // directory.
        AppRunner.waitFor { "完成" in AppRunner.screen() && pagesNow()[0]?.mImagePath.orEmpty().contains("/crop/") }

        // Rotate the second page.
        AppRunner.top()!!.findViewById<ViewPager2>(R.id.view_pager2).currentItem = 1
        click("编辑")
        press(R.id.image_delete_or_rotate_image_iv)
        click("确定")
        AppRunner.waitFor { "完成" in AppRunner.screen() && pagesNow().all { it?.mImagePath.orEmpty().contains("/crop/") } }
        // Both pictures are 60×80. The first, cropped to half each way, becomes 30×40; the second,
        // rotated, swaps its sides to 80×60. Each size is read from the file at its new path.
        assertEquals(listOf(listOf(30, 40), listOf(80, 60)), pagesNow().map { bounds(it!!.mImagePath).let { b -> listOf(b.outWidth, b.outHeight) } })

        // Delete it: back at the picker only the first stays chosen.
        press(R.id.image_delete_or_rotate_image_iv)
        pages(1)
        press(R.id.image_back_iv)
        AppRunner.waitFor { AppRunner.top() === picker }
        // The picker's selection follows deletions on the crop screen: b is gone and only first
        // remains.
        assertEquals(listOf(first), selected(picker))

        // Deleting the last page returns to the picker with nothing chosen.
        click("下一步")
        pages(1)
        press(R.id.image_delete_or_rotate_image_iv)
        // Deleting the only page closes the crop screen by itself.
        AppRunner.waitFor { AppRunner.top() === picker }
        assertEquals(emptyList<String>(), selected(picker))
    }

    @Test
    fun doneUploadsThePicturesAndTheRoomShowsThemUnclassified() {
        MediaStoreHost.picture("DCIM/Camera", "a.png", 100)
        MediaStoreHost.picture("DCIM/Camera", "b.png", 200)
        val picker = openPicker(questionNum = 3)
        tap(picker, 1)
        tap(picker, 2)
        click("下一步")
        pages(2)
        click("完成")
        AppRunner.waitFor { AppRunner.top() is RoomActivity && "未分类2题" in AppRunner.screen() }
        assertEquals("传题成功!", toast())
        val topics = AppRunner.server.store.topics().topics.values
        // Each uploaded question is stored with sourceType 2.
        assertEquals(listOf(2, 2), topics.map { it.sourceType })
        // Each picture is the compressed one the file store serves back.
        topics.forEach { assertTrue(BitmapFactory.decodeStream(URL(it.topicUrl).openStream()).width > 0) }
    }

    @Test
    fun aFailedUploadLeavesDoneForARetryThatResumesWhereItStopped() {
        MediaStoreHost.picture("DCIM/Camera", "a.png", 100)
        MediaStoreHost.picture("DCIM/Camera", "b.png", 200)
        val picker = openPicker(questionNum = 2)
        tap(picker, 1)
        tap(picker, 2)
        click("下一步")
        pages(2)
        // Meanwhile the quota is used up elsewhere: the questions are refused after the files went up.
        val other = RoomFixtures.topic(roomId, taskId, 1001, sourceType = 2)
        click("完成")
        AppRunner.waitFor { toast() == "您的传题数量已达上限！" }
        val files = AppRunner.server.store.part { Files() }.files
        // Both files were stored before the questions were refused.
        assertEquals(2, files.size)
        assertTrue(AppRunner.top()!!.findViewById<View>(R.id.image_crop_done_tv).isClickable)
        // A retry refused again closes its progress too.
        ShadowToast.reset()
        click("完成")
        AppRunner.waitFor { toast() == "您的传题数量已达上限！" }
        AppRunner.drive()
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })

        // Removing the extra topic frees the quota. The retry then succeeds and files stays at 2,
        // so pictures already uploaded are not sent again.
        AppRunner.server.store.topics().topics.remove(other.id)
        click("完成")
        AppRunner.waitFor { AppRunner.top() is RoomActivity && "未分类2题" in AppRunner.screen() }
        assertEquals(2, files.size)
    }
}
