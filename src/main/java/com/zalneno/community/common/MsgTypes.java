/*
 * Defines int constants that, per the class comment, serve as the what codes of Handler messages,
 * named mostly as a success and failure pair for each operation. The class has no methods or
 * state, and callers read the fields directly. Each field is a static final int with a constant
 * initializer, so the Java compiler copies the number into every class that uses it, and a changed
 * value reaches those classes only when they are recompiled. Values sit in four bands: 0 to 796,
 * 1007 to 1036, 2033 to 2200 and -1000 to -1004, and a pair usually takes two adjacent numbers. A
 * receiver can tell codes apart only by value, so two names holding the same number arrive as one
 * code.
 */
package com.zalneno.community.common;

/**
 * Handler返回重要数据的message what 定义
 *
 */
public class MsgTypes {
    //登陆成功
    public static final int USER_LOGIN_SUCCESS = 0;
	//登陆失败
    public static final int USER_LOGIN_FAILED = 1;
    //显示滑动验证码提示
    public static final int LOGIN_SLIDER_TIP = 2;
    //显示图片旋转验证码提示
    public static final int LOGIN_PHOTO_ROTATE_TIP = 3;
    //注册成功
    public static final int REGISTER_SUCCESS = 50;
    //注册失败
    public static final int REGISTER_FAILED = 51;
    //邀请码正
    public static final int CHECK_INVITE_CODE_SUCCESS = 60;
    //邀请码错
    public static final int CHECK_INVITE_CODE_FAILED = 61;
    //验证码正
    public static final int CHECK_VERIFY_CODE_SUCCESS = 62;
    //验证码错
    public static final int CHECK_VERIFY_CODE_FAILED = 63;
    //只添加住户查询物业
    public static final int CHECK_PROPERTY_HOST_SUCCESS = 40;
    //只添加住户查询物业
    public static final int CHECK_PROPERTY_HOST_FAILED = 41;
    //重置密码查询成功
    public static final int CHECK_RESET_PASSWORD_SUCCESS = 20;
    //重置密码查询失败
    public static final int CHECK_RESET_PASSWORD_FAILED = 21;
    //获取订单产品规格
    public static final int GET_ORDER_TIPS_SUCCESS = 70;
    //获取订单产品规格
    public static final int GET_ORDER_TIPS_FAILED = 71;
    //显示验证码发送请等候提示
    public static final int SEND_VERIFY_CODE_SUCCESS = 10;
    //显示发送验证码失败
    public static final int SEND_VERIFY_CODE_FAILED = 11;
    //验证码冷却提示
    public static final int FORBID_SEND_VERIFY_CODE_TIP = 12;
    //验证码冷却提示结束
    public static final int FORBID_SEND_VERIFY_CODE_END = 13;
    //重置密码成功
    public static final int RESET_PASSWORD_SUCCESS = 30;
    //重置密码失败
    public static final int RESET_PASSWORD_FAILED = 31;
    //获取个人信息成功
    public static final int GET_USER_INFO_SUCCESS = 80;
    //获取个人信息失败
    public static final int GET_USER_INFO_FAILED = 81;
    //修改头像成功
    public static final int UPDATE_USER_PHOTO_SUCCESS = 90;
    //修改头像失败
    public static final int UPDATE_USER_PHOTO_FAILED = 91;
    //修改个人信息成功
    public static final int UPDATE_USER_INFO_SUCCESS = 100;
    //修改个人信息失败
    public static final int UPDATE_USER_INFO_FAILED = 101;
    //修改密码成功
    public static final int RESET_USER_PWD_SUCCESS = 102;
    //修改密码失败
    public static final int RESET_USER_PWD_FAILED = 103;
    //获取历史订单成功
    public static final int GET_HISTORY_ORDER_LIST_SUCCESS = 112;
    //获取历史订单失败
    public static final int GET_HISTORY_ORDER_LIST_FAILED = 113;
    //获取进行中的订单成功
    public static final int GET_NEW_ORDER_LIST_SUCCESS = 110;
    //获取进行中的订单失败
    public static final int GET_NEW_ORDER_LIST_FAILED = 111;
    //获取订单详情成功
    public static final int GET_ORDER_DETAIL_SUCCESS = 120;
    //获取订单详情失败
    public static final int GET_ORDER_DETAIL_FAILED = 121;
    //取消订单成功
    public static final int CANCEL_ORDER_SUCCESS = 114;
    //取消订单失败
    public static final int CANCEL_ORDER_FAILED = 115;
    //还原订单成功
    public static final int RECOVER_ORDER_SUCCESS = 116;
    //还原订单失败
    public static final int RECOVER_ORDER_FAILED = 117;
    //获取最新版本号成功
    public static final int GET_LAST_VERSION_NO_SUCCESS = 130;
    //获取最新版本号失败
    public static final int GET_LAST_VERSION_NO_FAILED = 131;
    //更新设置成功
    public static final int UPDATE_SETTINGS_SUCCESS = 140;
    //更新设置失败
    public static final int UPDATE_SETTINGS_FAILED = 141;
    //下载设置成功
    public static final int DOWNLOAD_SETTINGS_SUCCESS = 150;
    //下载设置失败
    public static final int DOWNLOAD_SETTINGS_FAILED = 151;
    //邀请成员成功
    public static final int INVITE_MEMBER_SUCCESS = 160;
    //邀请成员失败
    public static final int INVITE_MEMBER_FAILED = 161;
    //获取历史消息列表成功
    public static final int GET_HISTORY_PROPERTY_SERVICES_SUCCESS = 182;
    //获取历史消息列表失败
    public static final int GET_HISTORY_PROPERTY_SERVICES_FAILED = 183;
    //获取最新消息列表成功
    public static final int GET_NEW_PROPERTY_SERVICES_SUCCESS = 180;
    //获取最新消息列表失败
    public static final int GET_NEW_PROPERTY_SERVICES_FAILED = 181;
    //获取物业消息详情成功
    public static final int GET_PROPERTY_SERVICE_INFO_SUCCESS = 200;
    //获取物业消息详情失败
    public static final int GET_PROPERTY_SERVICE_INFO_FAILED = 201;
    //获取物业服务种类成功
    public static final int GET_PROPERTY_SERVICE_TYPES_SUCCESS = 184;
    //获取物业服务种类失败
    public static final int GET_PROPERTY_SERVICE_TYPES_FAILED = 185;
    //提交物业服务成功
    public static final int ADD_PROPERTY_SERVICE_SUCCESS = 190;
    //提交物业服务失败
    public static final int ADD_PROPERTY_SERVICE_FAILED = 191;
    //获取物业信息成功
    public static final int GET_PROPERTY_INFO_SUCCESS = 170;
    //获取物业信息失败
    public static final int GET_PROPERTY_INFO_FAILED = 171;
    //获取最新消息列表成功
    public static final int GET_NEW_PROPERTY_NOTICES_SUCCESS = 210;
    //获取最新消息列表失败
    public static final int GET_NEW_PROPERTY_NOTICES_FAILED = 211;
    //获取历史消息列表成功
    public static final int GET_HISTORY_PROPERTY_NOTICES_SUCCESS = 212;
    //获取历史消息列表失败
    public static final int GET_HISTORY_PROPERTY_NOTICES_FAILED = 213;
    //获取物业通知详情成功
    public static final int GET_PROPERTY_NOTICE_INFO_SUCCESS = 220;
    //获取物业通知详情失败
    public static final int GET_PROPERTY_NOTICE_INFO_FAILED = 221;
    //获取物业电话列表成功
    public static final int GET_PROPERTY_PHONES_SUCCESS = 230;
    //获取物业电话列表失败
    public static final int GET_PROPERTY_PHONES_FAILED = 231;
    //获取物业电话类别成功
    public static final int GET_PROPERTY_PHONES_TYPE_SUCCESS = 468;
    //获取物业电话类别失败
    public static final int GET_PROPERTY_PHONES_TYPE_FAILED = 469;
    //获取历史商家列表成功
    public static final int GET_HISTORY_SHOPS_SUCCESS = 240;
    //获取历史商家列表失败
    public static final int GET_HISTORY_SHOPS_FAILED = 241;
    //获取最新商家列表成功
    public static final int GET_NEW_SHOPS_SUCCESS = 242;
    //获取最新商家列表失败
    public static final int GET_NEW_SHOPS_FAILED = 243;
    //获取商家详情成功
    public static final int GET_SHOP_INFO_SUCCESS = 250;
    //获取商家详情失败
    public static final int GET_SHOP_INFO_FAILED = 251;
    //获取历史商品列表成功
    public static final int GET_HISTORY_SHOP_GOODS_SUCCESS = 252;
    //获取历史商品列表失败
    public static final int GET_HISTORY_SHOP_GOODS_FAILED = 253;
    //获取最新商品列表成功
    public static final int GET_NEW_SHOP_GOODS_SUCCESS = 254;
    //获取最新商品列表失败
    public static final int GET_NEW_SHOP_GOODS_FAILED = 255;
    //提交订单成功
    public static final int SUBMIT_ORDER_SUCCESS = 260;
    //提交订单失败
    public static final int SUBMIT_ORDER_FAILED = 261;


