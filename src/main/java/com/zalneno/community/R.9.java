package com.zalneno.community;

public final class R {

    public static final class raw {
        public static final int beep=0x7f050000;
        public static final int china_city_name=0x7f050001;
        public static final int realm_properties=0x7f050002;
        public static final int safe=0x7f050003;
    }

    public static final class string {
        public static final int hello_world=2131165185;
        public static final int app_name=2131165184;

        public static final int action_settings=2131165186;

        public static final int share_to=2131165189;

        public static final int sharing=2131165188;

        public static final int shake2share=2131165200;

        public static final int finish=2131165187;

        public static final int cancel=2131165201;

        public static final int share_completed=2131165192;

        public static final int share_canceled=2131165193;

        public static final int pull_to_refresh=2131165197;

        public static final int release_to_refresh=2131165198;

        public static final int refreshing=2131165199;

        public static final int share_failed=2131165196;

        public static final int multi_share=2131165191;

        public static final int select_one_plat_at_least=2131165194;

        public static final int copy_link=2131165323;

        public static final int wechat_client_inavailable=2131165213;

        public static final int google_plus_client_inavailable=2131165214;

        public static final int qq_client_inavailable=2131165215;

        public static final int pinterest_client_inavailable=2131165216;

        public static final int instagram_client_inavailable=2131165217;

        public static final int line_client_inavailable=2131165219;

        public static final int website=2131165211;

        public static final int weibo_oauth_regiseter=2131165210;

        public static final int weibo_upload_content=2131165212;

        public static final int address=2131165393;
        public static final int neighbor=2131165479;
        public static final int shortmessage=2131165231;

        public static final int balance=2131165348;
        public static final int give_as_a_present=2131165351;
        public static final int what_is_mushroom_coin=2131165349;
        public static final int recharge=2131165350;

        public static final int about_btn_update=2131165347;
        public static final int about_neighbor=2131165345;
        public static final int about_jinlin=2131165375;

        public static final int modify_room=2131165346;

        public static final int finished=2131165369;
        public static final int under_accept=2131165366;
        public static final int goods_under_judge=2131165368;
        public static final int others=2131165371;
        public static final int cancelled = 2131165370;
        public static final int Loading_contact_phone_faild = 2131165507;
        public static final int accepted=2131165367;

        public static final int login = 2131165261;

        public static final int forget_pwd = 2131165266;

        public static final int reset_pwd = 2131165269;

        public static final int register = 2131165265;

        public static final int input_phoneNum = 2131165270;

        public static final int traveller = 2131165267;
        public static final int invite_code = 2131165271;
        public static final int have_invite_code = 2131165272;
        public static final int no_invite_code = 2131165274;
        public static final int please_read_note = 2131165276;
        public static final int have_read_note = 2131165275;
        public static final int input_invite_code = 2131165277;
        public static final int please_input_invite_code = 2131165280;
        public static final int sure_to_submit = 2131165281;

        public static final int input_pws_hint=2131165278;
        public static final int checking_invite_code = 2131165282;
        public static final int input_digits_limit = 2131165279;

        public static final int note = 2131165284;
        public static final int host_auth = 2131165285;
        public static final int host_auth_desc = 2131165286;
        public static final int input_mobile = 2131165287;
        public static final int input_host_auth_mobile = 2131165288;

        public static final int input_id_number = 2131165289;

        public static final int invalid_id_number = 2131165291;
        public static final int please_input_id_number = 2131165290;
        public static final int checking_host = 2131165292;
        public static final int password = 2131165264;

        public static final int verify_code = 2131165295;
        public static final int input_password = 2131165293;
        public static final int confirm_password = 2131165294;
        public static final int send_verify_code = 2131165296;
        public static final int send_verifycode = 2131165297;
        public static final int submit_register = 2131165298;

        public static final int congxdl = 2131165301;
        public static final int ok = 2131165300;
        public static final int fq = 2131165302;
        public static final int nfq = 2131165303;
        public static final int please_input_password = 2131165309;
        public static final int password_not_same = 2131165311;
        public static final int please_input_verify_code = 2131165312;
        public static final int invalid_verify_code = 2131165313;
        public static final int invalid_verify_code_succeed = 2131165314;
        public static final int registering = 2131165315;
        public static final int invite_member = 2131165316;
        public static final int sending_verify_code = 2131165306;
        public static final int invalid_mobile = 2131165308;
        public static final int please_input_mobile = 2131165307;

