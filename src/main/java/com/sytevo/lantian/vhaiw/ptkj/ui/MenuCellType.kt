package com.sytevo.lantian.vhaiw.ptkj.ui

/**
 * 用户中心的菜单项类型
 */
enum class MenuCellType(value: Int) {

    // 用户信息
    UserInfor(0),

    // 修改密码
    ModifyPassword(1),

    // 绑定手机
    BindByPhone(2),

    // 绑定邮箱
    BindByEmail(3),

    // 联系我们
    CustomService(4),

    // 常见问题
    Faqs(5),

    // 用户活动
    UserActivity(6),

    // 切换账号
    ChangeUser(7),

    // 关闭页面
    ClosePage(8)
}
