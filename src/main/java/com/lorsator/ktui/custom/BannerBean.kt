package com.lorsator.ktui.custom

/**
 * One banner page: the picture and where a tap leads.
 */
class BannerBean(val imageUrl: String, val linkUrl: String)
