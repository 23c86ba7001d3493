package com.ld.technology.station.bean

/**
 * Row type of DemoAdapter; the demo list binds no fields.
 */
class DemoBean
