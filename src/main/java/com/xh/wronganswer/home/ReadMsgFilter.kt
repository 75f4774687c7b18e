/*
 * Predicate that matches unread messages whose type is 6.
 */
package com.xh.wronganswer.home

import com.xh.wronganswer.home.model.UnReadMsg

internal object ReadMsgFilter : (UnReadMsg) -> Boolean {

    override fun invoke(msg: UnReadMsg): Boolean {

        return msg.type == 6
    }
}
