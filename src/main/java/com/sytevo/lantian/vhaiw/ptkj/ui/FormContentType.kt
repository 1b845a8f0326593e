package com.sytevo.lantian.vhaiw.ptkj.ui

/**
 * value is a constructor argument only, not a property, so it cannot be read back from an entry.
 */
enum class FormContentType(value: Int) {

    // 未知类型
    Unkown(-1),

    // 手机号
    Phone(0),

    // 邮箱
    Email(1)
}