        public static final int share_others = 2131165317;
        public static final int share_other = 2131165318;

        public static final int wechat_share = 2131165321;
        public static final int weibo_share = 2131165322;

        public static final int kaixin=2131165229;
        public static final int renren=2131165228;
        public static final int email=2131165230;
        public static final int twitter=2131165227;
        public static final int facebook=2131165226;
        public static final int sinaweibo=2131165220;
        public static final int tencentweibo=2131165221;
        public static final int qzone=2131165222;
        public static final int wechat=2131165223;
        public static final int wechatmoments=2131165224;
        public static final int wechatfavorite=2131165225;
        public static final int sohusuishenkan=2131165233;
        public static final int sohumicroblog=2131165232;
        public static final int neteasemicroblog=2131165234;
        public static final int douban=2131165235;
        public static final int youdao=2131165236;
        public static final int evernote=2131165237;
        public static final int linkedin=2131165238;
        public static final int googleplus=2131165239;
        public static final int qq=2131165241;
        public static final int foursquare=2131165240;
        public static final int pinterest=2131165242;
        public static final int flickr=2131165243;
        public static final int tumblr=2131165244;
        public static final int dropbox=2131165245;
        public static final int vkontakte=2131165246;
        public static final int instagram=2131165247;
        public static final int yixin=2131165248;
        public static final int yixinmoments=2131165249;
        public static final int line=2131165251;
        public static final int mingdao=2131165250;

        public static final int use_login_button = 2131165257;
        public static final int welcome_chs = 2131165259;
        public static final int welcome_en = 2131165260;
        public static final int submitting_order = 2131165511;
        public static final int register_success =2131165305;
        public static final int loading_order_detail =2131165304;
        public static final int shop_name =2131165424;
        public static final int send_time =2131165426;
        public static final int have_accepted =2131165427;
        public static final int dispatch =2131165411;
        public static final int wait =2131165410;
        public static final int add_community =2131165405;
        public static final int loading_community =2131165407;
        public static final int community_service =2131165406;
        public static final int community_detail_title =2131165404;
        public static final int community_inform =2131165408;
        public static final int community_phone_book =2131165409;
        public static final int confim_order =2131165418;
        public static final int recovering_order =2131165419;
        public static final int cancelling_order =2131165420;
        public static final int cancell_order =2131165422;
        public static final int under_accept_order_item_cancel =2131165421;
        public static final int finished_order =2131165428;
        public static final int order_time = 2131165425;
        public static final int community_content_title = 2131165202;
        public static final int community_content = 2131165203;
        public static final int community_assign_state = 2131165204;
        public static final int community_assign_info = 2131165205;
        public static final int community_assign_time = 2131165206;
        public static final int order_generate_title=2131165207;
        public static final int help_detail_title=2131165208;
        public static final int space=2131165209;
        public static final int mingdao_share_content=2131165254;
        public static final int share_to_qzone=2131165252;
        public static final int share_to_qq=2131165253;
        public static final int share_to_qzone_default=2131165256;
        public static final int share_to_mingdao=2131165255;
        public static final int press_back_again_to_quit=2131165262;
        public static final int delete = 2131165429;

