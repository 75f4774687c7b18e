package com.xh.wronganswer.home.model

/**
 * One choice of a room screen filter (a student, or a topic type) and its number of topics.
 */
class TopicNum(var id: Int, var name: String, var topicNum: Int)
