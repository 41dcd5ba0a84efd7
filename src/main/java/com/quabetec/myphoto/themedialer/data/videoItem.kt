package com.quabetec.myphoto.themedialer.data

/**
 * One video theme: its title (also the saved file's name, title + ".mp4"), thumbnail url and
 * video url.
 */
data class videoItem(val videoTitle: String, val videoThumbnail: String, val videoUrl: String)
