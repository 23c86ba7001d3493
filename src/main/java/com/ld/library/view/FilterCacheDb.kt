/*
 * Declares a singleton CacheDb instance constructed with the name "filter".
 */
package com.ld.library.view

import com.lorsator.mvp.util.CacheDb

object FilterCacheDb : CacheDb("filter")