    //获取用户地址列表成功
    public static final int GET_USER_ADDRESSES_SUCCESS = 270;
    //获取用户地址列表失败
    public static final int GET_USER_ADDRESSES_FAILED = 271;
    //直接修改用户地址参考成功
    public static final int MODIFY_ADDRESS_SUCCESS = 272;
    //直接修改用户地址参考失败
    public static final int MODIFY_ADDRESS_FAILED = 273;
    //获取用户默认地址成功
    public static final int GET_USER_DEFAULT_ADDRESS_SUCCESS = 274;
    //获取用户默认地址失败
    public static final int GET_USER_DEFAULT_ADDRESS_FAILED = 275;
    //获取当前位置成功
    public static final int GET_LOCATION_SUCCESS = 283;
    //获取当前位置失败
    public static final int GET_LOCATION_FAIL = 282;
    //新增用户地址成功
    public static final int ADD_ADDRESS_SUCCESS = 280;
    //新增用户地址失败
    public static final int ADD_ADDRESS_FAILED = 281;
    //提示位置信息成功
    public static final int RESPONSE_LOCATION_DIALOG = 284;
    //获取历史邻里帖子成功
    public static final int GET_HISTORY_NEIGHBOR_POSTS_SUCCESS = 290;
    //获取历史邻里帖子失败
    public static final int GET_HISTORY_NEIGHBOR_POSTS_FAILED = 291;
    //获取最新邻里帖子成功
    public static final int GET_NEW_NEIGHBOR_POSTS_SUCCESS = 292;
    //获取最新邻里帖子失败
    public static final int GET_NEW_NEIGHBOR_POSTS_FAILED = 293;
    //获取历史邻里回复成功
    public static final int GET_HISTORY_POST_REPLIES_SUCCESS = 300;
    //获取历史邻里回复失败
    public static final int GET_HISTORY_POST_REPLIES_FAILED = 301;
    //获取最新邻里回复成功
    public static final int GET_NEW_POST_REPLIES_SUCCESS = 302;
    //获取最新邻里回复失败
    public static final int GET_NEW_POST_REPLIES_FAILED = 303;
    //获取历史我的回复成功
    public static final int GET_HISTORY_MY_REPLIES_SUCCESS = 310;
    //获取历史我的回复失败
    public static final int GET_HISTORY_MY_REPLIES_FAILED = 311;
    //获取最新我的回复成功
    public static final int GET_NEW_MY_REPLIES_SUCCESS = 312;
    //获取最新我的回复失败
    public static final int GET_NEW_MY_REPLIES_FAILED = 313;
    //查看所有浏览邻里帖子的人成功
    public static final int GET_POST_VIEWERS_SUCCESS = 320;
    //查看所有浏览邻里帖子的人失败
    public static final int GET_POST_VIEWERS_FAILED = 321;
    //查看帖子成功
    public static final int VIEW_POST_SUCCESS = 330;
    //查看帖子失败
    public static final int VIEW_POST_FAILED = 331;
    //回复邻里帖子成功
    public static final int REPLY_TO_POST_SUCCESS = 340;
    //回复邻里帖子失败
    public static final int REPLY_TO_POST_FAILED = 341;
    //回复邻里帖子回复成功
    public static final int REPLY_TO_REPLY_SUCCESS = 342;
    //回复邻里帖子回复失败
    public static final int REPLY_TO_REPLY_FAILED = 343;
    //删除自己发送的评论成功
    public static final int DELETE_REPLY_SUCCESS = 344;
    //删除自己发送的评论失败
    public static final int DELETE_REPLY_FAILED = 345;
    //发布求助成功
    public static final int ADD_HELP_SUCCESS = 350;
    //发布求助失败
    public static final int ADD_HELP_FAILED = 351;
    //发布拼车成功
    public static final int ADD_SHARE_CAR_SUCCESS = 360;
    //发布拼车失败
    public static final int ADD_SHARE_CAR_FAILED = 361;
    //检查新消息成功
    public static final int CHECK_NEW_MSGS_SUCCESS = 370;
    //检查新消息失败
    public static final int CHECK_NEW_MSGS_FAILED = 371;
    //检查新物业消息成功
    public static final int CHECK_NEW_PROPERTY_SUCCESS = 372;
    //检查新物业消息失败
    public static final int CHECK_NEW_PROPERTY_FAILED = 373;
    //获取历史P2P消息列表成功
    public static final int GET_HISTORY_P2P_MSGS_SUCCESS = 380;
    //获取历史P2P消息列表失败
    public static final int GET_HISTORY_P2P_MSGS_FAILED = 381;
    //获取最新P2P消息列表成功
    public static final int GET_NEW_P2P_MSGS_SUCCESS = 390;
    //获取最新P2P消息列表失败
    public static final int GET_NEW_P2P_MSGS_FAILED = 391;
    //获取历史聊天记录成功
    public static final int GET_HISTORY_P2P_CHATS_SUCCESS = 400;
    //获取历史聊天记录失败
    public static final int GET_HISTORY_P2P_CHATS_FAILED = 401;
    //获取最新聊天记录成功
    public static final int GET_NEW_P2P_CHATS_SUCCESS = 410;
    //获取最新聊天记录失败
    public static final int GET_NEW_P2P_CHATS_FAILED = 411;
    //获取最新聊天记录和聊天对象信息成功
    public static final int GET_NEW_P2P_CHATS_INFO_SUCCESS = 462;
    //获取最新聊天记录和聊天对象信息失败
    public static final int GET_NEW_P2P_CHATS_INFO_FAILED = 463;
    //给P联系人发送文字成功
    public static final int SEND_P2P_MSG_TEXT_SUCCESS = 420;
    //给P联系人发送文字失败
    public static final int SEND_P2P_MSG_TEXT_FAILED = 421;
    //给P联系人发送语音成功
    public static final int SEND_P2P_MSG_VOICE_SUCCESS = 422;
    //给P联系人发送语音失败
    public static final int SEND_P2P_MSG_VOICE_FAILED = 423;
    //给P联系人发送图片成功
    public static final int SEND_P2P_MSG_IMG_SUCCESS = 424;
    //给P联系人发送图片失败
    public static final int SEND_P2P_MSG_IMG_FAILED = 425;

    //获取历史用户发布邻里帖子成功
    public static final int GET_HISTORY_USER_POSTS_SUCCESS = 432;
    //获取历史用户发布邻里帖子失败
    public static final int GET_HISTORY_USER_POSTS_FAILED = 433;
    //获取最新用户发布邻里帖子成功
    public static final int GET_NEW_USER_POSTS_SUCCESS = 430;
    //获取最新用户发布邻里帖子失败
    public static final int GET_NEW_USER_POSTS_FAILED = 431;
    //获取邻里帖子回复数量成功
    public static final int GET_REPLY_COUNT_SUCCESS = 440;
    //获取邻里帖子回复数量失败
    public static final int GET_REPLY_COUNT_FAILED = 441;
    //获取邻里帖子详情成功
    public static final int GET_POST_DETAIL_SUCCESS = 450;
    //获取邻里帖子详情失败
    public static final int GET_POST_DETAIL_FAILED = 451;
    //登陆后重新加载
    public static final int ALERT_DIALOG_CONFIRM_LOGIN = 461;

    //检查用户登陆状态成功
    public static final int GET_LOGIN_STATE_SUCCESS = 470;
    //检查用户登陆状态失败
    public static final int GET_LOGIN_STATE_FAILED = 471;

    //用户退出登录
    public static final int LOGOUT_SUCCESS = 480;
    //用户退出登录
    public static final int LOGOUT_FAILED = 481;

    //发送AppFlag
    public static final int SEND_APPFLAG_SUCCESS = 490;
    //发送AppFlag
    public static final int SEND_APPFLAG_FAILED = 491;

    //获取最新通知
    public static final int GET_NEW_NOTICE_SUCCESS = 500;
    //获取最新通知
    public static final int GET_NEW_NOTICE_FAILED = 501;


    //获取物业绑定用户的房间
    public static final int GET_USER_ROOM_SUCCESS = 464;
    //获取物业绑定用户的房间
    public static final int GET_USER_ROOM_FAILED = 465;
    //为已绑定物业认证的用户绑定房间
    public static final int UPDATE_USER_ROOM_SUCCESS = 466;
    //为已绑定物业认证的用户绑定房间
    public static final int UPDATE_USER_ROOM_FAILED = 467;

    //获取商家详情
    public static final int GET_ONE_SHOP_INFO_SUCCESS = 520;
    //获取商家详情
    public static final int GET_ONE_SHOP_INFO_FAILED = 521;

    //获取优惠券
    public static final int GET_DISCOUNT_COUPON_SUCCESS = 510;
    /**
     * The coupon pair is 510 and 511. No field holds 512 to 519 or 522 to 524, so a new pair
     * placed here must avoid 520 and 521, which belong to the shop-detail codes.
     */
    public static final int GET_DISCOUNT_COUPON_FAILED = 511;

    //查询用户是否设置支付密码
    public static final int GET_USERINFO_HAS_PAYCODE_SUCCESS = 525;
    /**
     * The failure for the pay-code existence query is 526, one above success 525. From 525 to 542
     * every value is taken, two per operation, with success on the odd number.
     */
    public static final int GET_USERINFO_HAS_PAYCODE_FAILED = 526;

