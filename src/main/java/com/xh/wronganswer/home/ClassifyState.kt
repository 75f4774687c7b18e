/*
 * Holds two mutable flags, both false until the view model sets them.
 */
package com.xh.wronganswer.home

/**
 * What ClassifyViewModel posts: a return to the student (dahui) was made, and whether it succeeded.
 */
class ClassifyState {
    var doDahui = false
    var dahuiSuccess = false
}