        public static final int address_tv_title=2131165445;
        public static final int my_detail=2131165328;
        public static final int my_photo=2131165329;
        public static final int my_nickname=2131165330;
        public static final int my_sex=2131165331;
        public static final int my_age=2131165332;
        public static final int my_phone=2131165333;
        public static final int my_changePWD=2131165334;
        public static final int save=2131165336;
        public static final int invite=2131165372;
        public static final int ziwei_city_garden=2131165325;
        public static final int service=2131165324;
        public static final int sendInvite_btn_code=2131165341;
        public static final int sendInvite_etHint=2131165340;
        public static final int sendInvite_etNum=2131165268;
        public static final int modifypwd_tv_title=2131165339;
        public static final int input_new_phoneNum=2131165338;
        public static final int my_wallet=2131165501;
        public static final int discount_coupon=2131165503;
        public static final int mushroom_coin=2131165504;
        public static final int input_new_pwd=2131165390;
        public static final int input_old_pwd=2131165389;
        public static final int send_money=2131165388;
        public static final int take_photo=2131165386;
        public static final int pick_photo=2131165387;
        public static final int custom_submit_sucess=2131165383;
        public static final int invite_register=2131165342;
        public static final int invite_btn_invite=2131165343;
        public static final int invite_btn_share=2131165344;
        public static final int modifynickname_tv_title=2131165356;
        public static final int modifyage_tv_title=2131165357;
        public static final int modifygender_tv_title=2131165358;
        public static final int modifyphone_tv_title=2131165359;
        public static final int modifyphone_update_tv_title=2131165360;
        public static final int loading=2131165566;
        public static final int male=2131165361;
        public static final int female=2131165362;
        public static final int unknown=2131165363;
        public static final int individual_center=2131165364;
        public static final int my_orders=2131165365;
        public static final int order_detial=2131165377;


        public static final int shop=2131165379;
        public static final int order_number=2131165378;
        public static final int shop_under_accept=2131165384;
        public static final int sending_goods=2131165385;
        public static final int total_cost=2131165382;
        public static final int remark=2131165380;
        public static final int required_send_time=2131165381;
        public static final int take_picture=2131165518;
        public static final int add_sharecar_detail=2131165434;

        public static final int address_edit=2131165373;

        public static final int settings=2131165374;

        public static final int logout=2131165376;
        public static final int add_post_detail=2131165433;

        public static final int add_post_detail_title=2131165435;

        public static final int add_post_detail_describe=2131165436;
        public static final int publish=2131165432;
        public static final int please_choice_service_type=2131165431;
        public static final int settings_msgwarning=2131165399;
        public static final int dollar=2131165398;
        public static final int sales_high_to_low=2131165397;
        public static final int price_high_to_low=2131165396;

