/*
 * Shared ApiMain instance; reading before assignment throws UninitializedPropertyAccessException.
 */
package com.tencent.qcloud.tuicore.api

lateinit var apiMain: ApiMain
