/*
 * Holds one image folder's name, path, cover image, count and image paths.
 */
package com.xh.wronganswer.errordetail.ui

class ImageFolderInfo(
    var folderName: String? = null,
    var folderPath: String? = null,
    var firstImagePath: String? = null,
    var imageCount: Int = 0,
    var localImageList: MutableList<String>? = null
)