    //获取支付密码安全问题
    public static final int GET_USERINFO_PAYCODE_QANDA_SUCCESS = 527;
    /**
     * Kept apart from 527 so a receiver handles a failed question-and-answer fetch in its own
     * case; a case written only for 527 does not see 528.
     */
    public static final int GET_USERINFO_PAYCODE_QANDA_FAILED = 528;

    //创建支付密码
    public static final int CREATE_USERINFO_PAYCODE_SUCCESS = 529;
    /**
     * Pay-code creation fails with 530. A newly added pay-code operation cannot go into the 525 to
     * 542 run, because that run has no free slot.
     */
    public static final int CREATE_USERINFO_PAYCODE_FAILED = 530;

    //校验支付密码
    public static final int CHECK_USERINFO_PAYCODE_SUCCESS = 531;
    /**
     * 532 reports a failed pay-code check and is a different number from
     * CHECK_PAYCODE_REALNAME_FAILED (776), so the two failures need separate case labels.
     */
    public static final int CHECK_USERINFO_PAYCODE_FAILED = 532;

    //获取安全问题
    public static final int GET_USERINFO_SAFEQ_SUCCESS = 533;
    /**
     * 534 is the safety-question failure. GET_USERINFO_PAYCODE_QANDA_FAILED at 528 is a separate
     * code, so catching one does not catch the other.
     */
    public static final int GET_USERINFO_SAFEQ_FAILED = 534;

    //校验是否与原密码相同
    public static final int CHECK_USERINFO_SAME_PWD_SUCESS = 535;
    /**
     * The success partner above is spelled SUCESS, while this name ends in FAILED, so references
     * have to copy each name exactly as declared.
     */
    public static final int CHECK_USERINFO_SAME_PWD_FAILED = 536;

    //修改安全问题
    public static final int UPDATE_SAFE_QANDA_SUCESS = 537;
    /**
     * The safety question-and-answer update fails with 538, one above its SUCESS partner 537.
     */
    public static final int UPDATE_SAFE_QANDA_FAILED = 538;

    //修改支付密码
    public static final int UPDATE_PAY_CODE_SUCESS = 539;
    /**
     * 540 is the pay-code update failure. RESET_USER_PWD_FAILED (103) belongs to a different
     * password change and does not share this value.
     */
    public static final int UPDATE_PAY_CODE_FAILED = 540;

    //抢红包
    public static final int GRAB_REDENVELOPE_SUCESS = 541;
    /**
     * 542 ends the unbroken 525 to 542 run. The red-envelope push pair that follows does not keep
     * the one-apart spacing.
     */
    public static final int GRAB_REDENVELOPE_FAILED = 542;

    //红包推送
    public static final int RED_ENVELOPE_PUSH_SUCCESS = 543;
    /**
     * This failure sits at 545, two above success 543, and no field holds 544. Code that derives a
     * failure value as success plus one would get 544 here, which matches no constant.
     */
    public static final int RED_ENVELOPE_PUSH_FAILED = 545;

    //获取红包说明
    public static final int GET_REDENVELOPE_NOTE_SUCESSS = 546;
    /**
     * Failure value 567 lies 21 above success 546, and no field holds 547 to 566, so only the name
     * leads to this code, not arithmetic on the success value.
     */
    public static final int GET_REDENVELOPE_NOTE_FAILED = 567;

    //进入活动
    public static final int INTO_EXCISE_SUCESS = 568;
    /**
     * 568 comes straight after 567, so the red-envelope note failure and this success code are
     * adjacent numbers that belong to different operations.
     */
    public static final int INTO_EXCISE_FAILED = 569;

    //获取我的红包
    public static final int GET_MY_RED_SUCESS = 570;
    /**
     * The my-red-envelope fetch fails with 571. Values 568 to 586 are taken without gaps.
     */
    public static final int GET_MY_RED_FAILED = 571;

    //兑换红包
    public static final int GET_EX_RED_SUCESS = 572;
    /**
     * 573 answers the exchange request when it fails; its success is 572.
     */
    public static final int GET_EX_RED_FAILED = 573;

    //获取手气红包列表
    public static final int GET_LIST_OF_LUCKY_RED_SUCESS = 574;
    public static final int GET_LIST_OF_LUCKY_RED_FAILED = 575;

    //获取红包提示
    public static final int GET_RED_TIP_SUCESS = 576;
    /**
     * 577 is the tip failure. The jump codes that follow take 578 and 579.
     */
    public static final int GET_RED_TIP_FAILED = 577;

    //红包跳转
    public static final int UN_RED_ENVELOPE_JUMP = 578;
    /**
     * By name this is not a success and failure pair: UN_RED_ENVELOPE_JUMP is 578 and this field
     * is 579, both naming the jump step, with the UN form on the lower value.
     */
    public static final int RED_ENVELOPE_JUMP = 579;

    //活动兑换推送
    public static final int ACT_EX_PUSH = 580;

    //获取商家活动列表
    public static final int GET_LIST_OF_SHOP_ACT_SUCESS = 581;
    /**
     * 582 closes the shop-activity pair. ACT_EX_PUSH at 580 stands alone, with no failure code
     * beside it.
     */
    public static final int GET_LIST_OF_SHOP_ACT_FAILED = 582;

    //获取礼品
    public static final int GET_GIFT_SUCCESS = 583;
    /**
     * The gift failure is 584. The next two fields, 585 and 586, are single dialog codes rather
     * than a pair, so the plus-one rule gives nothing for them.
     */
    public static final int GET_GIFT_FAILED = 584;

    //关闭对话框
    public static final int CLOSE_DIALOG = 585;
    //活动对话框
    public static final int ACT_DIALOG = 586;

    //获取红包列表
    public static final int GET_RED_LIST_SUCCESS = 587;
    /**
     * The red-list failure is 588, and the preferential-info pairs follow directly at 589 to 594.
     */
    public static final int GET_RED_LIST_FAILED = 588;

    //获取优惠信息列表
    public static final int GET_PREFERENTIAL_INFO_LIST_SUCCESS = 589;
    /**
     * 590 reports the preferential list failing. The MORE list below uses 591 and 592, so the two
     * list requests are told apart by value.
     */
    public static final int GET_PREFERENTIAL_INFO_LIST_FAILED = 590;

    //获取更多优惠信息列表
    public static final int GET_PREFERENTIAL_INFO_MORE_LIST_SUCCESS = 591;
    public static final int GET_PREFERENTIAL_INFO_MORE_LIST_FAILED = 592;

    //获取优惠信息详情
    public static final int GET_PREFERENTIAL_INFO_DETAIL_SUCCESS = 593;
    /**
     * The detail failure is 594. No field holds 595 or 596, and the next pair starts at 597.
     */
    public static final int GET_PREFERENTIAL_INFO_DETAIL_FAILED = 594;

    //确认收货
    public static final int CONFIRM_GET_GOODS_SUCCESS = 597;
    /**
     * From 597 to 796 every value is taken, so a new operation in the low band needs a number
     * above 796 or a free slot below 597, such as 595.
     */
    public static final int CONFIRM_GET_GOODS_FAILED = 598;

    //获取订单支付时间
    public static final int GET_ORDER_PAYTIME_SUCCESS = 599;
    /**
     * The pay-time failure is 600. The pairs after this one mix FAIL and FAILED suffixes, so names
     * have to be copied exactly rather than guessed.
     */
    public static final int GET_ORDER_PAYTIME_FAILED = 600;

    //获取商家支付配置
    public static final int GET_MERCHANTS_PAYCONFIG_SUCESS = 601;
    /**
     * GET_MERCHANTS_PAYCONFIG_FAIL, 602, pairs a FAIL suffix with SUCESS on its partner.
     */
    public static final int GET_MERCHANTS_PAYCONFIG_FAIL = 602;

    //发布活动帖子
    public static final int ADD_ACT_POST_SUCCESS = 603;
    public static final int ADD_ACT_POST_FAIL = 604;

    //获取借款申请列表
    public static final int GET_LOAN_APPLICATION_LIST_SUCCESS = 605;
    /**
     * 606 ends the loan-application list pair; the add and detail requests follow at 607 to 610.
     */
    public static final int GET_LOAN_APPLICATION_LIST_FAIL = 606;

    //新增借款申请
    public static final int ADD_LOAN_APPLICATION_SUCCESS = 607;
    public static final int ADD_LOAN_APPLICATION_FAIL = 608;

    //获取借款申请详情
    public static final int GET_LOAN_APPLICATION_DETAIL_SUCCESS = 609;
    /**
     * The loan-application detail failure is 610, one above success 609.
     */
    public static final int GET_LOAN_APPLICATION_DETAIL_FAIL = 610;

    //申请参加活动
    public static final int APPLY_JOIN_ACT_SUCCESS = 611;
    /**
     * 612 reports a failed request to join an activity; 611 is its success.
     */
    public static final int APPLY_JOIN_ACT_FAIL = 612;

    //获取参加活动列表
    public static final int GET_JOIN_ACT_LIST_SUCCESS = 613;
    public static final int GET_JOIN_ACT_LIST_FAIL = 614;