        public static final int send_out_cost=2131165394;
        public static final int send_out_scope=2131165395;
        public static final int settings_commentwarning=2131165400;
        public static final int settings_replywarning=2131165401;
        public static final int settings_statewarning=2131165402;
        public static final int settings_list_statewarning=2131165403;
        public static final int find_owner=2131165465;
        public static final int find_passenger=2131165466;
        public static final int start=2131165462;
        public static final int end=2131165463;
        public static final int time=2131165461;
        public static final int mark=2131165464;
        public static final int modifyphone_tv_title_cancle=2131165467;
        public static final int modifyphone_tv_title_sure=2131165468;
        public static final int tog_btn_off=2131165470;
        public static final int tog_btn_on=2131165471;
        public static final int private_msg=2131165473;
        public static final int loading_p2pmsgchat=2131165477;
        public static final int text_edit_address=2131165472;
        public static final int loading_address=2131165478;
        public static final int loading_reply=2131165476;
        public static final int mypublish=2131165475;
        public static final int reply=2131165474;
        public static final int self=2131165482;
        public static final int reply_comment=2131165483;
        public static final int shopname=2131165480;
        public static final int heart=2131165481;
        public static final int look_post=2131165484;
        public static final int wuye_phone=2131165486;
        public static final int zhengwu_handle=2131165487;
        public static final int zhoubian_canyin=2131165488;
        public static final int zhoubian_shopping=2131165489;
        public static final int zhoubian_life_service=2131165490;
        public static final int kuaidi=2131165491;
        public static final int privateMsg=2131165492;
        public static final int loading_contact_phone=2131165493;
        public static final int sharecar=2131165494;
        public static final int publishing=2131165498;
        public static final int my_post=2131165500;
        public static final int post=2131165497;
        public static final int post_detail=2131165496;
        public static final int sharecar_detail=2131165495;
        public static final int notification=2131165508;
        public static final int commenting=2131165515;
        public static final int input_comment_content=2131165514;
        public static final int myroom=2131165516;
        public static final int voice=2131165517;
        public static final int comment_num_hint=2131165556;
        public static final int album=2131165519;
        public static final int record_voice=2131165523;
        public static final int record_again=2131165520;
        public static final int record_ok=2131165521;
        public static final int upload=2131165522;
        public static final int input_type=2131165524;
        public static final int string_mobile_photo_album=2131165525;
        public static final int loginpwd_activity_sagecenture=2131165527;
        public static final int tip_btn_fragment_paycode1=2131165532;
        public static final int tip_et_fragment_paycode1=2131165530;
        public static final int tip_fragment_paycode1=2131165529;
        public static final int tip_fragment_paycode2=2131165534;
        public static final int tip_fragment_paycode3=2131165537;
        public static final int tip_tv_fragment_paycode1=2131165531;
        public static final int tip_tv_fragment_paycode2=2131165535;
        public static final int tip_tv_fragment_paycode3=2131165538;
        public static final int tip_tv_forgetpwd_fragment_paycode1=2131165533;
        public static final int tip_tv_forgetpwd_fragment_paycode2=2131165536;
        public static final int tip_tv_forgetpwd_fragment_paycode3=2131165540;
        public static final int tip_tv_repeat_fragment_paycode3=2131165541;
        public static final int tip_tv_fragment_safeq1=2131165544;
        public static final int tip_et_fragment_safeq1=2131165545;
        public static final int tip_tv_forgeta_fragment_safeq1=2131165547;
        public static final int tip_tv_wronga_fragment_safeq1=2131165546;
        public static final int tip_tv_fragment_safeq2=2131165548;
        public static final int title_activity_setsafeq=2131165542;
        public static final int title_activity_safeq=2131165543;
        public static final int tip_tv_activity_setsafeq=2131165549;
        public static final int tip_tv_showq_setsafeq=2131165550;
        public static final int tip_tv_modifytel2=2131165552;
        public static final int tip_tv_current_tel=2131165551;
        public static final int redenvelope=2131165553;
        public static final int invite_detail=2131165554;
        public static final int no_code=2131165555;
        public static final int invite_code_hint=2131165559;
        public static final int overdue_code_hint=2131165560;
        public static final int share_content=2131165561;
        public static final int refresh_succeed=2131165562;
        public static final int refresh_fail=2131165563;
        public static final int pullup_to_load=2131165564;
        public static final int release_to_load=2131165565;
        public static final int load_succeed=2131165567;
        public static final int load_fail=2131165568;
        public static final int red_bag_tip=2131165569;
        public static final int xlistview_header_hint_normal=2131165412;
        public static final int xlistview_header_hint_ready=2131165413;

        public static final int chat_submit=2131165499;
        public static final int chatlist=2131165502;

        public static final int order_submitted=2131165512;
        public static final int password_length_cannot_six=2131165513;
        public static final int x_money_left_to_send=2131165509;
        public static final int x_money_left_to_free=2131165510;

        public static final int test_address=2131165571;
        public static final int test_postcode=2131165570;
        public static final int test_notice=2131165572;
        public static final int test_shop_privilege=2131165573;
        public static final int test_shop_address=2131165574;
        public static final int test_dishes=2131165575;
        public static final int test_dishes_details=2131165576;
        public static final int test_dishes_sales=2131165577;

