/*
 * Holds the shared ApiOrder instance; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package com.tencent.qcloud.tuicore.api

lateinit var apiOrder: ApiOrder
