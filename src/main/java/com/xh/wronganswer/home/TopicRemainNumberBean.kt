package com.xh.wronganswer.home

/**
 * How many more questions the teacher may upload to a task.
 */
class TopicRemainNumberBean(var topicRemainNumber: Int?)
