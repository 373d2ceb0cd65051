package com.garrator.yoli.network;

/**
 * 〈提供接口网址〉
 */

public class HttpURLs {

    public static final String MQTT_SERVER = "ssl://mqtt.vendor.example:8883";//mqtt服务器地址


    /**
     * Every URL below is built from this field once, when the class initializes, and never rebuilt
     * afterwards. Assigning a new host to it at runtime therefore leaves all the request URLs
     * pointing at the old host; set it before HttpURLs is first touched, or rebuild the URLs
     * yourself. The derived fields must stay declared after this one. They use the qualified name
     * HttpURLs.YOLI_IP, which compiles even as a forward reference, but it would then read null
     * and produce strings like "null/v1/user/info". The field has no trailing slash because every
     * path below begins with "/". The MODE_ request codes further down are separate from these
     * URLs, and each must stay unique. The host comes from the system property yoli.api,
     * defaulting to https://api.vendor.example.
     */
    public static String YOLI_IP = System.getProperty("yoli.api", "https://api.vendor.example");
    // 短信
    public static String SMS_SEND = HttpURLs.YOLI_IP + "/v1/verify/sms";
    // 注册
    public static String REGISTER_MOBILE = HttpURLs.YOLI_IP + "/v1/user/register/mobile";
    // 登录
    public static String LOGIN_MOBILE = HttpURLs.YOLI_IP + "/v1/user/login/mobile";
    // 密码重置
    public static String PASSWORD_RESET = HttpURLs.YOLI_IP + "/v1/user/login/mobile/reset";
    // 第三方登录
    public static String LOGIN_THIRD = HttpURLs.YOLI_IP + "/v1/user/login/third";
    // 获取关联用户信息
    public static String REGION_USER = HttpURLs.YOLI_IP + "/v1/user/associate/info";
    // 催眠音乐
    public static String HYPNOTIC_MUSIC = HttpURLs.YOLI_IP + "/open/api/sleep/music/get";
    // 设置闹钟
    public static String SET_AN_ALARM = HttpURLs.YOLI_IP + "/v1/user/alarm/add";
    // 获取闹钟
    public static String GET_ALARM = HttpURLs.YOLI_IP + "/v1/user/alarm/info";
    // 修改用户信息
    public static String UPDATE_USER_INFO = HttpURLs.YOLI_IP + "/v1/user/info/update";
    // 上传头像
    public static String UPLOAD_AVATAR = HttpURLs.YOLI_IP + "/v1/user/upload/avatar";
    // 获取关联码
    public static String COMMAND_GET = HttpURLs.YOLI_IP + "/v1/user/associate/code";
    // 添加关联
    public static String LINK_ADD = HttpURLs.YOLI_IP + "/v1/user/associate/add";
    // 删除关联
    public static String LINK_DELETE = HttpURLs.YOLI_IP + "/v1/user/associate/remove";
    // 修改关联
    public static String LINK_UPDATE = HttpURLs.YOLI_IP + "/v1/user/associate/remark/update";
    // 修改离床提醒
    public static String UPDATE_BED_OUT_WARNING = HttpURLs.YOLI_IP + "/v1/user/warn/setting/update";
    // 修改心率呼吸提醒
    public static String UPDATE_RR_HR_WARNING = HttpURLs.YOLI_IP + "/v1/user/warn/setting/update/rrhr";
    // 获取离床提醒
    public static String GET_BED_OUT_WARNING = HttpURLs.YOLI_IP + "/v1/user/warn/setting/list/get";
    // 获取心率呼吸提醒
    public static String GET_RR_HR_WARNING = HttpURLs.YOLI_IP + "/v1/user/warn/setting/list/get/rrhr";
    // 添加紧急联系人
    public static String NOTICE_ADD = HttpURLs.YOLI_IP + "/v1/user/warn/contact/add";
    // 修改紧急联系人
    public static String NOTICE_UPDATE = HttpURLs.YOLI_IP + "/v1/user/warn/contact/update";
    // 删除紧急联系人
    public static String NOTICE_DELETE = HttpURLs.YOLI_IP + "/v1/user/warn/contact/remove";
    // 添加意见反馈
    public static String FEEDBACK = HttpURLs.YOLI_IP + "/v1/user/feedback/add";
    // 退出登录
    public static String LOGOUT_MOBILE = HttpURLs.YOLI_IP + "/open/api/sleep/user/logout/mobile";
    // 获取紧急联系人
    public static String NOTICE_GET = HttpURLs.YOLI_IP + "/v1/user/warn/contact/list/get";
    // 添加监测范围
    public static String MONITORING_RANGE_ADD = HttpURLs.YOLI_IP + "/v1/user/device/distance/set";
    // 修改睡眠监测范围
    public static String MONITORING_RANGE_SLEEP = HttpURLs.YOLI_IP + "/v1/user/info/sleep/range/update";
    // 设备绑定
    public static String DEVICE_BINDING = HttpURLs.YOLI_IP + "/v1/user/device/bind";
    // 设备解绑
    public static String UNTIE_EQUIPMENT = HttpURLs.YOLI_IP + "/v1/user/device/unbind";
    // 创建报告
    public static String USER_REPORT_CREATE = HttpURLs.YOLI_IP + "/v1/user/report/create";
    // 获取某一天报告
    public static String USER_REPORT_GET = HttpURLs.YOLI_IP + "/v1/user/report";
    // 根据报告ID获取分数
    public static String USER_REPORT_SCORES = HttpURLs.YOLI_IP + "/v1/user/report/scores";
    // 获取日历操作数据
    public static String USER_STATISTICS = HttpURLs.YOLI_IP + "/v1/user/report/statistic";
    // 获取提醒列表
    public static String MSG_GET = HttpURLs.YOLI_IP + "/v1/user/msg/list/get";
    // 睡眠提示校验
    public static String MONITORING_RANGE_GET = HttpURLs.YOLI_IP + "/open/api/sleep/user/detection/range/get";
    // 睡眠数据及分析
    public static String USER_REPORT_WORD_GET = HttpURLs.YOLI_IP + "/open/api/sleep/app/report/word";
    // 名词解释
    public static String EXPLANATION = HttpURLs.YOLI_IP + "/v1/user/report/glossary";
    // 意见反馈详情
    public static String FEEDBACKS_DETAIL = HttpURLs.YOLI_IP + "/open/api/sleep/user/feedbacks/detail/get";
    // 云端保存App使用情况的统计
    public static String STATISTICS_NOTE = HttpURLs.YOLI_IP +"/open/api/sleep/app/statistics/note";
    // 轮询获取系统推送消息
    public static String PUSH_GET = HttpURLs.YOLI_IP +"/v1/user/push/force/last/get";
    // app下载
    public static String DOWNLOAD = HttpURLs.YOLI_IP +"/v1/soft/info";
    // 快速助眠时长
    public static String HELP_SLEEP = HttpURLs.YOLI_IP +"/open/api/sleep/user/help/sleep";
    // 获取推送消息详情
    public static String GET_SYSTEM_NOFICATION_DETAIL = HttpURLs.YOLI_IP +"/open/api/sleep/user/push/detail/get";
    // 上传clientId
    public static String BIND_CLIENT_ID = HttpURLs.YOLI_IP +"/v1/user/info/cid/bind";
    // 设备升级
    public static String DEVICE_UPDATE = HttpURLs.YOLI_IP +"/v1/user/device/soft/update/send";
    // 设置音乐
    public static String DEVICE_HELP_SLEEP_PLAY = HttpURLs.YOLI_IP +"/open/api/sleep/user/music/play";

