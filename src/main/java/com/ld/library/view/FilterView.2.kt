package com.ld.library.view

import com.ld.library.util.BASE_URL
import com.ld.library.util.IS_DEBUG
import com.ld.library.util.okSuccess
import com.lorsator.http.LoeHttp
import com.lorsator.json_ext.JsonArray
import com.lorsator.mvp.BaseView
import org.json.JSONArray

fun BaseView.loadFilter(sId: String, ok: ((JSONArray) -> Unit)) {
    if (sId.isEmpty()) {
        ok(JsonArray())
        return
    }
    val cacheData = FilterCacheDb.get(sId)
    // Cached results are ignored while IS_DEBUG is set, so debug builds always refetch. The cache
    // is written only after a successful response.
    if (cacheData != null && !IS_DEBUG) {
        ok(JsonArray(cacheData))
        return
    }
    LoeHttp.get("${BASE_URL}/AppCommon/SysResources")
        .param("sId", sId)
        .okSuccess(base) {
            FilterCacheDb.put(sId, it.string)
            ok(it.array)
        }
}
