// Stand-in for SingleDateAndTimePicker (com.github.florent37), a wheel date-time picker that no
// registry serves: the chosen date and time as text, with buttons a day or an hour earlier or later;
// the members the app calls.
package com.github.florent37.singledateandtimepicker

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SingleDateAndTimePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface OnDateChangedListener {
        fun onDateChanged(displayed: String, date: Date)
    }

    private val calendar = Calendar.getInstance()
    private var minDate: Date? = null
    private var isAmPm = false
    private var dayFormatter = SimpleDateFormat("M月d日E")
    private val listeners = mutableListOf<OnDateChangedListener>()
    private val label = TextView(context).apply { textSize = 20f; setPadding(16, 16, 16, 16) }

    init {
        gravity = Gravity.CENTER
        addView(label)
        listOf("前一天" to (Calendar.DAY_OF_YEAR to -1), "后一天" to (Calendar.DAY_OF_YEAR to 1),
            "早1小时" to (Calendar.HOUR_OF_DAY to -1), "晚1小时" to (Calendar.HOUR_OF_DAY to 1)).forEach { (text, step) ->
            addView(TextView(context).apply {
                this.text = text
                setPadding(16, 16, 16, 16)
                setOnClickListener { move(step.first, step.second) }
            })
        }
        show()
    }

    fun getDate(): Date = calendar.time

    fun setDefaultDate(date: Date) {
        calendar.time = date
        show()
    }

    /** Dates before [date] cannot be chosen. */
    fun setMinDate(date: Date) {
        minDate = date
    }

    fun setIsAmPm(isAmPm: Boolean) {
        this.isAmPm = isAmPm
        show()
    }

    fun setDayFormatter(formatter: SimpleDateFormat) {
        dayFormatter = formatter
        show()
    }

    fun addOnDateChangedListener(listener: OnDateChangedListener) {
        listeners.add(listener)
    }

    private fun move(field: Int, amount: Int) {
        val next = (calendar.clone() as Calendar).apply { add(field, amount) }
        if (minDate?.let { next.time.before(it) } == true) return
        calendar.time = next.time
        show()
        listeners.forEach { it.onDateChanged(label.text.toString(), calendar.time) }
    }

    private fun show() {
        label.text = dayFormatter.format(calendar.time) + " " + SimpleDateFormat(if (isAmPm) "a h:mm" else "HH:mm").format(calendar.time)
    }
}