        public static final int about_tv_agreement=2131165355;
        public static final int about_tv_edition=2131165352;
        public static final int about_tv_newest_edition=2131165354;
        public static final int about_tv_title=2131165353;
        public static final int add_describ=2131165430;
        public static final int addaddress_btn_save=2131165447;
        public static final int addaddress_hint_location=2131165449;
        public static final int addaddress_hint_phone=2131165448;
        public static final int addaddress_title=2131165446;
        public static final int btn_update=2131165460;
        public static final int cart_commit=2131165438;
        public static final int cart_tv_delete=2131165506;
        public static final int cart_tv_title=2131165437;
        public static final int choice_phone_private=2131165469;
        public static final int confimorder_btn_submit=2131165458;
        public static final int confimorder_btn_update=2131165459;
        public static final int confimorder_ethint_location=2131165455;
        public static final int confimorder_ethint_message=2131165457;
        public static final int confimorder_ethint_phone=2131165454;
        public static final int confimorder_ethint_time=2131165456;
        public static final int confimorder_message=2131165451;
        public static final int confimorder_price=2131165453;
        public static final int confimorder_shop=2131165452;
        public static final int confimorder_title=2131165450;
        public static final int confirm=2131165337;
        public static final int contact=2131165485;
        public static final int gender_female=2131165441;
        public static final int gender_male=2131165440;
        public static final int gender_unknown=2131165442;
        public static final int goods_comment_num_hint_normal=2131165558;
        public static final int goods_comment_num_hint_press=2131165557;
        public static final int hasnot_order=2131165273;
        public static final int have_sent=2131165299;
        public static final int input_can_not_null=2131165505;
        public static final int input_repeat_pwd=2131165391;
        public static final int invite_code_length=2131165283;
        public static final int list_friends=2131165195;
        public static final int note_detail=2131165327;
        public static final int phone_or_nickname=2131165263;
        public static final int please_input_confirm_password=2131165310;
        public static final int please_input_old_password=2131165439;
        public static final int please_input_username=2131165258;
        public static final int please_select_relationship=2131165319;
        public static final int postcode=2131165392;
        public static final int send_invite_code=2131165320;
        public static final int share=2131165190;
        public static final int tip_btn_fragment_paycode3=2131165539;
        public static final int title_activity_address=2131165444;
        public static final int title_activity_cart=2131165443;
        public static final int title_activity_msg=2131165423;
        public static final int title_activity_my_detail=2131165335;
        public static final int title_activity_paycode=2131165528;
        public static final int title_activity_safecenture=2131165526;
        public static final int verifying=2131165326;
        public static final int xlistview_footer_hint_normal=2131165416;
        public static final int xlistview_footer_hint_ready=2131165417;
        public static final int xlistview_header_hint_loading=2131165414;
        public static final int xlistview_header_last_time=2131165415;
        public static final int yixin_client_inavailable=2131165218;
    }

    public static final class style {
        public static final int AppBaseTheme=2131230720;

        public static final int AppTheme=2131230721;

        public static final int KeplerDialog=2131230730;

        public static final int AnimBottom=2131230731;
        public static final int CustomButton=2131230736;
        public static final int CustomTabPageIndicator_blue_text=2131230734;
        public static final int CustomTabPageIndicator_orage_text=2131230735;
        public static final int Dialog_Fullscreen=2131230746;
        public static final int MenuDialogTheme=2131230739;
        public static final int MyDialogStyleBottom=2131230732;
        public static final int add_sharecar_pitch_off=2131230738;
        public static final int add_sharecar_pitch_on=2131230737;
        public static final int sdw_79351b=2131230727;
        public static final int sdw_white=2131230726;
        public static final int service_ic_text_style=2131230733;
        public static final int style0=2131230740;
        public static final int style1=2131230741;
        public static final int style2=2131230742;
        public static final int style3=2131230743;
        public static final int style4=2131230744;
        public static final int style5=2131230745;
        public static final int text_15_666666_sdw=2131230729;
        public static final int text_15_ffffff_sdw=2131230728;
        public static final int text_16_666666=2131230725;
        public static final int text_18_black=2131230722;
        public static final int text_18_red=2131230724;
        public static final int text_18_white=2131230723;
    }

    public static final class styleable {
        public  static final int[] EditText=new int[]{
            0x7f010000,
            0x7f010001,
            0x7f010002,
            0x7f010003
        };

        public static final int EditText_totalLength=0x00000000;
        public static final int EditText_eachLength=0x00000001;
        public static final int EditText_delimiter=0x00000002;
        public static final int EditText_placeHolder=0x00000003;

        public static final int[] TasksCompletedView=new int[]{
            0x7f010004,
            0x7f010005,
            0x7f010006,
            0x7f010007
        };
        public static final int TasksCompletedView_radius=0x00000000;
        public static final int TasksCompletedView_strokeWidth=0x00000001;
        public static final int TasksCompletedView_circleColor=0x00000002;
        public static final int TasksCompletedView_ringColor=0x00000003;
        public static final int[] RingPercentView=new int[]{
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };

        public static final int RingPercentView_rpvradius=0x00000000;
        public static final int RingPercentView_rpvstrokeWidth=0x00000001;
        public static final int RingPercentView_rpvcircleColor=0x00000002;
        public static final int RingPercentView_rpvtextColor=0x00000003;
    }
}
