package com.lorsator.picker.util

/**
 * Fuzzy search over [list]: a name scores the share (0..100) of the key's characters that it holds
 * in the key's order.
 */
class SameEngine {
    var list: List<String> = emptyList()
    private var key = ""

    fun setKey(key: String): SameEngine {
        this.key = key
        return this
    }

    /**
     * The names that score at least minScore, best first; of equal scores the shorter name first.
     */
    fun getOrderList(minScore: Float): MutableList<SameBean> = list
        .map { SameBean().apply { name = it; score = score(it) } }
        .filter { it.score >= minScore }
        .sortedWith(compareByDescending<SameBean> { it.score }.thenBy { it.name.length })
        .toMutableList()

    private fun score(name: String): Float {
        if (key.isEmpty()) return 100f
        // longest common subsequence of key and name
        var row = IntArray(name.length + 1)
        for (k in key) {
            val next = IntArray(name.length + 1)
            for (j in name.indices) {
                next[j + 1] = if (k == name[j]) row[j] + 1 else maxOf(row[j + 1], next[j])
            }
            row = next
        }
        return row[name.length] * 100f / key.length
    }

    class SameBean {
        var name = ""
        var score = 0f
    }
}