    // 更改音乐
    public static String CHANGE_MUSIC_STATE = HttpURLs.YOLI_IP +"/open/api/sleep/user/music/change";
    // 停止音乐
    public static String MUSIC_STOP = HttpURLs.YOLI_IP +"/open/api/sleep/user/music/stop";
    // 设置定时任务
    public static String MUSIC_TIMING_SETTING = HttpURLs.YOLI_IP +"/v1/user/device/music/setting/update";
    // 获取定时任务
    public static String MUSIC_TIMING_SETTING_GET = HttpURLs.YOLI_IP +"/v1/user/device/music/setting";

    // 获取音乐状态
    public static String GET_MUSIC_STATE = HttpURLs.YOLI_IP +"/open/api/sleep/user/music/status";

    // 获取用户最后一次报告的日期
    public static String USER_LAST_REPORT_DATE_GET = HttpURLs.YOLI_IP +"/v1/user/report/recently";
    // 获取用户绑定信息
    public static String DEVICE_INFO = HttpURLs.YOLI_IP +"/v1/user/device/bind/info";
    // 获取用户信息
    public static String USER_INFO = HttpURLs.YOLI_IP +"/v1/user/info";
    // 检查报告信息
    public static String USER_CHECK_REPORT_CREATE = HttpURLs.YOLI_IP +"/v1/user/report/create/check";
    // 心率呼吸异常说明
    public static String KNOWLEDGE_RRHR = HttpURLs.YOLI_IP +"/v1/user/warn/setting/knowledge/rrhr";
    // 用户注销
    public static String CANCELLATION = HttpURLs.YOLI_IP +"/v1/user/cancellation";
    // 数据标记：最近一次数据、历史详情、保存、历史列表
    public static String HISTORY_RECENTLY = HttpURLs.YOLI_IP +"/v1/user/history/recently";
    public static String HISTORY_DETAIL = HttpURLs.YOLI_IP +"/v1/user/history/detail";
    public static String HISTORY_SAVE = HttpURLs.YOLI_IP +"/v1/user/history/save";
    public static String HISTORY_LIST = HttpURLs.YOLI_IP +"/v1/user/history/list";
    /********************************************返回码定义********************************************************************************/
    //    短信
    public static final int MODE_SMS_SEND = 1;
    //    注册
    public static final int MODE_REGISTER_MOBILE = 2;
    //    登录
    public static final int MODE_LOGIN_MOBILE = 3;
    //    密码重置
    public static final int MODE_PASSWORD_RESET = 4;
    //    第三方登录
    public static final int MODE_LOGIN_THIRD = 5;
    //    获取关联用户信息
    public static final int MODE_REGION_USER = 6;
    //    催眠音乐获取
    public static final int MODE_HYPNOTIC_MUSIC = 7;
    //    设置闹钟
    public static final int MODE_SET_AN_ALARM = 8;
    //    获取闹钟
    public static final int MODE_GET_ALARM = 9;
    //    修改用户信息
    public static final int MODE_UPDATE_USER_INFO = 16;
    //    上传头像
    public static final int MODE_UPLOAD_AVATAR = 17;
    //    获取关联码
    public static final int MODE_COMMAND_GET = 18;
    //    添加关联
    public static final int MODE_LINK_ADD = 19;
    //    删除关联
    public static final int MODE_LINK_DELETE = 20;
    //    修改关联
    public static final int MODE_LINK_UPDATE = 21;
    //    更新离床提醒
    public static final int MODE_ADD_BED_OUT_WARNING = 24;
    //    获取离床提醒
    public static final int MODE_GET_BED_OUT_WARNING = 25;
    //    添加紧急联系人
    public static final int MODE_NOTICE_ADD = 32;
    //    修改紧急联系人
    public static final int MODE_NOTICE_UPDATE = 33;
    //    删除紧急联系人
    public static final int MODE_NOTICE_DELETE = 34;
    //    意见反馈
    public static final int MODE_FEEDBACK = 35;
    //    退出登录
    public static final int MODE_LOGOUT_MOBILE = 36;
    //    获取紧急联系人
    public static final int MODE_NOTICE_GET = 37;
    //    监测范围添加
    public static final int MODE_MONITORING_RANGE_ADD = 38;
    //    设备绑定
    public static final int MODE_DEVICE_BINDING = 39;
    //    设备解绑
    public static final int MODE_UNTIE_EQUIPMENT = 40;
    //    创建报告
    public static final int MODE_USER_REPORT_CREATE = 41;
    //    获取某一天的报告
    public static final int MODE_USER_REPORT_GET = 48;
    //    根据报告ID获取分数
    public static final int MODE_USER_REPORT_SCORES = 49;
    //    重新评分
    public static final int MODE_USER_REPORT_SCORES2 = 50;
    //    获取日历操作数据
    public static final int MODE_USER_STATISTICS = 51;
    //    获取提醒列表
    public static final int MODE_MSG_GET = 52;
    //    睡眠提示校验
    public static final int MODE_MONITORING_RANGE_GET = 55;
    //    睡眠数据及分析
    public static final int MODE_USER_REPORT_WORD_GET = 56;
    //    名词解释
    public static final int MODE_EXPLANATION = 57;
    //    意见反馈详情
    public static final int MODE_FEEDBACKS_DETAIL = 64;
    //    云端保存Ap数据
    public static final int MODE_STATISTICS_NOTE = 65;
    //    系统通知轮询
    public static final int MODE_PUSH_GET = 66;
    //    APP下载
    public static final int MODE_DOWNLOAD = 67;
    //    设备下载
    public static final int MODE_DEVICE_DOWNLOAD = 68;
    //    快速助眠
    public static final int MODE_HELP_SLEEP = 69;
    //    推送信息获取信息
    public static final int MODE_GET_SYSTEM_NOFICATION_DETAIL = 70;
    //    上传clientId
    public static final int MODE_BIND_CLIENT_ID = 71;
    //    设备升级
    public static final int MODE_DEVICE_UPDATE = 72;
    //    设置音乐
    public static final int MODE_DEVICE_HELP_SLEEP_PLAY = 73;
    //    更改音乐
    public static final int MODE_CHANGE_MUSIC_STATE = 80;
    //    停止播放音乐
    public static final int MODE_MUSIC_STOP = 81;
    //    设置播放定时任务
    public static final int MODE_MUSIC_TIMING_SETTING = 82;
    //    获取播放定时任务
    public static final int MODE_MUSIC_TIMING_SETTING_GET = 83;
    //    获取音乐状态
    public static final int MODE_GET_MUSIC_STATE = 84;
    //    获取用户最后一次报告的日期
    public static final int MODE_USER_LAST_REPORT_DATE_GET = 85;
    //    获取用户绑定信息
    public static final int MODE_DEVICE_INFO = 86;
}