    //搜索帖子
    public static final int SEARCH_POST_SUCCESS = 615;
    /**
     * SEARCH_POST and SEARCH_POST_MORE take 615/616 and 617/618, so the two searches report under
     * different numbers.
     */
    public static final int SEARCH_POST_FAIL = 616;

    //搜索更多帖子
    public static final int SEARCH_POST_MORE_SUCCESS = 617;
    public static final int SEARCH_POST_MORE_FAIL = 618;

    //根据城市名获取社区列表
    public static final int GET_COMM_LIST_BY_CITYNAME_SUCESS = 619;
    public static final int GET_COMM_LIST_BY_CITYNAME_FAIL = 620;

    //获取省市区列表
    public static final int GET_PROVINCE_CITY_REGION_LIST_SUCESS = 621;
    /**
     * 622 reports a failed province, city and region list. GET_PROVINCE_AND_CITY_FAILED at 668 is
     * a separate code.
     */
    public static final int GET_PROVINCE_CITY_REGION_LIST_FAIL = 622;

    //解封用户账号
    public static final int UNBLOCKED_USER_ACCOUNT_SUCESS = 623;
    /**
     * 624 is the failure code for unblocking an account; success is 623.
     */
    public static final int UNBLOCKED_USER_ACCOUNT_FAIL = 624;

    //获取单条最新邻里帖子
    public static final int GET_ONE_NEW_NEIGHBOR_POST_SUCCESS = 625;
    /**
     * 626 covers fetching a single neighbor post and differs from GET_NEW_NEIGHBOR_POSTS_FAILED
     * (293) for the list, so each request reports under its own number.
     */
    public static final int GET_ONE_NEW_NEIGHBOR_POST_FAIL = 626;

    //获取通知详情
    public static final int GET_NOTICE_DETAIL_SUCCESS = 627;
    /**
     * GET_NOTICE_DETAIL_FAIL is 628, while GET_PROPERTY_NOTICE_INFO_FAILED is 221. Both name a
     * notice-detail failure, but a case on one value does not match the other.
     */
    public static final int GET_NOTICE_DETAIL_FAIL = 628;

    //获取我的邀请数量
    public static final int GET_MY_INVITE_COUNT_SUCCESS = 629;
    public static final int GET_MY_INVITE_COUNT_FAIL = 630;

    //获取奖励规则
    public static final int GET_REWARD_RULE_SUCCESS = 631;
    /**
     * 632 is the reward-rule failure, following the invite-count pair at 629 and 630.
     */
    public static final int GET_REWARD_RULE_FAIL = 632;

    //获取最新我的邀请列表
    public static final int GET_MY_INVITE_NEW_LIST_SUCCESS = 633;
    /**
     * The new and more invite lists take 633/634 and 635/636, so the two requests reach a receiver
     * as different codes.
     */
    public static final int GET_MY_INVITE_NEW_LIST_FAIL = 634;

    //获取更多我的邀请列表
    public static final int GET_MY_INVITE_MORE_LIST_SUCCESS = 635;
    public static final int GET_MY_INVITE_MORE_LIST_FAIL = 636;

    //删除我的帖子
    public static final int DELETE_MY_POST_SUCCESS = 637;
    /**
     * 638 reports a failed delete of the user's own post. DELETE_REPLY_FAILED (345) is the
     * separate code for replies.
     */
    public static final int DELETE_MY_POST_FAIL = 638;

    //获取增值方案
    public static final int GET_ADD_VALUE_PLAN_SUCCESS = 639;
    public static final int GET_ADD_VALUE_PLAN_FAIL = 640;

    //获取物业绑定用户的房间列表
    public static final int GET_USER_ROOM_LIST_SUCCESS = 641;
    /**
     * 642 is the room-list failure and is separate from GET_USER_ROOM_FAILED (465) for the
     * single-room request.
     */
    public static final int GET_USER_ROOM_LIST_FAIL = 642;

    //设置用户默认房间
    public static final int SET_USER_DEFALUT_ROOM_SUCCESS = 643;
    /**
     * SET_USER_DEFALUT_ROOM_FAIL is spelled as declared; its value is 644.
     */
    public static final int SET_USER_DEFALUT_ROOM_FAIL = 644;

    //删除用户房间
    public static final int DEL_USER_ROOM_SUCCESS = 645;
    public static final int DEL_USER_ROOM_FAIL = 646;

    //获取楼栋
    public static final int GET_BUILDINGS_SUCCESS = 647;
    /**
     * Codes 647 to 656 cover buildings, units, floors, rooms, then adding a room, in that order.
     * Each takes two numbers, with success on the odd one.
     */
    public static final int GET_BUILDINGS_FAILED = 648;

    //获取单元
    public static final int GET_UNITS_SUCCESS = 649;
    public static final int GET_UNITS_FAILED = 650;

    //获取楼层
    public static final int GET_FLOORS_SUCCESS = 651;
    public static final int GET_FLOORS_FAILED = 652;

    //获取房间
    public static final int GET_ROOMS_SUCCESS = 653;
    /**
     * 654 reports a failed room fetch; ADD_ROOM follows at 655 and 656.
     */
    public static final int GET_ROOMS_FAILED = 654;

    //添加房间
    public static final int ADD_ROOM_SUCCESS = 655;
    /**
     * Adding a room fails with 656, which is distinct from the add-room invite-code check failure
     * at 790.
     */
    public static final int ADD_ROOM_FAILED = 656;

    //获取物业信息（新）
    public static final int GET_PROPERTY_INFO_NEW_SUCCESS = 657;
    /**
     * GET_PROPERTY_INFO_NEW_FAILED (658) differs from GET_PROPERTY_INFO_FAILED (171), so code that
     * sends one and switches on the other will not match.
     */
    public static final int GET_PROPERTY_INFO_NEW_FAILED = 658;

    //获取我的银行卡列表
    public static final int GET_MY_BANK_CARD_LIST_SUCESS = 659;
    /**
     * The bank-card list failure is 660. The recharge bank-card list at 717 and 718 is a separate
     * pair.
     */
    public static final int GET_MY_BANK_CARD_LIST_FAILED = 660;

    //删除银行卡
    public static final int DEL_BANK_CARD_SUCESS = 661;
    public static final int DEL_BANK_CARD_FAILED = 662;

    //添加银行卡
    public static final int ADD_BANK_CARD_SUCESS = 663;
    public static final int ADD_BANK_CARD_FAILED = 664;

    //检查是否绑定银行卡
    public static final int CHECK_IS_BIND_BANK_CARD_SUCESS = 665;
    /**
     * 666 reports a failed check of whether a bank card is bound.
     */
    public static final int CHECK_IS_BIND_BANK_CARD_FAILED = 666;

    //获取省份和城市
    public static final int GET_PROVINCE_AND_CITY_SUCESS = 667;
    /**
     * The province-and-city failure, 668, is apart from the province-city-region pair at 621 and
     * 622.
     */
    public static final int GET_PROVINCE_AND_CITY_FAILED = 668;

    //获取基础信息数组
    public static final int GET_BASICINFO_ARRAY_SUCESS = 669;
    public static final int GET_BASICINFO_ARRAY_FAILED = 670;

    //检查是否首次借款
    public static final int CHECK_IS_FIRST_BORROWING_SUCESS = 671;
    public static final int CHECK_IS_FIRST_BORROWING_FAILED = 672;

    //获取家庭信息
    public static final int GET_FAMILY_INFO_SUCESS = 673;
    /**
     * 674 reports a failed family-info fetch; the update pair follows at 675 and 676.
     */
    public static final int GET_FAMILY_INFO_FAILED = 674;

    //更新家庭信息
    public static final int UPDATE_FAMILY_INFO_SUCESS = 675;
    public static final int UPDATE_FAMILY_INFO_FAILED = 676;

    //获取借款用户信息
    public static final int GET_PERSON_LOAN_USER_INFO_SUCESS = 677;
    public static final int GET_PERSON_LOAN_USER_INFO_FAILED = 678;

    //更新借款用户信息
    public static final int UPDATE_PERSON_LOAN_USER_INFO_SUCESS = 679;
    /**
     * The loan user info update fails with 680; the fetch pair sits just below at 677 and 678.
     */
    public static final int UPDATE_PERSON_LOAN_USER_INFO_FAILED = 680;

    //获取教育工作信息
    public static final int GET_EDUCATION_WORK_INFO_SUCESS = 681;
    public static final int GET_EDUCATION_WORK_INFO_FAILED = 682;

    //更新教育工作信息
    public static final int UPDATE_EDUCATION_WORK_INFO_SUCESS = 683;
    /**
     * Updating education and work info fails with 684; the fetch uses 681 and 682.
     */
    public static final int UPDATE_EDUCATION_WORK_INFO_FAILED = 684;

    //获取用户房产信息列表
    public static final int GET_USER_HOUSE_INFO_LIST_SUCCESS = 685;
    /**
     * 686 is the house-info list failure. This pair is spelled SUCCESS, not SUCESS like its
     * neighbours.
     */
    public static final int GET_USER_HOUSE_INFO_LIST_FAILED = 686;

    //获取资产信息
    public static final int GET_ASSETS_INFO_SUCESS = 687;
    public static final int GET_ASSETS_INFO_FAILED = 688;

    //更新资产信息
    public static final int UPDATE_ASSETS_INFO_SUCESS = 689;
    public static final int UPDATE_ASSETS_INFO_FAILED = 690;

