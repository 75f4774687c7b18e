/*
 * Reacts to a choice in the subject picker the same way. It stores the index, shows the first word
 * of the name, starts the refresh spinner, sets the activity's type from the item id and reloads
 * the topic list.
 */
package com.xh.wronganswer.home

import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xh.wronganswer.home.model.SelectItem

/**
 * @param activity 外部类引用
 */
internal class SubjectSelectedHandler(private val activity: RoomActivity) :
    (SelectItem, Int) -> Unit {
    override fun invoke(item: SelectItem, index: Int) {
        activity.setSubjectSelectedIndex(index)
        activity.findViewById<TextView>(com.xh.wronganswermodule.R.id.tvSubject).text = item.name.split(" ")[0]
        activity.findViewById<SwipeRefreshLayout>(com.xh.wronganswermodule.R.id.refreshView).isRefreshing = true
        // The id must be numeric text; toInt throws NumberFormatException otherwise.
        activity.type = item.id.toInt()
        activity.getTopicList()
    }
}
