/*
 * Serializable row for a contact or group selection list, with JSON names mapping IMUserName to id
 * and namePinyin to char. The one-argument constructor builds a letter-heading row with isChar
 * set.
 */
package com.ld.library.bean

import com.lorsator.json_ext.Json
import com.lorsator.json_ext.JsonName
import org.json.JSONObject
import java.io.Serializable

class SelectFriendBean : Serializable {
    var state = 0
    @JsonName("IMUserName")
    var id = ""
    var name = ""
    var desc = ""
    var header = ""
    var mobile = ""
    var groupId = ""//多个

    @JsonName("namePinyin")
    var char = ""
    var isChar = false

    /**
     * A non-empty groupId writes a group object keyed by groupId; otherwise it writes a user keyed
     * by IMUserName. Name and header are written in both cases.
     */
    private fun out(data: JSONObject?): JSONObject {
        return if (groupId.isEmpty()) {
            Json()
                    .put("IMUserName", id)
                    .put("name", name)
                    .put("header", header)
        } else {
            Json()
                    .put("groupId", groupId)
                    .put("name", name)
                    .put("header", header)
        }
    }

    constructor()

    constructor(char: String) {
        this.char = char
        this.isChar = true
    }
}