    //获取用户信用
    public static final int GET_USER_CREDIT_SUCESS = 691;
    public static final int GET_USER_CREDIT_FAILED = 692;

    //查询还款计划
    public static final int QUERY_REFUND_PLAN_SUCESS = 693;
    /**
     * 694 is the refund-plan query failure.
     */
    public static final int QUERY_REFUND_PLAN_FAILED = 694;

    //新增或更新借款信息
    public static final int ADD_OR_UPDATE_LOAN_INFO_SUCESS = 695;
    /**
     * A single pair, 695 and 696, serves both adding and updating loan info, as the name says.
     */
    public static final int ADD_OR_UPDATE_LOAN_INFO_FAILED = 696;

    //获取借款信息详情
    public static final int GET_PERSON_LOAN_INFO_DETAIL_SUCESS = 697;
    public static final int GET_PERSON_LOAN_INFO_DETAIL_FAILED = 698;

    //获取银行列表
    public static final int GET_BANK_LIST_SUCESS = 699;
    public static final int GET_BANK_LIST_FAILED = 700;

    //获取推荐产品列表
    public static final int GET_TUIJIAN_CHANPIN_LIST_SUCESS = 701;
    /**
     * 702 is the failure code for the TUIJIAN_CHANPIN list.
     */
    public static final int GET_TUIJIAN_CHANPIN_LIST_FAILED = 702;

    //获取最新借款列表
    public static final int GET_PERSON_BORROW_NEW_LIST_SUCESS = 703;
    /**
     * The borrow new list and more list take 703/704 and 705/706.
     */
    public static final int GET_PERSON_BORROW_NEW_LIST_FAILED = 704;

    //获取更多借款列表
    public static final int GET_PERSON_BORROW_MORE_LIST_SUCESS = 705;
    public static final int GET_PERSON_BORROW_MORE_LIST_FAILED = 706;

    //获取投资记录列表
    public static final int GET_TOUZI_RECORD_LIST_SUCESS = 707;
    /**
     * 708 is the failure for the TOUZI record list.
     */
    public static final int GET_TOUZI_RECORD_LIST_FAILED = 708;

    //获取产品详情
    public static final int GET_PRODUCT_DETAIL_SUCESS = 709;
    public static final int GET_PRODUCT_DETAIL_FAILED = 710;

    //实名认证
    public static final int REAL_NAME_AUTHENTICATION_SUCESS = 711;
    /**
     * 712 reports failed real-name authentication. GET_REAL_NAME_INFO_FAILED (720) is a separate
     * fetch code.
     */
    public static final int REAL_NAME_AUTHENTICATION_FAILED = 712;

    //获取最大金额
    public static final int GET_MAX_MONEY_SUCESS = 713;
    public static final int GET_MAX_MONEY_FAILED = 714;

    //投资产品
    public static final int INVESTMENT_PRODUCT_SUCESS = 715;
    public static final int INVESTMENT_PRODUCT_FAILED = 716;

    //获取充值银行卡列表
    public static final int GET_RECHARGE_BANK_CARD_LIST_SUCESS = 717;
    public static final int GET_RECHARGE_BANK_CARD_LIST_FAILED = 718;

    //获取实名信息
    public static final int GET_REAL_NAME_INFO_SUCESS = 719;
    public static final int GET_REAL_NAME_INFO_FAILED = 720;

    //充值
    public static final int RECHARGE_SUCESS = 721;
    /**
     * The recharge failure is 722, one above success 721.
     */
    public static final int RECHARGE_FAILED = 722;

    //获取是否认证
    public static final int GET_IS_AUTH_SUCESS = 723;
    /**
     * 724 ends the run that started at 597, in declaration order. The low band resumes further
     * down at 725, after the 1000 and 2000 bands.
     */
    public static final int GET_IS_AUTH_FAILED = 724;

    //商品详情
    public static final int GOODS_DETAIL_MSG_SUCCESS = 1007;
    /**
     * The 1007 to 1036 band starts here, with success at 1007. Declaration order does not follow
     * numeric order, since 725 to 796 come later in the class.
     */
    public static final int GOODS_DETAIL_MSG_FAILED = 1008;

    //商品销售详情
    public static final int GOODS_SALE_DETAIL_MSG_SUCCESS = 1009;
    public static final int GOODS_SALE_DETAIL_MSG_FAILED = 1010;

    //提交评论
    public static final int SUBMIT_COMMENT_MSG_SUCCESS = 1011;
    /**
     * Comment submission fails with 1012.
     */
    public static final int SUBMIT_COMMENT_MSG_FAILED = 1012;

    //订单评价列表
    public static final int ORDER_EVALUATE_LIST_MSG_SUCCESS = 1013;
    /**
     * The order evaluation list uses 1013 and 1014. No field holds 1015 or 1016, and goods
     * evaluation detail picks up at 1017.
     */
    public static final int ORDER_EVALUATE_LIST_MSG_FAILED = 1014;

    //商品评价详情
    public static final int GOODS_EVALUATE_DETAIL_MSG_SUCCESS = 1017;
    public static final int GOODS_EVALUATE_DETAIL_MSG_FAILED = 1018;

    //用户注册校验
    public static final int USER_REGISTER_CHECK_SUCCESS = 1019;
    /**
     * 1020 is the registration check failure. The check of other registration info follows at 1021
     * and 1022.
     */
    public static final int USER_REGISTER_CHECK_FAILED = 1020;

    //用户注册校验其他信息
    public static final int USER_REGISTER_CHECK_OTHER_INFO_SUCCESS = 1021;
    public static final int USER_REGISTER_CHECK_OTHER_INFO_FAILED = 1022;

    //用户注册
    public static final int USER_REGISTER_SUCCESS = 1023;
    /**
     * USER_REGISTER_FAILED (1024) is a different code from REGISTER_FAILED (51), so a receiver
     * written for one registration result does not see the other.
     */
    public static final int USER_REGISTER_FAILED = 1024;

    //商品评价列表
    public static final int GOODS_EVALUATE_LIST_MSG_SUCCESS = 1025;
    public static final int GOODS_EVALUATE_LIST_MSG_FAILED = 1026;

    //更多商品评价列表
    public static final int GOODS_MORE_EVALUATE_LIST_MSG_SUCCESS = 1027;
    /**
     * GOODS_EVALUATE_LIST_MSG and GOODS_MORE_EVALUATE_LIST_MSG use 1025/1026 and 1027/1028.
     */
    public static final int GOODS_MORE_EVALUATE_LIST_MSG_FAILED = 1028;

    //获取存在于buluo但不存在于平台的用户
    public static final int GET_NOT_LOGIN_USER_INFO_SUCCESS = 1029;
    //获取存在于buluo但不存在于平台的用户
    public static final int GET_NOT_LOGIN_USER_INFO_FAILED = 1030;

    /**
     * 1031 is the success code for the add-community check. As elsewhere in this band, its failure
     * partner is one higher.
     */
    public static final int ADD_COMMUNITY_CHECK_SUCCESS = 1031;
    public static final int ADD_COMMUNITY_CHECK_FAILED = 1032;

    /**
     * In the type check for adding a community, success is 1033 and failure is 1034 on the next
     * line.
     */
    public static final int CHECK_ADD_COMMUNITY_TYPE_SUCCESS = 1033;
    public static final int CHECK_ADD_COMMUNITY_TYPE_FAILED = 1034;

    /**
     * 1035 and 1036 close the 1000 band, and the next field jumps to 2181.
     */
    public static final int CHECK_HOUSE_AUTH_SUCCESS = 1035;
    public static final int CHECK_HOUSE_AUTH_FAILED = 1036;

    /**
     * From here down to 2033, pairs are mostly declared in falling order of value, each about two
     * below the previous one. Image upload takes 2181 and 2182.
     */
    public static final int UPLOAD_IMAGE_FILE_SUCCESS = 2181;
    public static final int UPLOAD_IMAGE_FILE_FAILED = 2182;

    /**
     * USER_LOGOUT_SUCCESS (2179) is a separate code from LOGOUT_SUCCESS (480), so a case on one
     * value does not receive messages sent with the other.
     */
    public static final int USER_LOGOUT_SUCCESS = 2179;
    public static final int USER_LOGOUT_FAILED = 2180;

    public static final int GET_USER_LOGIN_INFO_SUCCESS = 2177;
    public static final int GET_USER_LOGIN_INFO_FAILED = 2178;

    /**
     * The VIP group detail pair is 2175 and 2176.
     */
    public static final int GET_VIP_GROUP_DETAIL_SUCCESS = 2175;
    public static final int GET_VIP_GROUP_DETAIL_FAILED = 2176;

    public static final int DELETE_ONE_MEMBER_CARD_SUCCESS = 2173;
    public static final int DELETE_ONE_MEMBER_CARD_FAILED = 2174;

    public static final int GET_MEMBER_CARD_DETAIL_SUCCESS = 2171;
    public static final int GET_MEMBER_CARD_DETAIL_FAILED = 2172;

    public static final int GET_ONE_MEMBER_CARD_SUCCESS = 2169;
    public static final int GET_ONE_MEMBER_CARD_FAILED = 2170;

