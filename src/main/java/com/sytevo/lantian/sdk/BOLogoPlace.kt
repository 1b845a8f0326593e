package com.sytevo.lantian.sdk

// 用户中心图标位置
enum class BOLogoPlace
