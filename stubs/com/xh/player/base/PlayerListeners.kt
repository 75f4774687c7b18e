// Stand-in for the maker's CWP player library (com.xh.player): what a player tells its host.
package com.xh.player.base

interface IPlayerPrepareListener {
    fun onPrepareStart()

    fun onPrepareComplete()
}

interface IPlayerProgressChangeListener {
    /** The position played, in milliseconds. */
    fun onProgressChange(currentProgress: Int)

    fun onPlayComplete()
}