    /**
     * The member card list pairs put MORE at 2167/2168 and NEW at 2165/2166, so here the NEW
     * request has the lower values.
     */
    public static final int GET_MY_MEMBER_CARD_LIST_MORE_SUCCESS = 2167;
    public static final int GET_MY_MEMBER_CARD_LIST_MORE_FAILED = 2168;

    public static final int GET_MY_MEMBER_CARD_LIST_NEW_SUCCESS = 2165;
    public static final int GET_MY_MEMBER_CARD_LIST_NEW_FAILED = 2166;

    /**
     * This pair is 2163 and 2164. The pair below starts at 2160, so no field holds 2162.
     */
    public static final int GET_CANCEL_ORDER_TEMPORARY_SUCCESS = 2163;
    public static final int GET_CANCEL_ORDER_TEMPORARY_FAILED = 2164;

    /**
     * Parity does not mark success. This pair puts success on the even 2160, the 2163 pair above
     * has an odd success, and the low band uses even successes such as 0 and 50.
     */
    public static final int GET_AFFIRM_PAY_SUCCESS = 2160;
    public static final int GET_AFFIRM_PAY_FAILED = 2161;

    public static final int GET_USE_CARD_SUCCESS = 2158;
    public static final int GET_USE_CARD_FAILED = 2159;

    public static final int GET_INQUIRE_PAY_MONEY_SUCCESS = 2156;
    public static final int GET_INQUIRE_PAY_MONEY_FAILED = 2157;

    public static final int GET_QUIT_CARD_SUCCESS = 2154;
    public static final int GET_QUIT_CARD_FAILED = 2155;

    public static final int GET_CONSUME_RECORD_SUCCESS = 2152;
    public static final int GET_CONSUME_RECORD_FAILED = 2153;

    /**
     * The failure name on the next line has a double underscore, so references must match it
     * exactly. The values are 2150 and 2151.
     */
    public static final int GET_VALUE_CARDT_DETAILS_SUCCESS = 2150;
    public static final int GET_VALUE_CARDT_DETAILS__FAILED = 2151;

    /**
     * 2149 is skipped, so the value-card list pair lands on 2147 and 2148.
     */
    public static final int GET_VALUE_CARDTLIST_SUCCESS = 2147;
    public static final int GET_VALUE_CARDTLIST__FAILED = 2148;

    /**
     * GET_NOREAD_NNMBER_SUCCESS and its __FAILED partner are spelled as declared; their values are
     * 2145 and 2146.
     */
    public static final int GET_NOREAD_NNMBER_SUCCESS = 2145;
    public static final int GET_NOREAD_NNMBER__FAILED = 2146;

    public static final int GET_CART_GOODS_REMAINING_NUM_SUCCESS = 2143;
    public static final int GET_CART_GOODS_REMAINING_NUM_FAILED = 2144;

    public static final int GET_NOREAD_ELECTRON_TICKET_NUM_SUCCESS = 2141;
    public static final int GET_NOREAD_ELECTRON_TICKET_NUM_FAILED = 2142;

    public static final int GET_ELECTRON_TICKET_SUCCESS = 2139;
    public static final int GET_ELECTRON_TICKET_FAILED = 2140;

    /**
     * GET_ELECTRON_TICKETLIST_SUCCESS and ACTIVITY_TYPE_SUCCESS both hold 2137, so a message with
     * what 2137 matches either name. Java also rejects the two as case labels in one switch,
     * because their constant values are equal.
     */
    public static final int GET_ELECTRON_TICKETLIST_SUCCESS = 2137;
    /**
     * 2138 is shared the same way with ACTIVITY_TYPE_FAILED.
     */
    public static final int GET_ELECTRON_TICKETLIST_FAILED = 2138;

    //活动类型
    public static final int ACTIVITY_TYPE_SUCCESS = 2137;
    /**
     * Holds the same value as GET_ELECTRON_TICKETLIST_FAILED, so comparing what against either
     * name gives the same result.
     */
    public static final int ACTIVITY_TYPE_FAILED = 2138;

    public static final int GET_POST_GREAT_LIST_SUCCESS = 2135;
    public static final int GET_POST_GREAT_LIST_FAILED = 2136;

    /**
     * The GREAT_BBS pair is 2133 and 2134, just below the post great list at 2135 and 2136.
     */
    public static final int GREAT_BBS_SUCCESS = 2133;
    public static final int GREAT_BBS_FAILED = 2134;

    public static final int QUERY_SHOP_IS_FREEZE_SUCCESS = 2131;
    public static final int QUERY_SHOP_IS_FREEZE_FAILED = 2132;

    /**
     * The ACTIVITY_DIALOG pair, 2129 and 2130, is separate from ACT_DIALOG (586).
     */
    public static final int ACTIVITY_DIALOG_SUCCESS = 2129;
    public static final int ACTIVITY_DIALOG_FAILED = 2130;

    public static final int SAVE_JPUSH_MSG_SUCCESS = 2127;
    public static final int SAVE_JPUSH_MSG_FAILED = 2128;

    /**
     * The pay-ticket codes span 2119 to 2126: unread count, new list, more list, then the usable
     * list, in rising order of value.
     */
    public static final int GET_CAN_USE_PAY_TICKET_LIST_SUCCESS = 2125;
    public static final int GET_CAN_USE_PAY_TICKET_LIST_FAILED = 2126;

    public static final int GET_MORE_PAY_TICKET_LIST_SUCCESS = 2123;
    public static final int GET_MORE_PAY_TICKET_LIST_FAILED = 2124;

    public static final int GET_NEW_PAY_TICKET_LIST_SUCCESS = 2121;
    public static final int GET_NEW_PAY_TICKET_LIST_FAILED = 2122;

    public static final int GET_NOREAD_PAY_TICKET_NUM_SUCCESS = 2119;
    public static final int GET_NOREAD_PAY_TICKET_NUM_FAILED = 2120;

    public static final int GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_SUCCESS = 2117;
    public static final int GET_GENERAL_PAYCOST_DAIJIAO_DETAIL_FAILED = 2118;

    public static final int GET_GENERAL_PAYCOST_SELECT_USER_SUCCESS = 2115;
    public static final int GET_GENERAL_PAYCOST_SELECT_USER_FAILED = 2116;

    public static final int GET_GENERAL_PAYCOST_DETAIL_SUCCESS = 2113;
    public static final int GET_GENERAL_PAYCOST_DETAIL_FAILED = 2114;

    public static final int GET_MORE_GENERAL_PAYCOST_LIST_SUCCESS = 2111;
    public static final int GET_MORE_GENERAL_PAYCOST_LIST_FAILED = 2112;

    /**
     * GET_GENERAL_PAYCOST_LIST at 2109 and the MORE list at 2111 keep the new list below the more
     * list.
     */
    public static final int GET_GENERAL_PAYCOST_LIST_SUCCESS = 2109;
    public static final int GET_GENERAL_PAYCOST_LIST_FAILED = 2110;

    public static final int GET_GENERAL_PAY_PERIOD_LIST_SUCCESS = 2107;
    public static final int GET_GENERAL_PAY_PERIOD_LIST_FAILED = 2108;

    public static final int GET_MORE_GENERAL_PAY_JIGOU_LIST_SUCCESS = 2105;
    public static final int GET_MORE_GENERAL_PAY_JIGOU_LIST_FAILED = 2106;

    public static final int GET_GENERAL_PAY_JIGOU_LIST_SUCCESS = 2103;
    public static final int GET_GENERAL_PAY_JIGOU_LIST_FAILED = 2104;

    /**
     * The pay type list is 2101 and 2102. No field holds 2099 or 2100, and the next pair starts at
     * 2097.
     */
    public static final int GET_PAY_TYPE_LIST_SUCCESS = 2101;
    public static final int GET_PAY_TYPE_LIST_FAILED = 2102;

    //获取更多教育缴费列表
    public static final int GET_MORE_EDUCATION_PAYCOST_LIST_SUCCESS = 2097;
    public static final int GET_MORE_EDUCATION_PAYCOST_LIST_FAILED = 2098;

    //获取教育缴费订单号
    public static final int GET_EDUCATION_PAYCOST_ORDERNO_SUCCESS = 2095;
    public static final int GET_EDUCATION_PAYCOST_ORDERNO_FAILED = 2096;

    public static final int GET_EDUCATION_PAYCOST_MONEY_SUCCESS = 2093;
    public static final int GET_EDUCATION_PAYCOST_MONEY_FAILED = 2094;

    public static final int GET_CLASS_LIST_BY_SCHOOL_SUCCESS = 2091;
    public static final int GET_CLASS_LIST_BY_SCHOOL_FAILED = 2092;

    /**
     * In the school lists, MORE is at 2089/2090 and NEW at 2087/2088.
     */
    public static final int GET_MORE_SCHOOL_LIST_SUCCESS = 2089;
    public static final int GET_MORE_SCHOOL_LIST_FAILED = 2090;

    public static final int GET_NEW_SCHOOL_LIST_SUCCESS = 2087;
    public static final int GET_NEW_SCHOOL_LIST_FAILED = 2088;

    public static final int GET_EDUCATION_PAYCOST_DETAIL_SUCCESS = 2085;
    public static final int GET_EDUCATION_PAYCOST_DETAIL_FAILED = 2086;

