package com.tc.tt.activity;

public final class R {
    public static final class anim {
        public static final int db_route_selector_appear=0x7f040000;
        public static final int db_route_selector_disappear=0x7f040001;
        public static final int tt_area_filter_appear=0x7f040002;
        public static final int tt_area_filter_disappear=0x7f040003;
    }
    public static final class array {
        public static final int tc_image_spans=0x7f070000;
        public static final int tt_expression_name=0x7f070001;
        public static final int tt_expression_value=0x7f070002;
        public static final int friend_option_dialog=0x7f070003;
        public static final int delete_location_dialog=0x7f070004;
        public static final int pic_dialog=0x7f070005;
        public static final int delete_pic_dialog=0x7f070006;
        public static final int save_pic_dialog=0x7f070007;
    }
    public static final class attr {
        /**  TCProgressBar 
         */
        public static final int is_animation=0x7f010000;
        public static final int proresss_animation=0x7f010001;
        public static final int proresss_image=0x7f010002;
        public static final int cover_image=0x7f010003;
        public static final int pause_image=0x7f010004;
        /**  TCCompass 
         */
        public static final int compass_src=0x7f010005;
        public static final int compass_background=0x7f010006;
        /**  TCImageView 
         */
        public static final int cornerRadius=0x7f010007;
        public static final int cropToView=0x7f010008;
        /**  TCProgressbarImageView 
         */
        public static final int mCornerRadius=0x7f010009;
        public static final int defaultImage=0x7f01000a;
        /**  TCViewPagerIndicator 
         */
        public static final int circle_radius=0x7f01000b;
        public static final int circle_gap=0x7f01000c;
        public static final int circle_background=0x7f01000d;
        public static final int circle_selected_background=0x7f01000e;
    }
    public static final class color {
        public static final int tt_transparent=0x7f080000;
        public static final int tt_list_item_n=0x7f080001;
        public static final int tt_list_item_s=0x7f080002;
        public static final int tt_list_item_bg=0x7f080003;
        public static final int tt_guide_area_bg=0x7f080004;
        public static final int tt_guide_list_bg=0x7f080005;
        public static final int site_audio_layout_bg=0x7f080006;
        public static final int site_routes_text_n=0x7f080007;
        public static final int gold=0x7f080008;
        public static final int tt_background_color=0x7f080009;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int at_friends_button_down=0x7f020001;
        public static final int at_friends_button_normal_left=0x7f020002;
        public static final int at_friends_button_normal_right=0x7f020003;
        public static final int atm=0x7f020004;
        public static final int attract=0x7f020005;
        public static final int attract_2=0x7f020006;
        public static final int attract_d=0x7f020007;
        public static final int bar=0x7f020008;
        public static final int bar_d=0x7f020009;
        public static final int big_3dot=0x7f02000a;
        public static final int big_cry=0x7f02000b;
        public static final int big_lock=0x7f02000c;
        public static final int blue_bg=0x7f02000d;
        public static final int bookstore=0x7f02000e;
        public static final int bookstore_d=0x7f02000f;
        public static final int bus=0x7f020010;
        public static final int bus_d=0x7f020011;
        public static final int cafe=0x7f020012;
        public static final int cafe_d=0x7f020013;
        public static final int cm_live_address=0x7f020014;
        public static final int cm_live_comment=0x7f020015;
        public static final int cm_live_item_bg=0x7f020016;
        public static final int cm_live_item_picframe=0x7f020017;
        public static final int cuscenter=0x7f020018;
        public static final int db_activity_comment_detail_comment_loc_frame=0x7f020019;
        public static final int db_activity_comment_detail_comment_underline=0x7f02001a;
        public static final int db_activity_send_weibo_at_blue=0x7f02001b;
        public static final int db_activity_send_weibo_at_grey=0x7f02001c;
        public static final int db_activity_send_weibo_bar_bg=0x7f02001d;
        public static final int db_activity_send_weibo_camera_blue=0x7f02001e;
        public static final int db_activity_send_weibo_camera_grey=0x7f02001f;
        public static final int db_activity_send_weibo_location_blue=0x7f020020;
        public static final int db_activity_send_weibo_location_grey=0x7f020021;
        public static final int db_activity_send_weibo_photo_blue=0x7f020022;
        public static final int db_activity_send_weibo_photo_grey=0x7f020023;
        public static final int db_avatar_default=0x7f020024;
        public static final int db_camera=0x7f020025;
        public static final int db_comment_big_heart_bg=0x7f020026;
        public static final int db_comment_big_heart_progress=0x7f020027;
        public static final int db_comment_big_heart_selecter=0x7f020028;
        public static final int db_comment_locationed=0x7f020029;
        public static final int db_comment_no_location=0x7f02002a;
        public static final int db_comment_no_pic=0x7f02002b;
        public static final int db_comment_sina_blue=0x7f02002c;
        public static final int db_comment_sina_grey=0x7f02002d;
        public static final int db_comment_small_heart_bg=0x7f02002e;
        public static final int db_comment_small_heart_progress=0x7f02002f;
        public static final int db_comment_small_heart_secondary_progress=0x7f020030;
        public static final int db_comment_small_heart_selecter=0x7f020031;
        public static final int db_comment_tencent_blue=0x7f020032;
        public static final int db_comment_tencent_grey=0x7f020033;
        public static final int db_comment_user_frame=0x7f020034;
        public static final int db_comment_weixin_timeline_blue=0x7f020035;
        public static final int db_comment_weixin_timeline_grey=0x7f020036;
        public static final int db_commentlist_item_bg=0x7f020037;
        public static final int db_commentlist_item_button_splitter=0x7f020038;
        public static final int db_commentlist_item_dashline_horizontal=0x7f020039;
        public static final int db_commentlist_item_like_icon=0x7f02003a;
        public static final int db_commentlist_item_likecount_bg=0x7f02003b;
        public static final int db_commentlist_item_likecount_blue=0x7f02003c;
        public static final int db_commentlist_item_likecount_grey_down=0x7f02003d;
        public static final int db_commentlist_item_likecount_grey_up=0x7f02003e;
        public static final int db_commentlist_item_mapview=0x7f02003f;
        public static final int db_commentlist_item_reply_icon=0x7f020040;
        public static final int db_commentlist_item_replycount_bg=0x7f020041;
        public static final int db_commentlist_item_replycountbg=0x7f020042;
        public static final int db_commentlist_item_replycountbg_press=0x7f020043;
        public static final int db_commentlist_tab_split_dark=0x7f020044;
        public static final int db_commentlist_tab_split_light=0x7f020045;
        public static final int db_commentlist_tabbutton_dark=0x7f020046;
        public static final int db_commentlist_tabbutton_light=0x7f020047;
        public static final int db_cover=0x7f020048;
        public static final int db_detail_page_divider_horizontal=0x7f020049;
        public static final int db_detail_page_divider_vertical=0x7f02004a;
        public static final int db_direction=0x7f02004b;
        public static final int db_homepage_female=0x7f02004c;
        public static final int db_homepage_header_blockline_v=0x7f02004d;
        public static final int db_homepage_image_frame=0x7f02004e;
        public static final int db_homepage_male=0x7f02004f;
        public static final int db_homepage_sina=0x7f020050;
        public static final int db_homepage_tencent=0x7f020051;
        public static final int db_icon=0x7f020052;
        public static final int db_listview_disclosure=0x7f020053;
        public static final int db_listview_divider=0x7f020054;
        public static final int db_listview_divider_light=0x7f020055;
        public static final int db_location_blue=0x7f020056;
        public static final int db_location_grey=0x7f020057;
        public static final int db_main_mid_head_area_bg=0x7f020058;
        public static final int db_main_mid_head_area_left_divider=0x7f020059;
        public static final int db_main_mid_head_area_right_divider=0x7f02005a;
        public static final int db_main_mid_head_arrow=0x7f02005b;
        public static final int db_main_right_divider=0x7f02005c;
        public static final int db_main_right_filter_selector=0x7f02005d;
        public static final int db_main_right_search_bg=0x7f02005e;
        public static final int db_main_right_selected=0x7f02005f;
        public static final int db_main_right_unselected=0x7f020060;
        public static final int db_main_zoom_in_bg=0x7f020061;
        public static final int db_main_zoom_out_bg=0x7f020062;
        public static final int db_poi_attract=0x7f020063;
        public static final int db_poi_audio_grey=0x7f020064;
        public static final int db_poi_audio_red=0x7f020065;
        public static final int db_poi_audio_wave1=0x7f020066;
        public static final int db_poi_audio_wave10=0x7f020067;
        public static final int db_poi_audio_wave11=0x7f020068;
        public static final int db_poi_audio_wave12=0x7f020069;
        public static final int db_poi_audio_wave13=0x7f02006a;
        public static final int db_poi_audio_wave14=0x7f02006b;
        public static final int db_poi_audio_wave2=0x7f02006c;
        public static final int db_poi_audio_wave3=0x7f02006d;
        public static final int db_poi_audio_wave4=0x7f02006e;
        public static final int db_poi_audio_wave5=0x7f02006f;
        public static final int db_poi_audio_wave6=0x7f020070;
        public static final int db_poi_audio_wave7=0x7f020071;
        public static final int db_poi_audio_wave8=0x7f020072;
        public static final int db_poi_audio_wave9=0x7f020073;
        public static final int db_poi_audio_wave_anim=0x7f020074;
        public static final int db_poi_bar=0x7f020075;
        public static final int db_poi_bestshot=0x7f020076;
        public static final int db_poi_blue_bg=0x7f020077;
        public static final int db_poi_bookstore=0x7f020078;
        public static final int db_poi_btn_bg=0x7f020079;
        public static final int db_poi_btn_down=0x7f02007a;
        public static final int db_poi_btn_up=0x7f02007b;
        public static final int db_poi_cafe=0x7f02007c;
        public static final int db_poi_comment=0x7f02007d;
        public static final int db_poi_end_red=0x7f02007e;
        public static final int db_poi_gallery=0x7f02007f;
        public static final int db_poi_hotel=0x7f020080;
        public static final int db_poi_info=0x7f020081;
        public static final int db_poi_museum=0x7f020082;
        public static final int db_poi_no_user=0x7f020083;
        public static final int db_poi_playing=0x7f020084;
        public static final int db_poi_red_bg=0x7f020085;
        public static final int db_poi_restaurant=0x7f020086;
        public static final int db_poi_shopping=0x7f020087;
        public static final int db_poi_sign=0x7f020088;
        public static final int db_poi_start_green=0x7f020089;
        public static final int db_poi_store=0x7f02008a;
        public static final int db_poi_subway=0x7f02008b;
        public static final int db_poi_theater=0x7f02008c;
        public static final int db_poi_ticket=0x7f02008d;
        public static final int db_poi_toilet=0x7f02008e;
        public static final int db_poi_traffic=0x7f02008f;
        public static final int db_poi_workshop=0x7f020090;
        public static final int db_popview_above_bg=0x7f020091;
        public static final int db_popview_audio_bg=0x7f020092;
        public static final int db_popview_audio_down=0x7f020093;
        public static final int db_popview_audio_up=0x7f020094;
        public static final int db_popview_below_bg=0x7f020095;
        public static final int db_popview_heart_bg=0x7f020096;
        public static final int db_popview_heart_progress=0x7f020097;
        public static final int db_popview_heart_secondary_progress=0x7f020098;
        public static final int db_popview_heart_selecter=0x7f020099;
        public static final int db_popview_more_bg=0x7f02009a;
        public static final int db_popview_more_down=0x7f02009b;
        public static final int db_popview_more_up=0x7f02009c;
        public static final int db_popview_no_user=0x7f02009d;
        public static final int db_popview_pic_frame=0x7f02009e;
        public static final int db_popview_sign=0x7f02009f;
        public static final int db_popview_user_frame=0x7f0200a0;
        public static final int db_route_multi_bottom_bg=0x7f0200a1;
        public static final int db_route_multi_bottom_down_bg=0x7f0200a2;
        public static final int db_route_multi_bottom_up_bg=0x7f0200a3;
        public static final int db_route_multi_head_bg=0x7f0200a4;
        public static final int db_route_multi_head_down_bg=0x7f0200a5;
        public static final int db_route_multi_head_up_bg=0x7f0200a6;
        public static final int db_route_multi_mid_bg=0x7f0200a7;
        public static final int db_route_multi_mid_down_bg=0x7f0200a8;
        public static final int db_route_multi_mid_up_bg=0x7f0200a9;
        public static final int db_route_single_bg=0x7f0200aa;
        public static final int db_route_single_down_bg=0x7f0200ab;
        public static final int db_route_single_up_bg=0x7f0200ac;
        public static final int db_search_bg=0x7f0200ad;
        public static final int db_search_cancel_bg=0x7f0200ae;
        public static final int db_search_cancel_down=0x7f0200af;
        public static final int db_search_cancel_up=0x7f0200b0;
        public static final int db_send_weibo_at_bg=0x7f0200b1;
        public static final int db_send_weibo_camera_bg=0x7f0200b2;
        public static final int db_send_weibo_lib_bg=0x7f0200b3;
        public static final int db_send_weibo_location_bg=0x7f0200b4;
        public static final int db_site_audio_back=0x7f0200b5;
        public static final int db_site_audio_backword=0x7f0200b6;
        public static final int db_site_audio_bg=0x7f0200b7;
        public static final int db_site_audio_forword=0x7f0200b8;
        public static final int db_site_audio_pause=0x7f0200b9;
        public static final int db_site_audio_play=0x7f0200ba;
        public static final int db_site_location=0x7f0200bb;
        public static final int db_textview_bg=0x7f0200bc;
        public static final int db_weibo_comment_image_cover=0x7f0200bd;
        public static final int db_weibo_comment_input_bg=0x7f0200be;
        public static final int db_weibo_comment_input_box=0x7f0200bf;
        public static final int db_weibo_comment_input_button=0x7f0200c0;
        public static final int db_weibo_comment_input_hand=0x7f0200c1;
        public static final int db_weibo_comment_map_cover=0x7f0200c2;
        public static final int db_weibo_comment_seperator=0x7f0200c3;
        public static final int db_zoom_in_blue=0x7f0200c4;
        public static final int db_zoom_in_grey=0x7f0200c5;
        public static final int db_zoom_out_blue=0x7f0200c6;
        public static final int db_zoom_out_grey=0x7f0200c7;
        public static final int dock=0x7f0200c8;
        public static final int end_red=0x7f0200c9;
        public static final int exhibition=0x7f0200ca;
        public static final int exhibition_d=0x7f0200cb;
        public static final int face=0x7f0200cc;
        public static final int friend_checked=0x7f0200cd;
        public static final int friend_list_frame=0x7f0200ce;
        public static final int gallery=0x7f0200cf;
        public static final int gallery_d=0x7f0200d0;
        public static final int guide_icon_for_test=0x7f0200d1;
        public static final int hotel=0x7f0200d2;
        public static final int hotel_d=0x7f0200d3;
        public static final int igate=0x7f0200d4;
        public static final int info=0x7f0200d5;
        public static final int info_d=0x7f0200d6;
        public static final int live_bottom_bg=0x7f0200d7;
        public static final int live_bottom_camera=0x7f0200d8;
        public static final int live_bottom_text_bg=0x7f0200d9;
        public static final int lock=0x7f0200da;
        public static final int marker_icon=0x7f0200db;
        public static final int museum=0x7f0200dc;
        public static final int museum_d=0x7f0200dd;
        public static final int no_friend=0x7f0200de;
        public static final int notification_done=0x7f0200df;
        public static final int notification_ing=0x7f0200e0;
        public static final int ogate=0x7f0200e1;
        public static final int park=0x7f0200e2;
        public static final int rebate=0x7f0200e3;
        public static final int record_express_bg=0x7f0200e4;
        public static final int record_express_down=0x7f0200e5;
        public static final int record_express_up=0x7f0200e6;
        public static final int restaurant=0x7f0200e7;
        public static final int restaurant_d=0x7f0200e8;
        public static final int restroom=0x7f0200e9;
        public static final int shopping=0x7f0200ea;
        public static final int shopping_d=0x7f0200eb;
        public static final int start_green=0x7f0200ec;
        public static final int store=0x7f0200ed;
        public static final int store_d=0x7f0200ee;
        public static final int subway=0x7f0200ef;
        public static final int tc_action_bar_aboutus=0x7f0200f0;
        public static final int tc_action_bar_angle=0x7f0200f1;
        public static final int tc_action_bar_arrow_left_light=0x7f0200f2;
        public static final int tc_action_bar_arrow_left_normal=0x7f0200f3;
        public static final int tc_action_bar_arrow_right_light=0x7f0200f4;
        public static final int tc_action_bar_arrow_right_normal=0x7f0200f5;
        public static final int tc_action_bar_bg=0x7f0200f6;
        public static final int tc_action_bar_blue_bt_bg=0x7f0200f7;
        public static final int tc_action_bar_comment=0x7f0200f8;
        public static final int tc_action_bar_cross=0x7f0200f9;
        public static final int tc_action_bar_green_bt_bg=0x7f0200fa;
        public static final int tc_action_bar_home=0x7f0200fb;
        public static final int tc_action_bar_list=0x7f0200fc;
        public static final int tc_action_bar_map=0x7f0200fd;
        public static final int tc_action_bar_msg_tip=0x7f0200fe;
        public static final int tc_action_bar_pin=0x7f0200ff;
        public static final int tc_action_bar_record=0x7f020100;
        public static final int tc_action_bar_red_left=0x7f020101;
        public static final int tc_action_bar_refresh=0x7f020102;
        public static final int tc_action_bar_repost=0x7f020103;
        public static final int tc_action_bar_search=0x7f020104;
        public static final int tc_action_bar_setting=0x7f020105;
        public static final int tc_action_bar_share=0x7f020106;
        public static final int tc_action_bar_sure=0x7f020107;
        public static final int tc_action_bar_three=0x7f020108;
        public static final int tc_compass=0x7f020109;
        public static final int tc_compass_bg=0x7f02010a;
        public static final int tc_cover_background=0x7f02010b;
        public static final int tc_cover_partener_logo=0x7f02010c;
        public static final int tc_cover_tc_logo=0x7f02010d;
        public static final int tc_dashline_horizontal=0x7f02010e;
        public static final int tc_dashline_item_horizontal=0x7f02010f;
        public static final int tc_dashline_item_vertical=0x7f020110;
        public static final int tc_dashline_vertical=0x7f020111;
        public static final int tc_ios_cancel_btn=0x7f020112;
        public static final int tc_ios_dialog_bg=0x7f020113;
        public static final int tc_ios_dialog_cancel_btn_bg=0x7f020114;
        public static final int tc_ios_dialog_normal_btn_bg=0x7f020115;
        public static final int tc_ios_dialog_pressed_btn_bg=0x7f020116;
        public static final int tc_ios_normal_btn=0x7f020117;
        public static final int tc_ios_style_rounded_btn_blue_bg=0x7f020118;
        public static final int tc_ios_style_rounded_btn_blue_down=0x7f020119;
        public static final int tc_ios_style_rounded_btn_blue_up=0x7f02011a;
        public static final int tc_ios_style_rounded_btn_grey_bg=0x7f02011b;
        public static final int tc_ios_style_rounded_btn_grey_down=0x7f02011c;
        public static final int tc_ios_style_rounded_btn_grey_up=0x7f02011d;
        public static final int tc_no_anim_progress_cover_image=0x7f02011e;
        public static final int tc_no_anim_progress_image=0x7f02011f;
        public static final int tc_notification_failed=0x7f020120;
        public static final int tc_notification_ing=0x7f020121;
        public static final int tc_notification_success=0x7f020122;
        public static final int tc_off=0x7f020123;
        public static final int tc_on=0x7f020124;
        public static final int tc_progress1=0x7f020125;
        public static final int tc_progress10=0x7f020126;
        public static final int tc_progress11=0x7f020127;
        public static final int tc_progress12=0x7f020128;
        public static final int tc_progress2=0x7f020129;
        public static final int tc_progress3=0x7f02012a;
        public static final int tc_progress4=0x7f02012b;
        public static final int tc_progress5=0x7f02012c;
        public static final int tc_progress6=0x7f02012d;
        public static final int tc_progress7=0x7f02012e;
        public static final int tc_progress8=0x7f02012f;
        public static final int tc_progress9=0x7f020130;
        public static final int tc_progress_animation=0x7f020131;
        public static final int tc_progress_cover_image=0x7f020132;
        public static final int tc_progress_pause_image=0x7f020133;
        public static final int tc_recommend_bg=0x7f020134;
        public static final int tc_recommend_button=0x7f020135;
        public static final int tc_recommend_mail=0x7f020136;
        public static final int tc_recommend_message=0x7f020137;
        public static final int tc_recommend_sina=0x7f020138;
        public static final int tc_recommend_tencent=0x7f020139;
        public static final int tc_recommend_weixin=0x7f02013a;
        public static final int tc_recommend_weixin_timeline=0x7f02013b;
        public static final int tc_round_rectangle=0x7f02013c;
        public static final int tc_viewpager_bg=0x7f02013d;
        public static final int theater=0x7f02013e;
        public static final int ticket=0x7f02013f;
        public static final int tt_activity_guide_detail_viewpager_type_bg=0x7f020140;
        public static final int tt_activity_guidedetail_cmt_icon=0x7f020141;
        public static final int tt_activity_guidedetail_functionbar_bg=0x7f020142;
        public static final int tt_activity_guidedetail_functionbar_bg_pressed=0x7f020143;
        public static final int tt_activity_guidedetail_functionbar_guides=0x7f020144;
        public static final int tt_activity_guidedetail_functionbar_icon_fav=0x7f020145;
        public static final int tt_activity_guidedetail_functionbar_icon_faved=0x7f020146;
        public static final int tt_activity_guidedetail_functionbar_icon_share=0x7f020147;
        public static final int tt_activity_guidedetail_functionbar_icon_share_blue=0x7f020148;
        public static final int tt_activity_guidedetail_functionbar_icon_signed=0x7f020149;
        public static final int tt_activity_guidedetail_intro_arrow=0x7f02014a;
        public static final int tt_activity_guidedetail_intro_center=0x7f02014b;
        public static final int tt_activity_guidedetail_intro_icon_address=0x7f02014c;
        public static final int tt_activity_guidedetail_intro_toptext=0x7f02014d;
        public static final int tt_activity_guidedetail_whocomes_border=0x7f02014e;
        public static final int tt_activity_guidedetail_whocomes_comment_btn=0x7f02014f;
        public static final int tt_activity_guidedetail_whocomes_more=0x7f020150;
        public static final int tt_activity_guidedetail_zhilu_btn_bg=0x7f020151;
        public static final int tt_activity_guidedetail_zhilu_btn_down=0x7f020152;
        public static final int tt_activity_guidedetail_zhilu_btn_up=0x7f020153;
        public static final int tt_activity_guidetail_functionbar_button_bg=0x7f020154;
        public static final int tt_activity_guidetail_viewpager_actionbar_bg=0x7f020155;
        public static final int tt_activity_intro_button_bg=0x7f020156;
        public static final int tt_activity_intro_button_bg_down=0x7f020157;
        public static final int tt_activity_intro_page1_bg=0x7f020158;
        public static final int tt_activity_intro_page1_center=0x7f020159;
        public static final int tt_activity_intro_page2_bg=0x7f02015a;
        public static final int tt_activity_intro_page2_checked=0x7f02015b;
        public static final int tt_activity_intro_page2_nocheck=0x7f02015c;
        public static final int tt_activity_intro_page2_top=0x7f02015d;
        public static final int tt_activity_main_intro_image_part1=0x7f02015e;
        public static final int tt_activity_main_intro_image_part2=0x7f02015f;
        public static final int tt_activity_main_intro_image_part3=0x7f020160;
        public static final int tt_activity_main_intro_image_part4=0x7f020161;
        public static final int tt_area_btn_divider_g_w=0x7f020162;
        public static final int tt_area_btn_divider_w_g=0x7f020163;
        public static final int tt_area_btn_left_bg=0x7f020164;
        public static final int tt_area_btn_left_down=0x7f020165;
        public static final int tt_area_btn_left_up=0x7f020166;
        public static final int tt_area_btn_mid_bg=0x7f020167;
        public static final int tt_area_btn_mid_down=0x7f020168;
        public static final int tt_area_btn_mid_up=0x7f020169;
        public static final int tt_area_btn_right_bg=0x7f02016a;
        public static final int tt_area_btn_right_down=0x7f02016b;
        public static final int tt_area_btn_right_up=0x7f02016c;
        public static final int tt_area_price=0x7f02016d;
        public static final int tt_area_price_down=0x7f02016e;
        public static final int tt_area_price_up=0x7f02016f;
        public static final int tt_area_type_arrow=0x7f020170;
        public static final int tt_area_type_filter_bg=0x7f020171;
        public static final int tt_area_type_filter_divier=0x7f020172;
        public static final int tt_buttons_splitline=0x7f020173;
        public static final int tt_cover_app_logo=0x7f020174;
        public static final int tt_expression_1=0x7f020175;
        public static final int tt_expression_2=0x7f020176;
        public static final int tt_expression_3=0x7f020177;
        public static final int tt_expression_4=0x7f020178;
        public static final int tt_expression_5=0x7f020179;
        public static final int tt_expression_6=0x7f02017a;
        public static final int tt_expression_bg=0x7f02017b;
        public static final int tt_fragment_infocenter_item_replyto_bg=0x7f02017c;
        public static final int tt_fragment_mainleft_menuitem_disclosure=0x7f02017d;
        public static final int tt_fragment_mainleft_menuitem_icon_all_guides=0x7f02017e;
        public static final int tt_fragment_mainleft_menuitem_icon_counter=0x7f02017f;
        public static final int tt_fragment_mainleft_menuitem_icon_dot=0x7f020180;
        public static final int tt_fragment_mainleft_menuitem_icon_drafts=0x7f020181;
        public static final int tt_fragment_mainleft_menuitem_icon_fav=0x7f020182;
        public static final int tt_fragment_mainleft_menuitem_icon_info=0x7f020183;
        public static final int tt_fragment_mainleft_menuitem_icon_mine=0x7f020184;
        public static final int tt_fragment_mainleft_menuitem_icon_newer=0x7f020185;
        public static final int tt_fragment_mainleft_menuitem_icon_search_bg=0x7f020186;
        public static final int tt_fragment_mainleft_menuitem_icon_search_magnifier=0x7f020187;
        public static final int tt_fragment_mainleft_menuitem_section_bg=0x7f020188;
        public static final int tt_fragment_mainmid_areaview_item_section_bg=0x7f020189;
        public static final int tt_fragment_mainmid_square_nologin_bg=0x7f02018a;
        public static final int tt_fragment_mainmid_square_nologin_login_down=0x7f02018b;
        public static final int tt_fragment_mainmid_square_nologin_login_up=0x7f02018c;
        public static final int tt_fragment_mainmid_square_nologin_shadow=0x7f02018d;
        public static final int tt_fragment_mapview_location_bg=0x7f02018e;
        public static final int tt_fragment_select_bar_bg=0x7f02018f;
        public static final int tt_fragment_select_selected_bg=0x7f020190;
        public static final int tt_guide_detail_cancel=0x7f020191;
        public static final int tt_guide_detail_divider=0x7f020192;
        public static final int tt_guide_detail_download_bg=0x7f020193;
        public static final int tt_guide_detail_download_down=0x7f020194;
        public static final int tt_guide_detail_download_up=0x7f020195;
        public static final int tt_guide_detail_startdb_bg=0x7f020196;
        public static final int tt_guide_detail_startdb_down=0x7f020197;
        public static final int tt_guide_detail_startdb_up=0x7f020198;
        public static final int tt_guide_detail_update=0x7f020199;
        public static final int tt_guide_list_item_cancel_bg=0x7f02019a;
        public static final int tt_guide_list_item_cancel_down=0x7f02019b;
        public static final int tt_guide_list_item_cancel_up=0x7f02019c;
        public static final int tt_guide_list_item_update_bg=0x7f02019d;
        public static final int tt_guide_list_item_update_down=0x7f02019e;
        public static final int tt_guide_list_item_update_up=0x7f02019f;
        public static final int tt_guide_search_cancel_button=0x7f0201a0;
        public static final int tt_guide_search_cancel_button_normal=0x7f0201a1;
        public static final int tt_guide_search_cancel_button_press=0x7f0201a2;
        public static final int tt_guide_titlebar_heart_background=0x7f0201a3;
        public static final int tt_guide_titlebar_heart_progress=0x7f0201a4;
        public static final int tt_guide_titlebar_heart_secondary_progress=0x7f0201a5;
        public static final int tt_guide_titlebar_heart_selecter=0x7f0201a6;
        public static final int tt_icon=0x7f0201a7;
        public static final int tt_intro_btn_bg=0x7f0201a8;
        public static final int tt_listview_icon_cmt=0x7f0201a9;
        public static final int tt_listview_icon_sign=0x7f0201aa;
        public static final int tt_main_toggle_select_down=0x7f0201ab;
        public static final int tt_main_toggle_select_up=0x7f0201ac;
        public static final int tt_main_toggle_square_down=0x7f0201ad;
        public static final int tt_main_toggle_square_up=0x7f0201ae;
        public static final int tt_mainmid_square_login_bg=0x7f0201af;
        public static final int tt_mainmid_toggle_select_bg=0x7f0201b0;
        public static final int tt_mainmid_toggle_square_bg=0x7f0201b1;
        public static final int tt_map_activity_title_pin=0x7f0201b2;
        public static final int tt_map_location_blue=0x7f0201b3;
        public static final int tt_map_location_grey=0x7f0201b4;
        public static final int tt_map_my_position_pin=0x7f0201b5;
        public static final int tt_map_poi_frame=0x7f0201b6;
        public static final int tt_map_poi_name_bg=0x7f0201b7;
        public static final int tt_my_area_action_bar_update=0x7f0201b8;
        public static final int tt_nav_bg=0x7f0201b9;
        public static final int tt_nav_close=0x7f0201ba;
        public static final int tt_nav_close_bg=0x7f0201bb;
        public static final int tt_nav_close_divider=0x7f0201bc;
        public static final int tt_nav_divider=0x7f0201bd;
        public static final int tt_nav_next_bg=0x7f0201be;
        public static final int tt_nav_next_down=0x7f0201bf;
        public static final int tt_nav_next_up=0x7f0201c0;
        public static final int tt_nav_pre_bg=0x7f0201c1;
        public static final int tt_nav_pre_down=0x7f0201c2;
        public static final int tt_nav_pre_up=0x7f0201c3;
        public static final int tt_nav_selected_bg=0x7f0201c4;
        public static final int tt_nav_shadow=0x7f0201c5;
        public static final int tt_nav_unselected_bg=0x7f0201c6;
        public static final int tt_nearby_action_bar_map=0x7f0201c7;
        public static final int tt_poi_share_header=0x7f0201c8;
        public static final int tt_round_rectangle=0x7f0201c9;
        public static final int tt_setting_action_bar_about=0x7f0201ca;
        public static final int workshop=0x7f0201cb;
        public static final int workshop_d=0x7f0201cc;
    }
    public static final class id {
        public static final int activity_main_tcSlideFragment=0x7f090056;
        public static final int at_friends_head=0x7f090000;
        public static final int at_friends_input=0x7f090003;
        public static final int at_friends_list=0x7f090004;
        public static final int at_friends_nll=0x7f090002;
        public static final int at_friends_no_bind=0x7f090005;
        public static final int at_friends_no_bind_bind_now=0x7f090007;
        public static final int at_friends_no_bind_tip=0x7f090006;
        public static final int at_friends_no_match=0x7f090008;
        public static final int at_friends_scrollview=0x7f090001;
        public static final int comment_list_emptyarea=0x7f090035;
        public static final int comment_list_gotocomment=0x7f090036;
        public static final int comment_list_listarea=0x7f090032;
        public static final int content=0x7f090009;
        public static final int db_activity_comment_detail_bottom=0x7f09000b;
        public static final int db_activity_comment_detail_bottom_btn=0x7f09000c;
        public static final int db_activity_comment_detail_bottom_btn_txt=0x7f09000d;
        public static final int db_activity_comment_detail_bottom_input=0x7f09000e;
        public static final int db_activity_comment_detail_comment_content=0x7f090018;
        public static final int db_activity_comment_detail_comment_createtime=0x7f090014;
        public static final int db_activity_comment_detail_comment_rate=0x7f090013;
        public static final int db_activity_comment_detail_comment_replycount=0x7f090017;
        public static final int db_activity_comment_detail_comment_replycount_area=0x7f090015;
        public static final int db_activity_comment_detail_comment_replycount_icon=0x7f090016;
        public static final int db_activity_comment_detail_geo=0x7f09001e;
        public static final int db_activity_comment_detail_geo_area=0x7f09001c;
        public static final int db_activity_comment_detail_geocover=0x7f09001d;
        public static final int db_activity_comment_detail_head=0x7f09000a;
        public static final int db_activity_comment_detail_image=0x7f09001b;
        public static final int db_activity_comment_detail_image_area=0x7f090019;
        public static final int db_activity_comment_detail_imagecover=0x7f09001a;
        public static final int db_activity_comment_detail_listview=0x7f09000f;
        public static final int db_activity_comment_detail_no_comment_area=0x7f09001f;
        public static final int db_activity_comment_detail_reply_listview_avatar=0x7f090025;
        public static final int db_activity_comment_detail_reply_listview_avatar_area=0x7f090024;
        public static final int db_activity_comment_detail_reply_listview_createtime=0x7f090027;
        public static final int db_activity_comment_detail_reply_listview_username=0x7f090026;
        public static final int db_activity_comment_detail_user_avatar=0x7f090011;
        public static final int db_activity_comment_detail_user_avatar_area=0x7f090010;
        public static final int db_activity_comment_detail_user_name=0x7f090012;
        public static final int db_activity_comment_main_bottom=0x7f090049;
        public static final int db_activity_comment_main_comment_count=0x7f090048;
        public static final int db_activity_comment_main_comment_star=0x7f090047;
        public static final int db_activity_comment_main_edit_text=0x7f090055;
        public static final int db_activity_comment_main_function=0x7f09004c;
        public static final int db_activity_comment_main_function_at_friend=0x7f090053;
        public static final int db_activity_comment_main_function_friends_area=0x7f090052;
        public static final int db_activity_comment_main_function_friends_gridview=0x7f090054;
        public static final int db_activity_comment_main_function_location=0x7f090051;
        public static final int db_activity_comment_main_function_location_txt=0x7f090050;
        public static final int db_activity_comment_main_function_pic=0x7f09004f;
        public static final int db_activity_comment_main_function_pic_touch_area=0x7f09004e;
        public static final int db_activity_comment_main_function_pic_txt=0x7f09004d;
        public static final int db_activity_comment_main_head=0x7f090045;
        public static final int db_activity_comment_main_mark_layout=0x7f090046;
        public static final int db_activity_comment_main_sina=0x7f09004b;
        public static final int db_activity_comment_main_weixin_timeline=0x7f09004a;
        public static final int db_activity_poi_audio=0x7f090070;
        public static final int db_activity_poi_audio_img=0x7f090071;
        public static final int db_activity_poi_audio_txt=0x7f090072;
        public static final int db_activity_poi_comment=0x7f090075;
        public static final int db_activity_poi_comment_txt=0x7f090076;
        public static final int db_activity_poi_head_back=0x7f090069;
        public static final int db_activity_poi_head_next=0x7f09006b;
        public static final int db_activity_poi_head_pre=0x7f09006a;
        public static final int db_activity_poi_info=0x7f090077;
        public static final int db_activity_poi_info_arrow=0x7f090079;
        public static final int db_activity_poi_info_content=0x7f09007a;
        public static final int db_activity_poi_info_name=0x7f090078;
        public static final int db_activity_poi_scroll=0x7f09006c;
        public static final int db_activity_poi_sign=0x7f090073;
        public static final int db_activity_poi_sign_txt=0x7f090074;
        public static final int db_activity_poi_viewpager=0x7f09006e;
        public static final int db_activity_poi_viewpager_container=0x7f09006d;
        public static final int db_activity_poi_viewpager_indicator=0x7f09006f;
        public static final int db_activity_poi_who_come=0x7f09007b;
        public static final int db_activity_poi_who_come_arrow=0x7f09007d;
        public static final int db_activity_poi_who_come_txt=0x7f09007c;
        public static final int db_activity_send_weibo_at=0x7f090087;
        public static final int db_activity_send_weibo_bottom=0x7f090084;
        public static final int db_activity_send_weibo_camera=0x7f090085;
        public static final int db_activity_send_weibo_content=0x7f09008b;
        public static final int db_activity_send_weibo_count=0x7f09008a;
        public static final int db_activity_send_weibo_head=0x7f090083;
        public static final int db_activity_send_weibo_lib=0x7f090086;
        public static final int db_activity_send_weibo_location=0x7f090088;
        public static final int db_activity_send_weibo_pic=0x7f090089;
        public static final int db_commentlist_goto=0x7f090033;
        public static final int db_commentlist_item_avatar=0x7f090037;
        public static final int db_commentlist_item_content=0x7f09003b;
        public static final int db_commentlist_item_contentarea=0x7f09003c;
        public static final int db_commentlist_item_createtime=0x7f090041;
        public static final int db_commentlist_item_dashline=0x7f090040;
        public static final int db_commentlist_item_image=0x7f09003e;
        public static final int db_commentlist_item_image_area=0x7f09003d;
        public static final int db_commentlist_item_like_button=0x7f090043;
        public static final int db_commentlist_item_likecount=0x7f090044;
        public static final int db_commentlist_item_loc=0x7f09003f;
        public static final int db_commentlist_item_poiname=0x7f09003a;
        public static final int db_commentlist_item_rate=0x7f090039;
        public static final int db_commentlist_item_replycount_button=0x7f090042;
        public static final int db_commentlist_item_username=0x7f090038;
        public static final int db_commentlist_split11=0x7f09002f;
        public static final int db_commentlist_split12=0x7f090030;
        public static final int db_commentlist_tab_hotest=0x7f09002e;
        public static final int db_commentlist_tab_newest=0x7f090031;
        public static final int db_commentlist_tabbar=0x7f09002d;
        public static final int db_commentlist_view=0x7f090034;
        public static final int db_main_camera=0x7f090064;
        public static final int db_main_compass=0x7f09005f;
        public static final int db_main_location=0x7f090060;
        public static final int db_main_map=0x7f09005d;
        public static final int db_main_mid_head_area=0x7f090057;
        public static final int db_main_mid_head_area_left_btn=0x7f090058;
        public static final int db_main_mid_head_area_right_btn=0x7f09005c;
        public static final int db_main_mid_head_title_area=0x7f090059;
        public static final int db_main_mid_head_title_area_arrow=0x7f09005b;
        public static final int db_main_mid_head_title_area_title=0x7f09005a;
        public static final int db_main_right_item_selector=0x7f090068;
        public static final int db_main_right_item_text=0x7f090067;
        public static final int db_main_right_list=0x7f090066;
        public static final int db_main_right_text=0x7f090065;
        public static final int db_main_route_selector=0x7f09005e;
        public static final int db_main_zoom_area=0x7f090061;
        public static final int db_main_zoom_in=0x7f090062;
        public static final int db_main_zoom_out=0x7f090063;
        public static final int db_poi_audio_wave=0x7f0900a6;
        public static final int db_poi_number=0x7f0900a7;
        public static final int db_poi_title=0x7f0900a8;
        public static final int db_poi_user0=0x7f09007e;
        public static final int db_poi_user1=0x7f09007f;
        public static final int db_poi_user2=0x7f090080;
        public static final int db_poi_user3=0x7f090081;
        public static final int db_poi_user4=0x7f090082;
        public static final int db_poi_user_exits_img=0x7f0900ab;
        public static final int db_poi_user_no=0x7f0900aa;
        public static final int db_poi_user_progressbar=0x7f0900a9;
        public static final int db_popview_audio=0x7f0900b9;
        public static final int db_popview_bottom=0x7f0900b1;
        public static final int db_popview_content=0x7f0900bb;
        public static final int db_popview_count=0x7f0900b0;
        public static final int db_popview_head=0x7f0900ac;
        public static final int db_popview_more=0x7f0900ba;
        public static final int db_popview_name=0x7f0900ae;
        public static final int db_popview_pic=0x7f0900ad;
        public static final int db_popview_rate=0x7f0900af;
        public static final int db_popview_user0=0x7f0900b3;
        public static final int db_popview_user1=0x7f0900b4;
        public static final int db_popview_user2=0x7f0900b5;
        public static final int db_popview_user3=0x7f0900b6;
        public static final int db_popview_user4=0x7f0900b7;
        public static final int db_popview_user5=0x7f0900b8;
        public static final int db_popview_user_area=0x7f0900b2;
        public static final int db_popview_user_frame=0x7f0900bd;
        public static final int db_popview_user_img=0x7f0900bc;
        public static final int db_search_cancel=0x7f0900be;
        public static final int db_search_input=0x7f0900bf;
        public static final int db_search_item_name=0x7f0900c1;
        public static final int db_search_list=0x7f0900c0;
        public static final int db_site_audio_back30s=0x7f0900cb;
        public static final int db_site_audio_info=0x7f0900c4;
        public static final int db_site_audio_name=0x7f0900c2;
        public static final int db_site_audio_next=0x7f0900ca;
        public static final int db_site_audio_passed_time=0x7f0900c5;
        public static final int db_site_audio_play=0x7f0900c9;
        public static final int db_site_audio_pre=0x7f0900c8;
        public static final int db_site_audio_progress=0x7f0900c7;
        public static final int db_site_audio_remain_time=0x7f0900c6;
        public static final int db_site_audio_story_name=0x7f0900c3;
        public static final int db_weibo_comment_item_content=0x7f090022;
        public static final int db_weibo_comment_item_time=0x7f090023;
        public static final int db_weibo_comment_item_useravatar=0x7f090020;
        public static final int db_weibo_comment_item_username=0x7f090021;
        public static final int db_weibo_followers_count=0x7f0900a2;
        public static final int db_weibo_friends_count=0x7f0900a3;
        public static final int db_weibo_homepage_btn_more=0x7f090099;
        public static final int db_weibo_homepage_comment_image=0x7f090095;
        public static final int db_weibo_homepage_comment_imageblock=0x7f090094;
        public static final int db_weibo_homepage_comment_imagecover=0x7f090096;
        public static final int db_weibo_homepage_comment_locview=0x7f090097;
        public static final int db_weibo_homepage_comment_text=0x7f090093;
        public static final int db_weibo_homepage_comment_time=0x7f090098;
        public static final int db_weibo_homepage_numberbar=0x7f0900a1;
        public static final int db_weibo_homepage_seperator=0x7f0900a0;
        public static final int db_weibo_statuses_count=0x7f0900a4;
        public static final int db_weibo_user_address=0x7f09009e;
        public static final int db_weibo_user_avatar=0x7f09009a;
        public static final int db_weibo_user_name=0x7f09009c;
        public static final int db_weibo_user_sex=0x7f09009d;
        public static final int db_weibo_user_summary=0x7f09009f;
        public static final int db_weibo_user_typeicon=0x7f09009b;
        public static final int dbl_strategylistitem_disclosure=0x7f090091;
        public static final int dbl_strategylistitem_icon=0x7f09008f;
        public static final int dbl_strategylistitem_title=0x7f090090;
        public static final int dbl_webview=0x7f090092;
        public static final int devider=0x7f09008e;
        public static final int edit_layout=0x7f090169;
        public static final int friends_item_checked=0x7f0900ce;
        public static final int friends_item_icon=0x7f0900cc;
        public static final int friends_item_name=0x7f0900cd;
        public static final int live_item_adress=0x7f0900d3;
        public static final int live_item_comment=0x7f0900d8;
        public static final int live_item_content=0x7f0900d5;
        public static final int live_item_divider=0x7f0900d6;
        public static final int live_item_img=0x7f0900d0;
        public static final int live_item_img_area=0x7f0900cf;
        public static final int live_item_img_profile=0x7f0900d2;
        public static final int live_item_img_profile_frame=0x7f0900d1;
        public static final int live_item_poi_name=0x7f0900d4;
        public static final int live_item_time=0x7f0900d7;
        public static final int record_edit_bottom=0x7f090029;
        public static final int record_edit_bottom_count=0x7f09002b;
        public static final int record_edit_bottom_express=0x7f09002a;
        public static final int record_edit_content=0x7f09002c;
        public static final int record_edit_head=0x7f090028;
        public static final int record_friend_item_icon=0x7f0900a5;
        public static final int strategyListView=0x7f09008d;
        public static final int tcScrollView=0x7f09010f;
        public static final int tc_action_bar=0x7f09008c;
        public static final int tc_action_bar_left_btn=0x7f0900d9;
        public static final int tc_action_bar_left_btn_divider=0x7f0900da;
        public static final int tc_action_bar_left_function_btn=0x7f0900db;
        public static final int tc_action_bar_left_function_btn_divider=0x7f0900dc;
        public static final int tc_action_bar_left_msg_tip=0x7f0900e3;
        public static final int tc_action_bar_middle_container=0x7f0900e1;
        public static final int tc_action_bar_right_btn=0x7f0900dd;
        public static final int tc_action_bar_right_btn_divider=0x7f0900de;
        public static final int tc_action_bar_right_function_btn=0x7f0900df;
        public static final int tc_action_bar_right_function_btn_divider=0x7f0900e0;
        public static final int tc_action_bar_right_msg_tip=0x7f0900e4;
        public static final int tc_action_bar_right_progressbar=0x7f0900e5;
        public static final int tc_action_bar_title=0x7f0900e2;
        public static final int tc_action_bar_title_adress=0x7f090150;
        public static final int tc_cover_app_logo=0x7f0900e7;
        public static final int tc_cover_layout=0x7f0900e6;
        public static final int tc_cover_partner_logo=0x7f0900e9;
        public static final int tc_cover_tc_logo=0x7f0900e8;
        public static final int tc_recommend_dialog_cancel=0x7f0900f1;
        public static final int tc_recommend_dialog_mail=0x7f0900ea;
        public static final int tc_recommend_dialog_message=0x7f0900eb;
        public static final int tc_recommend_dialog_sina=0x7f0900ec;
        public static final int tc_recommend_dialog_tencent=0x7f0900ee;
        public static final int tc_recommend_dialog_tencent_cell=0x7f0900ed;
        public static final int tc_recommend_dialog_weixin=0x7f0900ef;
        public static final int tc_recommend_dialog_weixin_timeline=0x7f0900f0;
        public static final int tc_simple_listview=0x7f0900f3;
        public static final int tc_simple_listview_layout=0x7f0900f2;
        public static final int tc_simple_webview=0x7f0900f5;
        public static final int tc_simple_webview_layout=0x7f0900f4;
        public static final int tc_slide_fragment_above_container=0x7f0900f6;
        public static final int tc_slide_fragment_behind_container=0x7f0900f7;
        public static final int tt_activity_album_viewpager=0x7f0900fe;
        public static final int tt_activity_grid_item_icon=0x7f0900ff;
        public static final int tt_activity_grid_item_name=0x7f090100;
        public static final int tt_activity_guide_detail_actionbar=0x7f09010d;
        public static final int tt_activity_guide_detail_actionbar_button1_counter=0x7f09011d;
        public static final int tt_activity_guide_detail_actionbar_button1_title=0x7f09011c;
        public static final int tt_activity_guide_detail_actionbar_button2_counter=0x7f090120;
        public static final int tt_activity_guide_detail_actionbar_button2_title=0x7f09011f;
        public static final int tt_activity_guide_detail_actionbar_button3_counter=0x7f090123;
        public static final int tt_activity_guide_detail_actionbar_button3_title=0x7f090122;
        public static final int tt_activity_guide_detail_functionbar=0x7f09011a;
        public static final int tt_activity_guide_detail_functionbar_button1=0x7f09011b;
        public static final int tt_activity_guide_detail_functionbar_button2=0x7f09011e;
        public static final int tt_activity_guide_detail_functionbar_button3=0x7f090121;
        public static final int tt_activity_guide_detail_guide_intros=0x7f090124;
        public static final int tt_activity_guide_detail_guide_ratebar=0x7f09010e;
        public static final int tt_activity_guide_detail_guide_whocomes=0x7f090126;
        public static final int tt_activity_guide_detail_guide_youlikes=0x7f090133;
        public static final int tt_activity_guide_detail_guide_youlikes_1=0x7f090134;
        public static final int tt_activity_guide_detail_guide_youlikes_2=0x7f090135;
        public static final int tt_activity_guide_detail_guide_youlikes_3=0x7f090136;
        public static final int tt_activity_guide_detail_guide_youlikes_4=0x7f090137;
        public static final int tt_activity_guide_detail_info_section_action_button=0x7f09014c;
        public static final int tt_activity_guide_detail_info_section_container=0x7f090148;
        public static final int tt_activity_guide_detail_info_section_disclosure=0x7f090149;
        public static final int tt_activity_guide_detail_info_section_icon=0x7f09014a;
        public static final int tt_activity_guide_detail_info_section_info=0x7f09014d;
        public static final int tt_activity_guide_detail_info_section_title=0x7f09014b;
        public static final int tt_activity_guide_detail_viewpager=0x7f090110;
        public static final int tt_activity_guide_detail_viewpager_indicator=0x7f090113;
        public static final int tt_activity_guide_detail_viewpager_title=0x7f090112;
        public static final int tt_activity_guide_detail_viewpager_type=0x7f090111;
        public static final int tt_activity_guide_detail_who_comes_comment_avatar1=0x7f090129;
        public static final int tt_activity_guide_detail_who_comes_comment_avatar2=0x7f09012c;
        public static final int tt_activity_guide_detail_who_comes_comment_avatar3=0x7f09012f;
        public static final int tt_activity_guide_detail_who_comes_comment_avatar4=0x7f090132;
        public static final int tt_activity_guide_detail_who_comes_comment_btn1=0x7f090127;
        public static final int tt_activity_guide_detail_who_comes_comment_btn2=0x7f09012a;
        public static final int tt_activity_guide_detail_who_comes_comment_btn3=0x7f09012d;
        public static final int tt_activity_guide_detail_who_comes_comment_btn4=0x7f090130;
        public static final int tt_activity_guide_detail_who_comes_comment_image1=0x7f090128;
        public static final int tt_activity_guide_detail_who_comes_comment_image2=0x7f09012b;
        public static final int tt_activity_guide_detail_who_comes_comment_image3=0x7f09012e;
        public static final int tt_activity_guide_detail_who_comes_comment_image4=0x7f090131;
        public static final int tt_activity_guide_detail_whocomes_counter=0x7f090125;
        public static final int tt_activity_guide_map_fragment=0x7f090152;
        public static final int tt_activity_guide_map_fragment_view=0x7f090151;
        public static final int tt_activity_guide_map_noconnection_view=0x7f090153;
        public static final int tt_activity_guide_search_fragment=0x7f090154;
        public static final int tt_activity_guide_select_mapview=0x7f090159;
        public static final int tt_activity_guide_select_mapview_listview=0x7f09015b;
        public static final int tt_activity_guide_select_mapview_mapview=0x7f09015a;
        public static final int tt_activity_guide_select_search_cancel_button=0x7f090157;
        public static final int tt_activity_guide_select_search_input=0x7f090158;
        public static final int tt_activity_guidebook_webview=0x7f09015c;
        public static final int tt_activity_guidedetail_intro_downview=0x7f09014e;
        public static final int tt_activity_intro_image3_center_view=0x7f090163;
        public static final int tt_activity_intro_page2_button=0x7f09015f;
        public static final int tt_activity_intro_page2_checkbox=0x7f09015e;
        public static final int tt_activity_intro_viewpager=0x7f09015d;
        public static final int tt_activity_main_intro_arrow=0x7f090161;
        public static final int tt_activity_main_intro_layout=0x7f090162;
        public static final int tt_activity_main_leftview_menu_listview=0x7f090177;
        public static final int tt_activity_main_leftview_menuitem_counter=0x7f09017b;
        public static final int tt_activity_main_leftview_menuitem_disclosure=0x7f09017a;
        public static final int tt_activity_main_leftview_menuitem_divider=0x7f09017d;
        public static final int tt_activity_main_leftview_menuitem_icon=0x7f090178;
        public static final int tt_activity_main_leftview_menuitem_newer=0x7f09017c;
        public static final int tt_activity_main_leftview_menuitem_title=0x7f090179;
        public static final int tt_activity_main_leftview_menusearch_magnifier=0x7f09017e;
        public static final int tt_activity_main_leftview_menusearch_title=0x7f09017f;
        public static final int tt_activity_main_leftview_menusection_title=0x7f090180;
        public static final int tt_activity_main_tcSlideFragment=0x7f090160;
        public static final int tt_activity_midview_action_bar_toggle=0x7f0901bf;
        public static final int tt_activity_midview_toggle_select=0x7f0901c0;
        public static final int tt_activity_midview_toggle_square=0x7f0901c1;
        public static final int tt_activity_ticket_more_text=0x7f090119;
        public static final int tt_activity_ticket_price=0x7f090117;
        public static final int tt_activity_ticket_price_name=0x7f090115;
        public static final int tt_activity_ticket_price_sometext=0x7f090118;
        public static final int tt_activity_ticket_price_unit=0x7f090116;
        public static final int tt_activity_ticketbar=0x7f090114;
        public static final int tt_activity_ttWebviewFragment=0x7f090164;
        public static final int tt_area_type_filter_view=0x7f09010c;
        public static final int tt_expression_image_layout=0x7f090165;
        public static final int tt_fragment_aboutus_action_bar=0x7f0900f8;
        public static final int tt_fragment_aboutus_app_copyright=0x7f0900fb;
        public static final int tt_fragment_aboutus_app_name=0x7f0900f9;
        public static final int tt_fragment_aboutus_app_version=0x7f0900fa;
        public static final int tt_fragment_aboutus_copyright_html=0x7f0900fc;
        public static final int tt_fragment_aboutus_private_html=0x7f0900fd;
        public static final int tt_fragment_feedback_action_bar=0x7f090168;
        public static final int tt_fragment_feedback_content=0x7f09016b;
        public static final int tt_fragment_feedback_email=0x7f09016a;
        public static final int tt_fragment_guidemap_action_bar=0x7f09014f;
        public static final int tt_fragment_guideselect_action_bar=0x7f090155;
        public static final int tt_fragment_guideselect_container=0x7f090156;
        public static final int tt_fragment_infocenter_item_avatar=0x7f090172;
        public static final int tt_fragment_infocenter_item_avatar_area=0x7f090171;
        public static final int tt_fragment_infocenter_item_comment_content=0x7f090176;
        public static final int tt_fragment_infocenter_item_reply_author=0x7f090173;
        public static final int tt_fragment_infocenter_item_reply_content=0x7f090175;
        public static final int tt_fragment_infocenter_item_reply_created=0x7f090174;
        public static final int tt_fragment_mainmid_action_bar=0x7f090181;
        public static final int tt_fragment_mainmid_areaview_item_area_count=0x7f090186;
        public static final int tt_fragment_mainmid_areaview_item_area_detail=0x7f090185;
        public static final int tt_fragment_mainmid_areaview_item_area_divider=0x7f090187;
        public static final int tt_fragment_mainmid_areaview_item_area_name=0x7f090184;
        public static final int tt_fragment_mainmid_areaview_item_section_areainitial=0x7f090188;
        public static final int tt_fragment_mainmid_draftview_item_content=0x7f090166;
        public static final int tt_fragment_mainmid_draftview_item_creattime=0x7f090167;
        public static final int tt_fragment_mainmid_fragmentscontainer=0x7f090182;
        public static final int tt_fragment_mainmid_select_fragmentscontainer=0x7f09018e;
        public static final int tt_fragment_mainmid_select_tab=0x7f09018a;
        public static final int tt_fragment_mainmid_select_tab_bar=0x7f090189;
        public static final int tt_fragment_mainmid_square_bottom=0x7f090196;
        public static final int tt_fragment_mainmid_square_bottom_camera=0x7f090197;
        public static final int tt_fragment_mainmid_square_fallview=0x7f090198;
        public static final int tt_fragment_mainmid_square_login=0x7f090190;
        public static final int tt_fragment_mainmid_square_netbad_area=0x7f090199;
        public static final int tt_fragment_mainmid_square_netgood_area=0x7f090195;
        public static final int tt_fragment_mainmid_square_nologin_area=0x7f09018f;
        public static final int tt_fragment_mainmid_square_square_area=0x7f090191;
        public static final int tt_fragment_mainmid_square_square_area_tab=0x7f090192;
        public static final int tt_fragment_mainmid_square_square_area_tab_latest=0x7f090193;
        public static final int tt_fragment_mainmid_square_square_area_tab_nearby=0x7f090194;
        public static final int tt_fragment_mapview_bmapview=0x7f09019a;
        public static final int tt_fragment_mapview_location=0x7f09019b;
        public static final int tt_fragment_myarea_action_bar=0x7f0901a8;
        public static final int tt_fragment_myarea_button=0x7f0901ab;
        public static final int tt_fragment_myarea_linear_layout=0x7f0901aa;
        public static final int tt_fragment_myarea_listview=0x7f0901a9;
        public static final int tt_fragment_setting_action_bar=0x7f0901ac;
        public static final int tt_fragment_setting_bind_disclosure=0x7f0901b2;
        public static final int tt_fragment_setting_bind_label=0x7f0901af;
        public static final int tt_fragment_setting_bind_sina_bar=0x7f0901b0;
        public static final int tt_fragment_setting_bind_username=0x7f0901b1;
        public static final int tt_fragment_setting_notice_comment=0x7f0901ae;
        public static final int tt_fragment_setting_notice_label=0x7f0901ad;
        public static final int tt_fragment_webview=0x7f0901b4;
        public static final int tt_fragment_webview_action_bar=0x7f0901b3;
        public static final int tt_guide_area_btn0=0x7f090103;
        public static final int tt_guide_area_btn1=0x7f090105;
        public static final int tt_guide_area_btn1_img=0x7f090107;
        public static final int tt_guide_area_btn1_text=0x7f090106;
        public static final int tt_guide_area_btn3=0x7f090109;
        public static final int tt_guide_area_btn3_text=0x7f09010a;
        public static final int tt_guide_area_count=0x7f090102;
        public static final int tt_guide_area_divider0=0x7f090104;
        public static final int tt_guide_area_divider1=0x7f090108;
        public static final int tt_guide_area_title=0x7f090101;
        public static final int tt_guide_area_webview=0x7f09010b;
        public static final int tt_guide_detail_download_area=0x7f090138;
        public static final int tt_guide_detail_download_area_ing_area=0x7f090145;
        public static final int tt_guide_detail_download_area_ing_area_info=0x7f090146;
        public static final int tt_guide_detail_download_area_ing_area_progress=0x7f090147;
        public static final int tt_guide_detail_download_area_leftbtn=0x7f090139;
        public static final int tt_guide_detail_download_area_lefttext=0x7f090143;
        public static final int tt_guide_detail_download_area_lefttext_area=0x7f090142;
        public static final int tt_guide_detail_download_area_rightbtn=0x7f09013a;
        public static final int tt_guide_detail_download_area_righttext_area=0x7f09013b;
        public static final int tt_guide_detail_download_area_righttext_area_horizontal=0x7f09013f;
        public static final int tt_guide_detail_download_area_righttext_area_horizontal_text1=0x7f090140;
        public static final int tt_guide_detail_download_area_righttext_area_horizontal_text2=0x7f090141;
        public static final int tt_guide_detail_download_area_righttext_area_vertical=0x7f09013c;
        public static final int tt_guide_detail_download_area_righttext_area_vertical_text1=0x7f09013d;
        public static final int tt_guide_detail_download_area_righttext_area_vertical_text2=0x7f09013e;
        public static final int tt_guide_detail_download_area_unzip=0x7f090144;
        public static final int tt_guide_list_item_favourite=0x7f0901ba;
        public static final int tt_guide_list_item_icon=0x7f0901b6;
        public static final int tt_guide_list_item_icon_area=0x7f0901b5;
        public static final int tt_guide_list_item_name=0x7f0901b7;
        public static final int tt_guide_list_item_right_img=0x7f0901be;
        public static final int tt_guide_list_item_right_text=0x7f0901bc;
        public static final int tt_guide_list_item_right_text_unit=0x7f0901bd;
        public static final int tt_guide_list_item_sign=0x7f0901bb;
        public static final int tt_guide_list_item_size=0x7f0901b8;
        public static final int tt_guide_list_item_type=0x7f0901b9;
        public static final int tt_main_midview_area_listview=0x7f090183;
        public static final int tt_main_midview_tab_bar_button1=0x7f09018b;
        public static final int tt_main_midview_tab_bar_button2=0x7f09018c;
        public static final int tt_main_midview_tab_bar_button3=0x7f09018d;
        public static final int tt_mapview_item_frame=0x7f0901c2;
        public static final int tt_mapview_item_img=0x7f0901c3;
        public static final int tt_mapview_item_name=0x7f0901c4;
        public static final int tt_menu_search_cancel=0x7f09016c;
        public static final int tt_menu_search_input=0x7f09016d;
        public static final int tt_menu_search_item_name=0x7f09016f;
        public static final int tt_menu_search_item_subname=0x7f090170;
        public static final int tt_menu_search_list=0x7f09016e;
        public static final int tt_nav_close=0x7f09019d;
        public static final int tt_nav_close_area=0x7f09019c;
        public static final int tt_nav_close_divider=0x7f09019e;
        public static final int tt_nav_end_point_name=0x7f0901a0;
        public static final int tt_nav_exchange=0x7f0901a7;
        public static final int tt_nav_fast=0x7f0901a6;
        public static final int tt_nav_mode=0x7f0901a4;
        public static final int tt_nav_next=0x7f0901a3;
        public static final int tt_nav_pre=0x7f0901a2;
        public static final int tt_nav_start_point_name=0x7f09019f;
        public static final int tt_nav_step=0x7f0901a5;
        public static final int tt_nav_step_area=0x7f0901a1;
    }
    public static final class layout {
        public static final int at_friends_activity=0x7f030000;
        public static final int db_activity_comment_detail=0x7f030001;
        public static final int db_activity_comment_detail_header=0x7f030002;
        public static final int db_activity_comment_detail_item=0x7f030003;
        public static final int db_activity_comment_detail_reply_item=0x7f030004;
        public static final int db_activity_comment_edit=0x7f030005;
        public static final int db_activity_comment_list=0x7f030006;
        public static final int db_activity_comment_list_item=0x7f030007;
        public static final int db_activity_comment_main=0x7f030008;
        public static final int db_activity_main=0x7f030009;
        public static final int db_activity_main_leftview=0x7f03000a;
        public static final int db_activity_main_midview=0x7f03000b;
        public static final int db_activity_main_rightview=0x7f03000c;
        public static final int db_activity_main_rightview_item=0x7f03000d;
        public static final int db_activity_poi=0x7f03000e;
        public static final int db_activity_send_weibo=0x7f03000f;
        public static final int db_activity_strategy=0x7f030010;
        public static final int db_activity_strategy_list_item=0x7f030011;
        public static final int db_activity_webview=0x7f030012;
        public static final int db_activity_weibo_homepage_commentitem=0x7f030013;
        public static final int db_activity_weibo_homepage_footer=0x7f030014;
        public static final int db_activity_weibo_homepage_header=0x7f030015;
        public static final int db_comment_friend_item=0x7f030016;
        public static final int db_map_poi=0x7f030017;
        public static final int db_map_poi_b=0x7f030018;
        public static final int db_map_poi_l=0x7f030019;
        public static final int db_map_poi_r=0x7f03001a;
        public static final int db_map_poi_t=0x7f03001b;
        public static final int db_poi_user=0x7f03001c;
        public static final int db_popview=0x7f03001d;
        public static final int db_popview_user=0x7f03001e;
        public static final int db_search_dialog=0x7f03001f;
        public static final int db_search_item=0x7f030020;
        public static final int db_site_audio_layout=0x7f030021;
        public static final int friends_item=0x7f030022;
        public static final int live_item=0x7f030023;
        public static final int tc_action_bar=0x7f030024;
        public static final int tc_cover_activity=0x7f030025;
        public static final int tc_loading_footer=0x7f030026;
        public static final int tc_recommend_dialog=0x7f030027;
        public static final int tc_simple_listview_layout=0x7f030028;
        public static final int tc_simple_tclistview_layout=0x7f030029;
        public static final int tc_simple_webview_layout=0x7f03002a;
        public static final int tc_slide_fragment_above_container=0x7f03002b;
        public static final int tc_slide_fragment_behind_container=0x7f03002c;
        public static final int tt_activity_aboutus=0x7f03002d;
        public static final int tt_activity_album=0x7f03002e;
        public static final int tt_activity_grid_item=0x7f03002f;
        public static final int tt_activity_guide_area=0x7f030030;
        public static final int tt_activity_guide_detail=0x7f030031;
        public static final int tt_activity_guide_detail_info_section=0x7f030032;
        public static final int tt_activity_guide_detail_intro=0x7f030033;
        public static final int tt_activity_guide_map=0x7f030034;
        public static final int tt_activity_guide_search=0x7f030035;
        public static final int tt_activity_guide_select=0x7f030036;
        public static final int tt_activity_guidebook=0x7f030037;
        public static final int tt_activity_intro=0x7f030038;
        public static final int tt_activity_intro_page1=0x7f030039;
        public static final int tt_activity_intro_page2=0x7f03003a;
        public static final int tt_activity_main=0x7f03003b;
        public static final int tt_activity_main_intro_page=0x7f03003c;
        public static final int tt_activity_webview=0x7f03003d;
        public static final int tt_area_type_filter_item=0x7f03003e;
        public static final int tt_expression_image_layout=0x7f03003f;
        public static final int tt_fragment_draft_item=0x7f030040;
        public static final int tt_fragment_feedback=0x7f030041;
        public static final int tt_fragment_guide_search=0x7f030042;
        public static final int tt_fragment_guide_search_listitem=0x7f030043;
        public static final int tt_fragment_infocenter_item=0x7f030044;
        public static final int tt_fragment_mainleft=0x7f030045;
        public static final int tt_fragment_mainleft_menuitem=0x7f030046;
        public static final int tt_fragment_mainleft_menusearch=0x7f030047;
        public static final int tt_fragment_mainleft_menusection=0x7f030048;
        public static final int tt_fragment_mainmid=0x7f030049;
        public static final int tt_fragment_mainmid_areaview=0x7f03004a;
        public static final int tt_fragment_mainmid_areaview_item_area=0x7f03004b;
        public static final int tt_fragment_mainmid_areaview_item_section=0x7f03004c;
        public static final int tt_fragment_mainmid_select=0x7f03004d;
        public static final int tt_fragment_mainmid_square=0x7f03004e;
        public static final int tt_fragment_mapview=0x7f03004f;
        public static final int tt_fragment_myarea=0x7f030050;
        public static final int tt_fragment_setting=0x7f030051;
        public static final int tt_fragment_webview=0x7f030052;
        public static final int tt_guide_list_item=0x7f030053;
        public static final int tt_main_actionbar=0x7f030054;
        public static final int tt_mapview_item=0x7f030055;
    }
    public static final class string {
        public static final int action_settings=0x7f06002a;
        public static final int bind_now=0x7f060040;
        public static final int cancel_sns_cancel=0x7f060052;
        public static final int cm_0warnig_msg=0x7f06004e;
        public static final int cm_0warnig_title=0x7f06004d;
        public static final int cm_140warnig_msg=0x7f06004c;
        public static final int cm_140warnig_title=0x7f06004b;
        public static final int create_guide_status_db_if_not_exists=0x7f06005d;
        public static final int create_infocenter_db=0x7f060065;
        public static final int create_live_cache=0x7f06005c;
        public static final int db_at_friends=0x7f060039;
        public static final int db_code=0x7f060027;
        public static final int db_comment_count=0x7f06003d;
        public static final int db_main_camera_share_format=0x7f060055;
        public static final int db_main_right_text=0x7f060030;
        public static final int db_mark_tip=0x7f06003c;
        public static final int db_my_location=0x7f06003b;
        public static final int db_name=0x7f060026;
        public static final int db_photo=0x7f06003a;
        public static final int db_poi_activity_title=0x7f060031;
        public static final int db_poi_audio_story=0x7f060032;
        public static final int db_poi_audio_story_count=0x7f060033;
        public static final int db_poi_comment=0x7f060035;
        public static final int db_poi_detail=0x7f060037;
        public static final int db_poi_sign=0x7f060034;
        public static final int db_poi_who_come=0x7f060036;
        public static final int db_popview_count_formater=0x7f06002f;
        public static final int db_say_sth=0x7f06003e;
        public static final int db_share2=0x7f060038;
        public static final int dbl_site_guide_gallery=0x7f060029;
        public static final int delete_guide_status_db_favourite_by_id=0x7f06005f;
        public static final int delete_location=0x7f06004a;
        public static final int delete_this_pic=0x7f060049;
        public static final int gps_settings=0x7f060045;
        public static final int gps_warning=0x7f060046;
        public static final int guide_search_null=0x7f060041;
        public static final int guide_search_please=0x7f060042;
        public static final int is_locating=0x7f060048;
        public static final int loading_friends=0x7f060043;
        public static final int no_XXweibo_bind=0x7f060044;
        public static final int search_friend=0x7f06003f;
        public static final int select_guide_status_db_all_favourite=0x7f060061;
        public static final int select_guide_status_db_by_id_status=0x7f06005e;
        public static final int select_guide_status_db_shared_by_ids=0x7f060060;
        public static final int send_failed=0x7f06004f;
        public static final int setting=0x7f060047;
        public static final int sina_cannot_cancel_warning=0x7f060051;
        public static final int sns_cancel_warning=0x7f060050;
        public static final int still_sns_cancel=0x7f060053;
        public static final int talkingdata_channel_id=0x7f060028;
        public static final int tc_access_token_invalid=0x7f060009;
        public static final int tc_bind_failed=0x7f060004;
        public static final int tc_bind_success=0x7f060003;
        public static final int tc_day_format=0x7f060018;
        public static final int tc_db_delete_all=0x7f060014;
        public static final int tc_db_delete_item_by_id=0x7f060012;
        public static final int tc_db_select_all=0x7f060013;
        public static final int tc_db_select_item_by_id=0x7f060011;
        public static final int tc_exit_dialog_msg=0x7f060000;
        public static final int tc_get_friends_failed=0x7f060008;
        public static final int tc_get_friends_success=0x7f060007;
        public static final int tc_hour_format=0x7f060017;
        public static final int tc_loading_text=0x7f060010;
        public static final int tc_mail=0x7f06000c;
        public static final int tc_message=0x7f06000d;
        public static final int tc_minute_format=0x7f060016;
        public static final int tc_month_format=0x7f06001a;
        public static final int tc_notification_repost_failed=0x7f060024;
        public static final int tc_notification_repost_ing=0x7f060023;
        public static final int tc_notification_repost_success=0x7f060025;
        public static final int tc_notification_send_failed=0x7f06001e;
        public static final int tc_notification_send_failed_and_save=0x7f06001d;
        public static final int tc_notification_send_ing=0x7f06001c;
        public static final int tc_notification_send_success=0x7f06001f;
        public static final int tc_notification_unzip_failed=0x7f060021;
        public static final int tc_notification_unzip_ing=0x7f060020;
        public static final int tc_notification_unzip_success=0x7f060022;
        public static final int tc_second_format=0x7f060015;
        public static final int tc_share_failed=0x7f060006;
        public static final int tc_share_success=0x7f060005;
        public static final int tc_sina_weibo=0x7f060001;
        public static final int tc_tencent_weibo=0x7f060002;
        public static final int tc_week_format=0x7f060019;
        public static final int tc_weixin=0x7f06000e;
        public static final int tc_weixin_not_support=0x7f06000a;
        public static final int tc_weixin_timeline=0x7f06000f;
        public static final int tc_weixin_timeline_not_support=0x7f06000b;
        public static final int tc_year_format=0x7f06001b;
        public static final int title_db_activity_strategy=0x7f06002b;
        public static final int title_db_activity_webview=0x7f06002c;
        public static final int title_db_activity_weibo_comment=0x7f06002e;
        public static final int title_db_activity_weibo_homepage=0x7f06002d;
        public static final int tt_cancel_download=0x7f060070;
        public static final int tt_code=0x7f060057;
        public static final int tt_delete_draft_title=0x7f060067;
        public static final int tt_delete_question=0x7f060066;
        public static final int tt_downloaded=0x7f06006e;
        public static final int tt_downloading=0x7f06006a;
        public static final int tt_draft=0x7f060068;
        public static final int tt_draft_create_if_not_exists=0x7f060054;
        public static final int tt_end_point=0x7f06007a;
        public static final int tt_favorite=0x7f060069;
        public static final int tt_guide_area_format=0x7f060082;
        public static final int tt_guide_area_type=0x7f060083;
        public static final int tt_guide_area_type_all=0x7f060084;
        public static final int tt_guide_favourite=0x7f060063;
        public static final int tt_guide_has=0x7f060062;
        public static final int tt_guide_share=0x7f060064;
        public static final int tt_guidebook_share_format=0x7f060085;
        public static final int tt_has_update=0x7f06006d;
        public static final int tt_locate_failed=0x7f060081;
        public static final int tt_map_activity_title=0x7f060080;
        public static final int tt_map_locate_speech=0x7f06006f;
        public static final int tt_my_area=0x7f060071;
        public static final int tt_my_area_button=0x7f060074;
        public static final int tt_my_area_hint1=0x7f060072;
        public static final int tt_my_area_hint2=0x7f060073;
        public static final int tt_my_location=0x7f06007e;
        public static final int tt_name=0x7f060056;
        public static final int tt_nav_transmit_format=0x7f06007f;
        public static final int tt_navi_bus_failed=0x7f06007c;
        public static final int tt_navi_drive_failed=0x7f06007d;
        public static final int tt_navi_walk_failed=0x7f06007b;
        public static final int tt_square_latest=0x7f060059;
        public static final int tt_square_load_failed=0x7f06005b;
        public static final int tt_square_nearby=0x7f06005a;
        public static final int tt_start_point=0x7f060079;
        public static final int tt_talkingdata_channel_id=0x7f060058;
        public static final int tt_unzipping=0x7f06006b;
        public static final int tt_updating=0x7f060077;
        public static final int tt_waiting=0x7f06006c;
        public static final int tt_xx_people=0x7f060078;
        public static final int tt_xx_people_favourite=0x7f060075;
        public static final int tt_xx_people_sign=0x7f060076;
    }
    public static final class style {
        public static final int tc_app_theme=0x7f050000;
        public static final int tc_recommend_dialog_cell=0x7f050001;
        public static final int tc_recommend_dialog_icon=0x7f050002;
        public static final int tc_recommend_dialog_text=0x7f050003;
        public static final int tc_bg_dim_disable_dialog=0x7f050004;
        public static final int tc_bg_dim_enable_dialog=0x7f050005;
        public static final int tc_listview_style=0x7f050007;
        public static final int tc_action_bar_updating_progressbar=0x7f050006;
        public static final int db_comment_small_heart=0x7f050008;
        public static final int db_popview_heart=0x7f050009;
        public static final int db_comment_big_heart=0x7f05000a;
        public static final int db_popview_user=0x7f05000b;
        public static final int db_poi_user=0x7f05000c;
        public static final int tt_guide_titlebar_heart=0x7f05000d;
    }
    public static final class styleable {
        /** Attributes that can be used with a TCCompass.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TCCompass_compass_background com.tc.tt:compass_background}</code></td><td></td></tr>
           <tr><td><code>{@link #TCCompass_compass_src com.tc.tt:compass_src}</code></td><td></td></tr>
           </table>
           @see #TCCompass_compass_background
           @see #TCCompass_compass_src
         */
        public static final int[] TCCompass = {
            0x7f010005, 0x7f010006
        };
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#compass_background}
          attribute's value can be found in the {@link #TCCompass} array.
          @attr name com.tc.tt:compass_background
        */
        public static final int TCCompass_compass_background = 1;
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#compass_src}
          attribute's value can be found in the {@link #TCCompass} array.
          @attr name com.tc.tt:compass_src
        */
        public static final int TCCompass_compass_src = 0;
        /** Attributes that can be used with a TCImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TCImageView_cornerRadius com.tc.tt:cornerRadius}</code></td><td></td></tr>
           <tr><td><code>{@link #TCImageView_cropToView com.tc.tt:cropToView}</code></td><td></td></tr>
           </table>
           @see #TCImageView_cornerRadius
           @see #TCImageView_cropToView
         */
        public static final int[] TCImageView = {
            0x7f010007, 0x7f010008
        };
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#cornerRadius}
          attribute's value can be found in the {@link #TCImageView} array.
          @attr name com.tc.tt:cornerRadius
        */
        public static final int TCImageView_cornerRadius = 0;
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#cropToView}
          attribute's value can be found in the {@link #TCImageView} array.
          @attr name com.tc.tt:cropToView
        */
        public static final int TCImageView_cropToView = 1;
        /**  TCProgressBar 
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TCProgressBar_cover_image com.tc.tt:cover_image}</code></td><td></td></tr>
           <tr><td><code>{@link #TCProgressBar_is_animation com.tc.tt:is_animation}</code></td><td></td></tr>
           <tr><td><code>{@link #TCProgressBar_pause_image com.tc.tt:pause_image}</code></td><td></td></tr>
           <tr><td><code>{@link #TCProgressBar_proresss_animation com.tc.tt:proresss_animation}</code></td><td></td></tr>
           <tr><td><code>{@link #TCProgressBar_proresss_image com.tc.tt:proresss_image}</code></td><td></td></tr>
           </table>
           @see #TCProgressBar_cover_image
           @see #TCProgressBar_is_animation
           @see #TCProgressBar_pause_image
           @see #TCProgressBar_proresss_animation
           @see #TCProgressBar_proresss_image
         */
        public static final int[] TCProgressBar = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#cover_image}
          attribute's value can be found in the {@link #TCProgressBar} array.
          @attr name com.tc.tt:cover_image
        */
        public static final int TCProgressBar_cover_image = 3;
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#is_animation}
          attribute's value can be found in the {@link #TCProgressBar} array.
          @attr name com.tc.tt:is_animation
        */
        public static final int TCProgressBar_is_animation = 0;
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#pause_image}
          attribute's value can be found in the {@link #TCProgressBar} array.
          @attr name com.tc.tt:pause_image
        */
        public static final int TCProgressBar_pause_image = 4;
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#proresss_animation}
          attribute's value can be found in the {@link #TCProgressBar} array.
          @attr name com.tc.tt:proresss_animation
        */
        public static final int TCProgressBar_proresss_animation = 1;
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#proresss_image}
          attribute's value can be found in the {@link #TCProgressBar} array.
          @attr name com.tc.tt:proresss_image
        */
        public static final int TCProgressBar_proresss_image = 2;
        /** Attributes that can be used with a TCProgressbarImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TCProgressbarImageView_defaultImage com.tc.tt:defaultImage}</code></td><td></td></tr>
           <tr><td><code>{@link #TCProgressbarImageView_mCornerRadius com.tc.tt:mCornerRadius}</code></td><td></td></tr>
           </table>
           @see #TCProgressbarImageView_defaultImage
           @see #TCProgressbarImageView_mCornerRadius
         */
        public static final int[] TCProgressbarImageView = {
            0x7f010009, 0x7f01000a
        };
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#defaultImage}
          attribute's value can be found in the {@link #TCProgressbarImageView} array.
          @attr name com.tc.tt:defaultImage
        */
        public static final int TCProgressbarImageView_defaultImage = 1;
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#mCornerRadius}
          attribute's value can be found in the {@link #TCProgressbarImageView} array.
          @attr name com.tc.tt:mCornerRadius
        */
        public static final int TCProgressbarImageView_mCornerRadius = 0;
        /** TCViewPagerIndicator 
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TCViewPagerIndicator_circle_background com.tc.tt:circle_background}</code></td><td></td></tr>
           <tr><td><code>{@link #TCViewPagerIndicator_circle_gap com.tc.tt:circle_gap}</code></td><td></td></tr>
           <tr><td><code>{@link #TCViewPagerIndicator_circle_radius com.tc.tt:circle_radius}</code></td><td></td></tr>
           <tr><td><code>{@link #TCViewPagerIndicator_circle_selected_background com.tc.tt:circle_selected_background}</code></td><td></td></tr>
           </table>
           @see #TCViewPagerIndicator_circle_background
           @see #TCViewPagerIndicator_circle_gap
           @see #TCViewPagerIndicator_circle_radius
           @see #TCViewPagerIndicator_circle_selected_background
         */
        public static final int[] TCViewPagerIndicator = {
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e
        };
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#circle_background}
          attribute's value can be found in the {@link #TCViewPagerIndicator} array.
          @attr name com.tc.tt:circle_background
        */
        public static final int TCViewPagerIndicator_circle_background = 2;
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#circle_gap}
          attribute's value can be found in the {@link #TCViewPagerIndicator} array.
          @attr name com.tc.tt:circle_gap
        */
        public static final int TCViewPagerIndicator_circle_gap = 1;
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#circle_radius}
          attribute's value can be found in the {@link #TCViewPagerIndicator} array.
          @attr name com.tc.tt:circle_radius
        */
        public static final int TCViewPagerIndicator_circle_radius = 0;
        /**
          <p>This symbol is the offset where the {@link com.tc.tt.activity.R.attr#circle_selected_background}
          attribute's value can be found in the {@link #TCViewPagerIndicator} array.
          @attr name com.tc.tt:circle_selected_background
        */
        public static final int TCViewPagerIndicator_circle_selected_background = 3;
    };
}
