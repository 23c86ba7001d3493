/*
 * Shared ApiCar instance, which must be assigned before first read.
 */
package com.tencent.qcloud.tuicore.api

lateinit var apiCar: ApiCar