    public static final int GET_EDUCATION_PAYCOST_LIST_SUCCESS = 2083;
    public static final int GET_EDUCATION_PAYCOST_LIST_FAILED = 2084;

    public static final int ADD_ORDER_GET_COUPON_SUCCESS = 2081;
    /**
     * ADD_ORDER_GET_COUPON_FAIL (2082) ends in FAIL, while most pairs in this band use FAILED.
     */
    public static final int ADD_ORDER_GET_COUPON_FAIL = 2082;

    /**
     * CONFRIM_ORDER_SUCCESS keeps its spelling as declared, and its partner 2080 ends in FAIL.
     */
    public static final int CONFRIM_ORDER_SUCCESS = 2079;
    public static final int CONFRIM_ORDER_FAIL = 2080;

    public static final int CHECK_USER_AND_GOODS_DATA_SUCCESS = 2077;
    public static final int CHECK_USER_AND_GOODS_DATA_FAILED = 2078;

    public static final int GET_MY_TICKET_DETAIL_SUCCESS = 2075;
    public static final int GET_MY_TICKET_DETAIL_FAILED = 2076;

    public static final int GET_MORE_TICKET_LIST_SUCCESS = 2073;
    public static final int GET_MORE_TICKET_LIST_FAILED = 2074;

    public static final int GET_NEW_TICKET_LIST_SUCCESS = 2071;
    public static final int GET_NEW_TICKET_LIST_FAILED = 2072;

    public static final int GET_NOREAD_TICKET_NUM_SUCCESS = 2069;
    public static final int GET_NOREAD_TICKET_NUM_FAILED = 2070;

    /**
     * APPLY_CANCEL_ORDER (2067/2068) is distinct from CANCEL_ORDER (114/115) and
     * GET_CANCEL_ORDER_TEMPORARY (2163/2164).
     */
    public static final int APPLY_CANCEL_ORDER_SUCCESS = 2067;
    public static final int APPLY_CANCEL_ORDER_FAILED = 2068;

    /**
     * The address delete pair is 2065 and 2066, far from ADD_ADDRESS at 280 and 281.
     */
    public static final int DEL_ADDRESS_INFO_SUCCESS = 2065;
    public static final int DEL_ADDRESS_INFO_FAILED = 2066;

    public static final int GET_PAYCOST_LIST_SUCCESS = 2063;
    public static final int GET_PAYCOST_LIST_FAILED = 2064;

    public static final int GET_PAYCOST_DETAIL_SUCCESS = 2061;
    public static final int GET_PAYCOST_DETAIL_FAILED = 2062;

    /**
     * Here the failure is declared before the success, 2060 then 2059. The values still put
     * failure one above success, so line order does not change the pairing.
     */
    public static final int GET_PAYCOST_FAILED = 2060;
    public static final int GET_PAYCOST_SUCCESS = 2059;

    public static final int GET_PAYCOST_VERIFYCODE_SUCCESS = 2057;
    public static final int GET_PAYCOST_VERIFYCODE_FAILED = 2058;

    public static final int GET_PAYCOST_INFO_SUCCESS = 2055;
    public static final int GET_PAYCOST_INFO_FAILED = 2056;

    public static final int GET_PAYCOST_TYPELIST_SUCCESS = 2053;
    public static final int GET_PAYCOST_TYPELIST_FAILED = 2054;

    public static final int GET_PAYCOST_CITYLIST_SUCCESS = 2051;
    public static final int GET_PAYCOST_CITYLIST_FAILED = 2052;

    /**
     * The redbag shop list pair is 2049 and 2050, directly above the share-info pair at 2047 and
     * 2048.
     */
    public static final int GET_REDBAG_SHOP_LIST_SUCCESS = 2049;
    public static final int GET_REDBAG_SHOP_LIST_FAILED = 2050;

    public static final int GET_REDBAG_SHARE_INFO_SUCCESS = 2047;
    public static final int GET_REDBAG_SHARE_INFO_FAILED = 2048;

    /**
     * MOVE_ORDER_DATA takes 2043 and 2044 and is declared before CHECK_ONLINEPAY at 2045 and 2046,
     * so here declaration order runs upward against the falling order around it.
     */
    public static final int MOVE_ORDER_DATA_SUCCESS = 2043;
    public static final int MOVE_ORDER_DATA_FAILED = 2044;

    public static final int CHECK_ONLINEPAY_RES_SUCCESS = 2045;
    public static final int CHECK_ONLINEPAY_RES_FAILED = 2046;

    /**
     * UPGRADE_COMMUNITY_SHEQUN (2041/2042) is separate from UPGRADE_COMMUNITY (2033/2034) below.
     */
    public static final int UPGRADE_COMMUNITY_SHEQUN_SUCCESS = 2041;
    public static final int UPGRADE_COMMUNITY_SHEQUN_FAILED = 2042;

    public static final int ADD_MEMBER_CODE_SUCCESS = 2039;
    public static final int ADD_MEMBER_CODE_FAILED = 2040;

    //获取注册邀请配置参数
    public static final int GET_INVITATION_SET_SUCCESS = 2037;
    public static final int GET_INVITATION_SET_FAILED = 2038;
    
    //发送短信分享
    public static final int SEND_SMS_SHARE_SUCCESS = 2035;
    public static final int SEND_SMS_SHARE_FAILED = 2036;
    
    //升级社区
    public static final int UPGRADE_COMMUNITY_SUCCESS = 2033;
    /**
     * 2033 is the lowest value in the 2000 band. Apart from 2099, 2100, 2149 and 2162, every
     * number from 2033 to 2200 is taken.
     */
    public static final int UPGRADE_COMMUNITY_FAILED = 2034;

    //转发邻里动态到商圈
    public static final int FORWARD_TO_NEIGHBOR_SUCESS = 725;
    /**
     * The low band resumes at 725, directly after GET_IS_AUTH at 723 and 724, so from 597 to 796
     * the values run without a gap across both stretches of declarations.
     */
    public static final int FORWARD_TO_NEIGHBOR_FAILED = 726;

    //获取金额和余额
    public static final int GET_AMOUNT_AND_BANLANCE_SUCESS = 727;
    /**
     * GET_AMOUNT_AND_BANLANCE is spelled as declared; it takes 727 and 728.
     */
    public static final int GET_AMOUNT_AND_BANLANCE_FAILED = 728;

    //提现
    public static final int WITHDRAWAL_SUCESS = 729;
    public static final int WITHDRAWAL_FAIL = 730;

    //获取最新交易记录列表
    public static final int GET_NEW_TRANSACTION_RECORDS_LIST_SUCESS = 731;
    /**
     * The new and more transaction-record lists take 731/732 and 733/734, so a receiver can tell
     * the two requests apart by code.
     */
    public static final int GET_NEW_TRANSACTION_RECORDS_LIST_FAIL = 732;

    //获取更多交易记录列表
    public static final int GET_MORE_TRANSACTION_RECORDS_LIST_SUCESS = 733;
    public static final int GET_MORE_TRANSACTION_RECORDS_LIST_FAIL = 734;

    //获取已经借款的用户
    public static final int GET_HAS_BORROW_USERS_SUCESS = 735;
    public static final int GET_HAS_BORROW_USERS_FAIL = 736;

    //获取资产类型
    public static final int GET_TOTAL_ASSETS_TYPE_LIST_SUCESS = 737;
    public static final int GET_TOTAL_ASSETS_TYPE_LIST_FAIL = 738;

    //最新借款确认和放款中
    public static final int GET_NEW_MY_BORROWING_LIST_SUCESS = 739;
    public static final int GET_NEW_MY_BORROWING_LIST_FAIL = 740;

    //获取更多借款确认和放款中
    public static final int GET_MORE_MY_BORROWING_LIST_SUCESS = 741;
    /**
     * Borrowing confirmation lists take 739/740 for new and 741/742 for more; the liabilities
     * total follows at 743 and 744.
     */
    public static final int GET_MORE_MY_BORROWING_LIST_FAIL = 742;

    //获取负债总金额
    public static final int GET_TOTAL_LIABILITIES_AMOUNT_SUCESS = 743;
    public static final int GET_TOTAL_LIABILITIES_AMOUNT_FAIL = 744;

    //最新申请记录列表
    public static final int GET_NEW_APPLY_MY_BORROWING_LIST_SUCESS = 745;
    /**
     * The applied-borrowing lists are 745/746 for new and 747/748 for more.
     */
    public static final int GET_NEW_APPLY_MY_BORROWING_LIST_FAIL = 746;

    //更多申请记录列表
    public static final int GET_MORE_APPLY_MY_BORROWING_LIST_SUCESS = 747;
    public static final int GET_MORE_APPLY_MY_BORROWING_LIST_FAIL = 748;

    //最新预借款列表
    public static final int GET_NEW_READY_MY_BORROWING_LIST_SUCESS = 749;
    public static final int GET_NEW_READY_MY_BORROWING_LIST_FAIL = 750;

    //更多预借款列表
    public static final int GET_MORE_READY_MY_BORROWING_LIST_SUCESS = 751;
    /**
     * The ready-borrowing lists are 749/750 for new and 751/752 for more, followed by the detail
     * pair at 753 and 754.
     */
    public static final int GET_MORE_READY_MY_BORROWING_LIST_FAIL = 752;

