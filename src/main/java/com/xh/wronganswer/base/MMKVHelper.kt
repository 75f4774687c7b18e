/*
 * Stores micro-course view-time records in the MMKV instance named by CommonConstant.MMKV_KEY_ID.
 * Each record is kept as a JSON string keyed by its course id, and a string set under
 * MMKV_CWP_COURSE_ID indexes those ids. Saving adds the id to the index and then writes the JSON;
 * deleting removes both. Listing walks the index and parses each stored JSON, so the index and the
 * JSON keys must stay in step.
 */
package com.xh.wronganswer.base

import com.tencent.mmkv.MMKV
import com.xh.common.util.GsonUtil
import com.xh.wronganswer.errordetail.bean.MicroCourseViewTime

object MMKVHelper {
    /**
     * 保存微课观看时长到本地
     * @param microCourseViewTim MicroCourseViewTime
     */
    fun saveMicroCourseViewTime(microCourseViewTim: MicroCourseViewTime) {
        val mmkv = MMKV.mmkvWithID(CommonConstant.MMKV_KEY_ID)
        val idSet = mmkv.getStringSet(CommonConstant.MMKV_CWP_COURSE_ID, null)
        if (null != idSet) {
            idSet.add(microCourseViewTim.microCourseId.toString())
            mmkv.putStringSet(CommonConstant.MMKV_CWP_COURSE_ID, idSet)
        } else {
            // With no index yet, it starts as a one-element set.
            mmkv.putStringSet(CommonConstant.MMKV_CWP_COURSE_ID, setOf(microCourseViewTim.microCourseId.toString()))
        }
        // Saving the same course id again overwrites its JSON, and the set keeps a single entry
        // for it.
        mmkv.putString(microCourseViewTim.microCourseId.toString(), GsonUtil.toJsonStr(microCourseViewTim))

    }

    /**
     * 删除本地保存的微课观看时长
     * @param microCourseId Long
     */
    fun deleteMicroCourseViewTime(microCourseId: Long) {
        val mmkv = MMKV.mmkvWithID(CommonConstant.MMKV_KEY_ID)
        val idSet = mmkv.getStringSet(CommonConstant.MMKV_CWP_COURSE_ID, null)
        if (null != idSet) {
            idSet.remove(microCourseId.toString())
            mmkv.putStringSet(CommonConstant.MMKV_CWP_COURSE_ID, idSet)
        }
        // The JSON entry is removed even when no index exists.
        mmkv.remove(microCourseId.toString())
    }

    /**
     * 获取本地保存的所有微课观看时长
     * @return MutableList<MicroCourseViewTime>
     */
    fun getAllMicroCourseViewTimeList(): MutableList<MicroCourseViewTime> {
        val microCourseViewTimeList = mutableListOf<MicroCourseViewTime>()
        val mmkv = MMKV.mmkvWithID(CommonConstant.MMKV_KEY_ID)
        val idSet = mmkv.getStringSet(CommonConstant.MMKV_CWP_COURSE_ID, null)
        if (null == idSet) {
            return microCourseViewTimeList
        }
        for (id in idSet) {
            if (!id.isNullOrEmpty()) {
                // A missing value comes back as "", which the next check skips.
                val idJson = mmkv.getString(id, "")
                if (!idJson.isNullOrEmpty()) {
                    // The list order follows the set's iteration order, not the save order.
                    microCourseViewTimeList.add(GsonUtil.fromJson(MicroCourseViewTime::class.java, idJson))
                }
            }
        }
        return microCourseViewTimeList
    }
}
