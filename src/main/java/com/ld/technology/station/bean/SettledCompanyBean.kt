/*
 * Plain holder for a settled company: raw status, settlement and contract codes alongside their
 * display texts.
 */
package com.ld.technology.station.bean

class SettledCompanyBean {
    var id: String = ""
    var title: String = ""
    var settlementTypeTxt: String = ""
    var companyType: String = ""
    var statusTxt: String = ""

    var settlementType = 0
    var status = 0
    var signContractType = 0


}
