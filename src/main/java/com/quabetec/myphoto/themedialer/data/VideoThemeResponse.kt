package com.quabetec.myphoto.themedialer.data

/**
 * The video theme list read from video_themes.json.
 */
data class VideoThemeResponse(val videoThemeItems: List<videoItem>)