    //获取预借款详情
    public static final int GET_READY_BORROW_DETAIL_SUCESS = 753;
    public static final int GET_READY_BORROW_DETAIL_FAIL = 754;

    //最新方案预借款列表
    public static final int GET_NEW_READY_MY_BORROWING_PLAN_LIST_SUCESS = 755;
    public static final int GET_NEW_READY_MY_BORROWING_PLAN_LIST_FAIL = 756;

    //更多方案预借款列表
    public static final int GET_MORE_READY_MY_BORROWING_PLAN_LIST_SUCESS = 757;
    /**
     * The borrowing plan lists take 755 to 758. The investment lists below repeat this layout at
     * 759 to 770.
     */
    public static final int GET_MORE_READY_MY_BORROWING_PLAN_LIST_FAIL = 758;

    //最新申请投资列表
    public static final int GET_NEW_APPLY_MY_INVESTMENT_LIST_SUCESS = 759;
    public static final int GET_NEW_APPLY_MY_INVESTMENT_LIST_FAIL = 760;

    //更多申请投资列表
    public static final int GET_MORE_APPLY_MY_INVESTMENT_LIST_SUCESS = 761;
    public static final int GET_MORE_APPLY_MY_INVESTMENT_LIST_FAIL = 762;

    //最新已投资列表
    public static final int GET_NEW_READY_MY_INVESTMENT_LIST_SUCESS = 763;
    public static final int GET_NEW_READY_MY_INVESTMENT_LIST_FAIL = 764;

    //更多已投资列表
    public static final int GET_MORE_READY_MY_INVESTMENT_LIST_SUCESS = 765;
    /**
     * Investment lists go apply new/more at 759 to 762, ready new/more at 763 to 766, and plan
     * new/more at 767 to 770.
     */
    public static final int GET_MORE_READY_MY_INVESTMENT_LIST_FAIL = 766;

    //最新已投资方案内容
    public static final int GET_NEW_READY_MY_INVESTMENT_PLAN_LIST_SUCESS = 767;
    public static final int GET_NEW_READY_MY_INVESTMENT_PLAN_LIST_FAIL = 768;

    //更多已投资方案内容
    public static final int GET_MORE_READY_MY_INVESTMENT_PLAN_LIST_SUCESS = 769;
    public static final int GET_MORE_READY_MY_INVESTMENT_PLAN_LIST_FAIL = 770;

    //获取预投资详情
    public static final int GET_READY_INVESTMENT_DETAIL_SUCESS = 771;
    public static final int GET_READY_INVESTMENT_DETAIL_FAIL = 772;

    //获取热门城市列表
    public static final int GET_HOT_CITY_LIST_SUCESS = 773;
    public static final int GET_HOT_CITY_LIST_FAIL = 774;

    //测试支付密码真实姓名
    public static final int CHECK_PAYCODE_REALNAME_SUCCESS = 775;
    /**
     * 776 is separate from CHECK_USERINFO_PAYCODE_FAILED (532), so the real-name pay-code check
     * and the plain pay-code check report differently.
     */
    public static final int CHECK_PAYCODE_REALNAME_FAILED = 776;

    //获取未读通知数量
    public static final int GET_NO_READ_NOTICE_NUM_SUCCESS = 777;
    /**
     * 778 is the unread-notice count failure. The GET_NOREAD_NNMBER pair at 2145 and 2146 is a
     * separate code.
     */
    public static final int GET_NO_READ_NOTICE_NUM_FAILED = 778;

    //更新通知已读状态
    public static final int UPDATE_READ_NOTICE_STATUS_SUCCESS = 779;
    public static final int UPDATE_READ_NOTICE_STATUS_FAILED = 780;

    //检查新物业消息
    public static final int CHECK_NEW_PROPERTY_MSG_SUCCESS = 781;
    /**
     * CHECK_NEW_PROPERTY_MSG (781/782) differs from CHECK_NEW_PROPERTY (372/373), so a case on one
     * value does not match the other.
     */
    public static final int CHECK_NEW_PROPERTY_MSG_FAILED = 782;

    //检查新优惠信息消息
    public static final int CHECK_NEW_PREFERECEINFO_MSG_SUCCESS = 783;
    public static final int CHECK_NEW_PREFERECEINFO_MSG_FAILED = 784;

    //发送帖子给用户
    public static final int SEND_POST_TO_USERS_SUCCESS = 785;
    public static final int SEND_POST_TO_USERS_FAILED = 786;

    //新增转发帖子
    public static final int ADD_ZHUANFA_POST_SUCCESS = 787;
    /**
     * ADD_ZHUANFA_POST takes 787 and 788 and is separate from FORWARD_TO_NEIGHBOR at 725 and 726.
     */
    public static final int ADD_ZHUANFA_POST_FAILED = 788;

    //检测addRoom验证码
    public static final int ADDROOM_CHECK_INVITE_CODE_SUCCESS = 789;
    /**
     * ADDROOM_CHECK_INVITE_CODE (789/790) is separate from CHECK_INVITE_CODE (60/61).
     */
    public static final int ADDROOM_CHECK_INVITE_CODE_FAILED = 790;

    //最新置顶通知列表
    public static final int GET_NEW_TOP_NOTICE_LIST_SUCESS = 791;
    public static final int GET_NEW_TOP_NOTICE_LIST_FAIL = 792;

    //更多置顶通知列表
    public static final int GET_MORE_TOP_NOTICE_LIST_SUCESS = 793;
    /**
     * The top notice lists take 791/792 for new and 793/794 for more.
     */
    public static final int GET_MORE_TOP_NOTICE_LIST_FAIL = 794;

    //检查新订单消息
    public static final int CHECK_NEW_ORDER_MSG_SUCCESS = 795;
    /**
     * 796 is the highest value in the low band, and the next field jumps to 2199.
     */
    public static final int CHECK_NEW_ORDER_MSG_FAILED = 796;

    /**
     * DOWNLOAD_CCODE_FILE takes 2199 and 2200, the highest values in the class.
     */
    public static final int DOWNLOAD_CCODE_FILE_SUCCESS = 2199;
    public static final int DOWNLOAD_CCODE_FILE_FAILED = 2200;

    //获取Token改变后的用户信息
    public static final int UPDATE_ONE_TOKEN_USER_INFO_SUCCESS = 2197;
    public static final int UPDATE_ONE_TOKEN_USER_INFO_FAILED = 2198;

    //重新获取存在与token表中的所有的用户信息
    public static final int GET_ONE_TOKEN_SUCCESS = 2195;
    /**
     * 2196 is the failure partner of 2195, just below the token user-info update pair at 2197 and
     * 2198.
     */
    public static final int GET_ONE_TOKEN_FAILED = 2196;

    //根据key获取时间列表
    public static final int GET_GENERAL_TIME_LIST_BY_KEY_SUCCESS = 2193;
    public static final int GET_GENERAL_TIME_LIST_BY_KEY_FAILED = 2194;

    //获取最新缴费记录
    public static final int GET_GENERAL_PAYCOST_NEW_RECORD_SUCCESS = 2191;
    public static final int GET_GENERAL_PAYCOST_NEW_RECORD_FAILED = 2192;

    //获取缴费红点标识
    public static final int GET_GENERAL_PAYCOST_GET_RED_FLAG_SUCCESS = 2189;
    /**
     * The red-flag pair, 2189 and 2190, together with the PIAOPIAO pairs below, fills 2185 to
     * 2190.
     */
    public static final int GET_GENERAL_PAYCOST_GET_RED_FLAG_FAILED = 2190;


    //最新票票列表
    public static final int GET_NEW_PIAOPIAO_LIST_SUCCESS = 2185;
    /**
     * The NEW list at 2185/2186 sits below the MORE list at 2187/2188.
     */
    public static final int GET_NEW_PIAOPIAO_LIST_FAILED = 2186;

    //更多票票列表
    public static final int GET_MORE_PIAOPIAO_LIST_SUCCESS = 2187;
    public static final int GET_MORE_PIAOPIAO_LIST_FAILED = 2188;

    //上传语音文件
    public static final int UPLOAD_VOICE_FILE_SUCCESS = 2183;
    /**
     * With 2183 and 2184, every value from 2163 to 2200 is taken. A new pair in this band needs
     * one of 2162, 2149, 2099 or 2100, or a number above 2200.
     */
    public static final int UPLOAD_VOICE_FILE_FAILED = 2184;

    //添加图片/语音对话框选项
    public static final int ADD_PIC_VOICE_DIALOG_VOICE = -1000;
    /**
     * The camera option is -1001. The dialog codes count down from -1000, below every request code
     * in the class, all of which are zero or above.
     */
    public static final int ADD_PIC_VOICE_DIALOG_CAMERA = -1001;
    /**
     * The album option is -1002.
     */
    public static final int ADD_PIC_VOICE_DIALOG_ALBUM = -1002;
    /**
     * The cancel option is -1003, and VIEW_VOICE_DIALOG_DELETE continues the count at -1004.
     */
    public static final int ADD_PIC_VOICE_DIALOG_CANCEL = -1003;

    //查看语音对话框删除
    public static final int VIEW_VOICE_DIALOG_DELETE = -1004;
 }
