/*
 * Plain holder for a company type: its title, settlement type code and remark.
 */
package com.ld.technology.station.bean

class CompanyTypeBean {
    var id: String = ""
    var title: String = "示例名称"
    var settlementType = 0
    var remark: String = ""

}
