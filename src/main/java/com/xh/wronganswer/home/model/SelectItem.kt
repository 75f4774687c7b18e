package com.xh.wronganswer.home.model

/**
 * One choice of a list (subject, stage, term, book, student, tag); id is the server's id as text.
 */
class SelectItem(var id: String, var name: String, var selected: Boolean = false)
