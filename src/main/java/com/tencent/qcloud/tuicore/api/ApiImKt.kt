/*
 * Holds the shared ApiIm proxy, which initApi's environment listener assigns.
 */
package com.tencent.qcloud.tuicore.api

lateinit var apiIm: ApiIm
