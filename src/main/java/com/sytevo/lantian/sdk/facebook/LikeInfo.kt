/*
 * Holds one like-activity tier parsed from JSON: its num and nmax counters, the reward
 * descriptions and the ids in ureward. parse appends to both lists rather than replacing them, so
 * a second call on the same instance doubles the entries.
 */
package com.sytevo.lantian.sdk.facebook

import org.json.JSONException
import org.json.JSONObject

class LikeInfo {
    var num:Int = 0
    var nmax:Int = 0
    var fblike:Int = 0

    val rewards = ArrayList<HashMap<String,String>>()
    var ureward = mutableListOf<Int>()

    @Throws(JSONException::class)
    fun parse(likeList:JSONObject){
        var rewardList = likeList.getJSONArray("reward")
        var ureward = likeList.getJSONArray("ureward")
        // An empty array gives the range 0..-1, which runs zero times.
        for (index in 0..(rewardList.length() - 1)){
            var item = HashMap<String, String>()
            var child = rewardList.getJSONObject(index)

            val title = child.getString("title")
            val content = child.getString("content")
            // Here the reward's num is kept as a string, unlike the tier-level num read as an int
            // below.
            val num = child.getString("num")
            item["title"] = title
            item["content"] = content
            item["num"] = num

            rewards.add(item)
        }

        num = likeList.getInt("num")
        nmax = likeList.getInt("nmax")

        for (index in 0..(ureward.length() - 1)){
            val itemId = ureward.getInt(index)
            this.ureward.add(itemId)
        }
    }
}
