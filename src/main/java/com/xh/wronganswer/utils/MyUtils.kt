/*
 * Shares one single-thread executor, so submitted tasks run one at a time.
 */
package com.xh.wronganswer.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object MyUtils {
    var singleTask: ExecutorService = Executors.newSingleThreadExecutor()
}
