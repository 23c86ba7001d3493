/*
 * Describes a vehicle or ship linked to an order. It builds a plate label with a color name, and
 * it picks the status text and color from the sign status first, then the transport status.
 */
package com.ld.technology.station.bean

import com.lorsator.ktui.util.KtColor

class LinkOrderBean {
	
	var id: String = ""
	var sysTranNum: String = ""
	var shipName: String = ""
	var shipType: String = ""
	var length: Double = 0.0
	var carrigeUser: String = ""
	var plateNo: String = ""
	var dirver: String = ""
	var plateColor: Int = 0
	var tranStatus: Int = 0
	var signStatus: Int = 0
	var tranStatusTxt: String = ""
	var signStatusTxt: String = ""
	
	fun getName(): String {
		// For example, plate A123 with color code 2 gives "A123(蓝)"; any code outside 1–4 is
		// labelled 其他.
		return "$plateNo(${
			when (plateColor) {
				1 -> "黄"
				2 -> "蓝"
				3 -> "渐绿"
				4 -> "黄绿"
				else -> "其他"
			}
		})"
	}
	
	fun getStatusText(): String {
		// While signStatus is 0, the sign status wins over any transport status.
		return (if (signStatus == 0) signStatusTxt else tranStatusTxt)
	}
	
	fun getStatusColor(): Int {
		return (if (signStatus == 0) 0xFFFECA57 else when (tranStatus) {
			1 -> 0xFF54A0FF
			2 -> 0xFF10AC84
			3 -> 0xFF00D2D3
			4 -> 0xFF2D985C
			99 -> 0xFFF4665C
			else -> KtColor.text
		}).toInt()
	}
	
	
}
