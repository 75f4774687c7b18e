/*
 * Wraps a single topicRemainNumber count as a data class with value equality.
 */
package com.xh.wronganswer.home.model

data class StuCheckTopic(var topicRemainNumber: Int)
