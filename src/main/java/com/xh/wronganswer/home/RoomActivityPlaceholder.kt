package com.xh.wronganswer.home

import com.xh.wronganswer.base.FrameActivity

/**
 * Placeholder for the room screen, which the issue "The room screen" writes: it lets
 * HistoryListActivity compile until then. Delete this file (and its pom line) when RoomActivity.kt
 * is merged.
 */
class RoomActivity : FrameActivity()
