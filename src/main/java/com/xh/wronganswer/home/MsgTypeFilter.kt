/*
 * Predicate that matches an unread message when its type equals the pair's second value.
 */
package com.xh.wronganswer.home

import com.xh.wronganswer.home.model.UnReadMsg

internal class MsgTypeFilter(private val pair:Pair<Long, Int>) : (UnReadMsg) -> Boolean {

    override fun invoke(msg: UnReadMsg): Boolean {

        return msg.type == pair.second
    }
}
