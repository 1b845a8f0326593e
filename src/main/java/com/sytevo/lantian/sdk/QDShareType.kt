/*
 * Share channels; Facebook is the only one listed.
 */
package com.sytevo.lantian.sdk

// 分享渠道
enum class QDShareType {
    Facebook
}
