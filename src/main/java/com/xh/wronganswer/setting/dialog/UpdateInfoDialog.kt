/*
 * Shows a centered, fixed-size dialog with one edit field that the caller sets up through
 * updateType. initView gives the field its title, hint, line mode, input limits and width for the
 * chosen type, prefills content and wires the buttons. Save trims the text, rejects empty input
 * except for the description type, range-checks student counts, and passes the result to
 * onSaveInfo as an UpdateInfo. For the student count type, setLimit adds a watcher that clamps
 * typed values into 1..99. Saving does not dismiss the dialog; the owner closes it through
 * close().
 */
package com.xh.wronganswer.setting.dialog

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView

import com.xh.common.base.BaseDialogFragment
import com.xh.common.util.QuickClickCheckHelper
import com.xh.common.util.ToastUtils
import com.xh.wronganswer.setting.RoomSettingActivity
import com.xh.wronganswer.setting.bean.UpdateInfo
import com.xh.wronganswermodule.R
import com.xh.xhcore.common.util.DensityUtil

/**
 * updateType picks how the field is set up, content prefills it, and currentStuNum is the lowest
 * count allowed when updateType is 2. The defaults give the no-argument constructor the system
 * needs to recreate the dialog.
 */
class UpdateInfoDialog(var updateType: Int = 0, var content: String = "", var currentStuNum: Int = 0) :
    BaseDialogFragment() {
    /**
     * Set by the owner before a save; if it is null, a valid save does nothing visible.
     */
    var onSaveInfo: ((UpdateInfo) -> Unit)? = null
    override fun getRootViewLayout() = R.layout.update_room_info_dailog_layout

    override fun initView() {
        val titleTv = findViewById<TextView>(R.id.updateRoomTitleTv)
        val updateRoomEt = findViewById<EditText>(R.id.updateRoomEt)
        val cancelTv = findViewById<TextView>(R.id.updateRoomCancelTv)
        val saveTv = findViewById<TextView>(R.id.updateRoomSaveTv)

        // 1: room name, 2: student count, 3: room description, 6: type name
        when (updateType) {
            6 -> {
                titleTv.text = getText(R.string.update_type_name)
                updateRoomEt.hint = getText(R.string.room_setting_type_name)
                updateRoomEt.setSingleLine(true)
                // Each branch's LengthFilter array replaces any filters already on the field.
                updateRoomEt.setFilters(arrayOf(InputFilter.LengthFilter(10)))
                updateRoomEt.layoutParams.width = DensityUtil.dp2px(400f)
            }

            // The description is multi-line, up to 50 characters, and the only type that may be
            // saved empty.
            RoomSettingActivity.TYPE_DESC -> {
                titleTv.text = getText(R.string.update_room_desc)
                updateRoomEt.hint = getText(R.string.room_setting_room_desc)
                updateRoomEt.setSingleLine(false)
                updateRoomEt.setFilters(arrayOf(InputFilter.LengthFilter(50)))
                updateRoomEt.layoutParams.width = DensityUtil.dp2px(400f)
            }
            RoomSettingActivity.TYPE_STU_NUM -> {
                titleTv.text = getText(R.string.update_room_num)
                updateRoomEt.hint = getText(R.string.room_setting_stu_num)
                updateRoomEt.setSingleLine(true)
                // Digits-only input with no length filter, so long runs of digits can reach the
                // watcher.
                updateRoomEt.inputType = InputType.TYPE_CLASS_NUMBER
                updateRoomEt.layoutParams.width = DensityUtil.dp2px(94f)
                // The watcher is added before setText(content) below, so the prefilled count is
                // clamped too: for example, 0 becomes 1.
                setLimit()
            }

            RoomSettingActivity.TYPE_NAME -> {
                titleTv.text = getText(R.string.update_room_name)
                updateRoomEt.hint = getText(R.string.room_setting_room_name)
                updateRoomEt.setSingleLine(true)
                updateRoomEt.setFilters(arrayOf(InputFilter.LengthFilter(15)))
                updateRoomEt.layoutParams.width = DensityUtil.dp2px(400f)
            }
        }
        updateRoomEt.setText(content)
        updateRoomEt.setSelection(content.length)
        cancelTv.setOnClickListener { dismissAllowingStateLoss() }
        saveTv.setOnClickListener {
            // A save click that the helper flags as too soon after the last one is dropped.
            if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
                return@setOnClickListener
            }
            val trimStr = updateRoomEt.text.trim().toString()
            // For the description, an empty result passes and an empty string is saved.
            if (TextUtils.isEmpty(trimStr) && updateType != RoomSettingActivity.TYPE_DESC) {
                ToastUtils.showLongSafe("请输入")
                return@setOnClickListener
            }
            if (updateType == RoomSettingActivity.TYPE_STU_NUM) {
                // The watcher already keeps the field within 1..99, so the checks below mostly
                // enforce the current class size: with currentStuNum 30, entering 25 shows a
                // toast, while 40 is saved.
                val stuNum = trimStr.toInt()
                if (stuNum !in 1..99) {
                    ToastUtils.showLongSafe("请输入1~99的人数!")
                    return@setOnClickListener
                }
                if (stuNum < currentStuNum) {
                    ToastUtils.showLongSafe("不可以比当前已有学生人数少")
                    return@setOnClickListener
                }
            }
            // Reached only after every check passes; the trimmed text is what gets saved.
            onSaveInfo?.invoke(UpdateInfo(updateType, trimStr))
        }
    }

    /**
     * Keeps the student count field within 1..99 after each edit by rewriting any out-of-range
     * text.
     */
    private fun setLimit() {
        requireView().findViewById<EditText>(R.id.updateRoomEt)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable) {
                    val trim = requireView().findViewById<EditText>(R.id.updateRoomEt).text
                        .toString()
                    if (!TextUtils.isEmpty(trim)) {
                        // Digits too many for a Long are a count over 99 as well.
                        val num = trim.toLongOrNull() ?: Long.MAX_VALUE
                        // Replacing the text calls afterTextChanged again, so "0" becomes "1" and
                        // "150" becomes "99". The second pass then sees an in-range value and
                        // changes nothing.
                        if (num <= 0) {
                            requireView().findViewById<EditText>(R.id.updateRoomEt).setText("1")
                            ToastUtils.showShort("最少1个学生")
                        }
                        if (num > 99) {
                            requireView().findViewById<EditText>(R.id.updateRoomEt).setText("99")
                            ToastUtils.showShort("最多99个学生")
                        }
                        // Moves the cursor to the end of the text, which may have just been
                        // rewritten.
                        requireView().findViewById<EditText>(R.id.updateRoomEt).setSelection(
                            requireView()
                                .findViewById<EditText>(R.id.updateRoomEt).text.length
                        )
                    }
                }
            })
    }

    /**
     * Dismisses the dialog even if the host's state has already been saved.
     */
    fun close() {
        dismissAllowingStateLoss()
    }

    /**
     * The size is fixed at 480 by 258 dp, and the dialog is centered.
     */
    override fun getDialogHeight() = DensityUtil.dp2px(258f)

    override fun getDialogWidth() = DensityUtil.dp2px(480f)

    override fun getDialogGravity() = Gravity.CENTER

}
