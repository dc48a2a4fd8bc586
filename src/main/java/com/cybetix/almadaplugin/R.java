package com.cybetix.almadaplugin;

public final class R {
  private R() {}

  public static final class anim {
    public static int ap_ad_activity_dialog_in = 2130771980;
    public static int ap_ad_activity_dialog_out = 2130771981;

    private anim() {}
  }

  public static final class bool {
    public static int ap_acra_enable_job_service = 2131034114;
    public static int ap_acra_enable_legacy_service = 2131034115;
    public static int ap_isPhone = 2131034116;

    private bool() {}
  }

  public static final class dimen {
    public static int ap_ad_close_btn_rt = 2131165279;
    public static int ap_ad_close_btn_wh = 2131165280;
    public static int ap_app_info_desc_text_size = 2131165281;
    public static int ap_app_info_icon_img_wh = 2131165282;
    public static int ap_app_info_name_text_size = 2131165283;

    private dimen() {}
  }

  public static final class drawable {
    public static int ap_ad_close = 2131230855;
    public static int ap_ad_downalod_webview_back = 2131230856;
    public static int ap_ad_download_btn_bg = 2131230857;
    public static int ap_ad_download_dialog_bg = 2131230858;
    public static int ap_ad_download_list_arrow = 2131230859;
    public static int ap_ad_download_list_pull = 2131230860;
    public static int ap_ad_loading = 2131230861;
    public static int ap_ad_mark = 2131230862;
    public static int ap_ad_mark_banner = 2131230863;
    public static int ap_ad_mark_en = 2131230864;
    public static int ap_ad_mute = 2131230865;
    public static int ap_ad_pb_selector = 2131230866;
    public static int ap_ad_phone_shake = 2131230867;
    public static int ap_ad_rotate_arrow = 2131230868;
    public static int ap_ad_rotate_phone = 2131230869;
    public static int ap_ad_shake_bg_shape = 2131230870;
    public static int ap_ad_splash_bg_icon = 2131230871;
    public static int ap_ad_splash_bg_orange = 2131230872;
    public static int ap_ad_splash_skip_background = 2131230873;
    public static int ap_ad_toast_bg = 2131230874;
    public static int ap_ad_toast_icon = 2131230875;
    public static int ap_ad_video_count = 2131230876;
    public static int ap_ad_voice = 2131230877;
    public static int ap_ad_wall_btn = 2131230878;
    public static int ap_ad_wall_btn_disable = 2131230879;
    public static int ap_ad_wall_btn_enable = 2131230880;
    public static int ap_core_color_light_blue = 2131230881;
    public static int ap_webview_close = 2131230882;

    private drawable() {}
  }

  public static final class id {
    public static int ap_ad_banner_container = 2131361909;
    public static int ap_ad_confirm_dialog_cancelBtn = 2131361910;
    public static int ap_ad_confirm_dialog_msgView = 2131361911;
    public static int ap_ad_confirm_dialog_okBtn = 2131361912;
    public static int ap_ad_end_card_progress_bar = 2131361913;
    public static int ap_ad_end_card_web_view = 2131361914;
    public static int ap_ad_loading_dialog_msgView = 2131361915;
    public static int ap_ad_loading_dialog_pb = 2131361916;
    public static int ap_ad_native_end_card_action_btn = 2131361917;
    public static int ap_ad_native_end_card_app_icon_view = 2131361918;
    public static int ap_ad_native_end_card_app_title_view = 2131361919;
    public static int ap_ad_native_end_card_greater_80_layout = 2131361920;
    public static int ap_ad_native_end_card_screenshots_view = 2131361921;
    public static int ap_ad_native_end_card_style = 2131361922;
    public static int ap_ad_splash_skip_tick_txt = 2131361923;
    public static int ap_ad_splash_view = 2131361924;
    public static int ap_ad_toast_tipsView = 2131361925;
    public static int ap_ad_webview_closeBtn = 2131361926;
    public static int ap_ad_webview_loading = 2131361927;
    public static int ap_ad_webview_progressView = 2131361928;
    public static int ap_ad_webview_titleView = 2131361929;
    public static int ap_ad_webview_webview = 2131361930;
    public static int ap_api_ad_video_close = 2131361931;
    public static int ap_api_ad_video_countdownView = 2131361932;
    public static int ap_api_ad_video_portrait_adContainer = 2131361933;
    public static int ap_api_ad_video_portrait_ad_container_layout = 2131361934;
    public static int ap_api_ad_video_portrait_app_info_view = 2131361935;
    public static int ap_api_ad_video_portrait_bottom_app_info_view = 2131361936;
    public static int ap_api_ad_video_portrait_bottom_mark_view = 2131361937;
    public static int ap_api_ad_video_portrait_bottom_view = 2131361938;
    public static int ap_api_ad_video_portrait_rootLayout = 2131361939;
    public static int ap_api_ad_video_skipBtn = 2131361940;
    public static int ap_api_ad_video_volumeView = 2131361941;
    public static int ap_appIDView = 2131361942;
    public static int ap_app_info_action_btn = 2131361943;
    public static int ap_app_info_app_name_text = 2131361944;
    public static int ap_app_info_desc_text = 2131361945;
    public static int ap_app_info_icon_img = 2131361946;
    public static int ap_app_info_rating_start_view = 2131361947;
    public static int ap_app_info_rating_text = 2131361948;
    public static int ap_appicplay_sdk_ad_debug_banner_layout = 2131361949;
    public static int ap_appicplay_sdk_ad_debug_interstitial_layout = 2131361950;
    public static int ap_appicplay_sdk_ad_debug_native_layout = 2131361951;
    public static int ap_appicplay_sdk_ad_debug_splash_layout = 2131361952;
    public static int ap_appicplay_sdk_ad_debug_video_layout = 2131361953;
    public static int ap_bannerContainerView = 2131361954;
    public static int ap_bannerListView = 2131361955;
    public static int ap_bannerTitleView = 2131361956;
    public static int ap_clearLogBtn = 2131361957;
    public static int ap_contentLayoutID = 2131361958;
    public static int ap_download_app_close = 2131361959;
    public static int ap_download_app_desc = 2131361960;
    public static int ap_download_app_desc_arrow = 2131361961;
    public static int ap_download_app_desc_layout = 2131361962;
    public static int ap_download_app_desc_tv = 2131361963;
    public static int ap_download_app_dev = 2131361964;
    public static int ap_download_app_download_btn = 2131361965;
    public static int ap_download_app_info_layout = 2131361966;
    public static int ap_download_app_name = 2131361967;
    public static int ap_download_app_permission = 2131361968;
    public static int ap_download_app_permission_arrow = 2131361969;
    public static int ap_download_app_permission_layout = 2131361970;
    public static int ap_download_app_permission_tv = 2131361971;
    public static int ap_download_app_privacy = 2131361972;
    public static int ap_download_app_size = 2131361973;
    public static int ap_download_app_version = 2131361974;
    public static int ap_download_app_webview = 2131361975;
    public static int ap_download_app_webview_layout = 2131361976;
    public static int ap_download_toolbar_title = 2131361977;
    public static int ap_download_web_black = 2131361978;
    public static int ap_download_webview_error_tips = 2131361979;
    public static int ap_download_webview_loading = 2131361980;
    public static int ap_e_native_express_video_view = 2131361981;
    public static int ap_interstitialListView = 2131361982;
    public static int ap_interstitialTitleView = 2131361983;
    public static int ap_interstitial_adContainer = 2131361984;
    public static int ap_interstitial_ad_container_layout = 2131361985;
    public static int ap_interstitial_app_info_view = 2131361986;
    public static int ap_interstitial_closeView = 2131361987;
    public static int ap_interstitial_countdown = 2131361988;
    public static int ap_interstitial_include_mode_view = 2131361989;
    public static int ap_interstitial_portrait_bottom_app_info_view = 2131361990;
    public static int ap_interstitial_portrait_bottom_mark_view = 2131361991;
    public static int ap_interstitial_root_view = 2131361992;
    public static int ap_interstitial_video_closeView = 2131361993;
    public static int ap_interstitial_video_countdownView = 2131361994;
    public static int ap_interstitial_video_portrait_ad_container = 2131361995;
    public static int ap_interstitial_video_portrait_app_info_view = 2131361996;
    public static int ap_interstitial_video_portrait_bottom_app_info_view = 2131361997;
    public static int ap_interstitial_video_portrait_bottom_mark_view = 2131361998;
    public static int ap_interstitial_video_portrait_endCardLayout = 2131361999;
    public static int ap_interstitial_video_portrait_rootLayout = 2131362000;
    public static int ap_interstitial_video_root_view = 2131362001;
    public static int ap_interstitial_video_skipBtn = 2131362002;
    public static int ap_interstitial_video_volumeView = 2131362003;
    public static int ap_interstitial_webview = 2131362004;
    public static int ap_item_appicplay_sdk_debug_moduleNameView = 2131362005;
    public static int ap_loadBtn = 2131362006;
    public static int ap_logView = 2131362007;
    public static int ap_muteBtn = 2131362008;
    public static int ap_nativeListView = 2131362009;
    public static int ap_nativeTitleView = 2131362010;
    public static int ap_noConfigViewID = 2131362011;
    public static int ap_pauseVideoBtn = 2131362012;
    public static int ap_playVideoBtn = 2131362013;
    public static int ap_repeatedCheckBox = 2131362014;
    public static int ap_sdk_closeBtn = 2131362015;
    public static int ap_sdk_debug_androididView = 2131362016;
    public static int ap_sdk_debug_androidid_layout = 2131362017;
    public static int ap_sdk_debug_appIDView = 2131362018;
    public static int ap_sdk_debug_appIconView = 2131362019;
    public static int ap_sdk_debug_appIcon_submit = 2131362020;
    public static int ap_sdk_debug_appVersionView = 2131362021;
    public static int ap_sdk_debug_gaidView = 2131362022;
    public static int ap_sdk_debug_gaid_layout = 2131362023;
    public static int ap_sdk_debug_imeiView = 2131362024;
    public static int ap_sdk_debug_imei_layout = 2131362025;
    public static int ap_sdk_debug_moduleGridView = 2131362026;
    public static int ap_sdk_debug_oaidView = 2131362027;
    public static int ap_sdk_debug_oaid_layout = 2131362028;
    public static int ap_sdk_debug_pkgView = 2131362029;
    public static int ap_sdk_debug_versionView = 2131362030;
    public static int ap_sdk_jsonBtn = 2131362031;
    public static int ap_sdk_textView = 2131362032;
    public static int ap_sdk_titleView = 2131362033;
    public static int ap_showBtn = 2131362034;
    public static int ap_slotIDView = 2131362035;
    public static int ap_splashContainer = 2131362036;
    public static int ap_splashListView = 2131362037;
    public static int ap_splashTitleView = 2131362038;
    public static int ap_testBtn = 2131362039;
    public static int ap_thirdSlotIDWeightView = 2131362040;
    public static int ap_titleView = 2131362041;
    public static int ap_unmuteBtn = 2131362042;
    public static int ap_videoController = 2131362043;
    public static int ap_videoListView = 2131362044;
    public static int ap_videoTitleView = 2131362045;

    private id() {}
  }

  public static final class layout {
    public static int ap_ad_api_video = 2131558436;
    public static int ap_ad_app_info_style_comments_a = 2131558437;
    public static int ap_ad_app_info_style_comments_b = 2131558438;
    public static int ap_ad_app_info_style_comments_c = 2131558439;
    public static int ap_ad_app_info_style_d = 2131558440;
    public static int ap_ad_app_info_style_iconview = 2131558441;
    public static int ap_ad_app_info_style_no_comments_a = 2131558442;
    public static int ap_ad_app_info_style_no_comments_b = 2131558443;
    public static int ap_ad_app_info_style_no_comments_c = 2131558444;
    public static int ap_ad_app_info_style_starview = 2131558445;
    public static int ap_ad_banner = 2131558446;
    public static int ap_ad_confirm_dialog = 2131558447;
    public static int ap_ad_debug = 2131558448;
    public static int ap_ad_debug_item = 2131558449;
    public static int ap_ad_debug_run = 2131558450;
    public static int ap_ad_endcard_webview = 2131558451;
    public static int ap_ad_interstitial = 2131558452;
    public static int ap_ad_interstitial_video = 2131558453;
    public static int ap_ad_interstitial_web = 2131558454;
    public static int ap_ad_loading_dialog = 2131558455;
    public static int ap_ad_native_endcard = 2131558456;
    public static int ap_ad_native_endcard_less_than_80 = 2131558457;
    public static int ap_ad_native_endcard_more_than_180 = 2131558458;
    public static int ap_ad_native_endcard_more_than_80_or_less_than180 = 2131558459;
    public static int ap_ad_native_express_video_view = 2131558460;
    public static int ap_ad_splash = 2131558461;
    public static int ap_ad_splash_skip = 2131558462;
    public static int ap_ad_toast = 2131558463;
    public static int ap_ad_webview = 2131558464;
    public static int ap_core_sdk_config = 2131558465;
    public static int ap_core_sdk_debug = 2131558466;
    public static int ap_core_sdk_item_debug = 2131558467;
    public static int ap_download_dialog = 2131558468;

    private layout() {}
  }

  public static final class raw {
    public static int keep = 2131886086;

    private raw() {}
  }

  public static final class string {
    public static int ap_download_dialog_app_corp = 2131951671;
    public static int ap_download_dialog_app_name = 2131951672;
    public static int ap_download_dialog_app_size = 2131951673;
    public static int ap_download_dialog_app_version = 2131951674;
    public static int ap_download_dialog_toolbar_title_app_info = 2131951675;
    public static int ap_download_dialog_toolbar_title_privacy = 2131951676;
    public static int ap_information_to_be_perfect = 2131951677;
    public static int ap_interstitial_desc_default_txt = 2131951678;
    public static int ap_interstitial_download_btn_txt = 2131951679;
    public static int ap_interstitial_title_default_txt = 2131951680;
    public static int ap_text_app_desc = 2131951681;
    public static int ap_text_app_permissions = 2131951682;
    public static int ap_text_been_downloaded = 2131951683;
    public static int ap_text_cancel = 2131951684;
    public static int ap_text_click_resume_download = 2131951685;
    public static int ap_text_click_to_install = 2131951686;
    public static int ap_text_confirm = 2131951687;
    public static int ap_text_download = 2131951688;
    public static int ap_text_download_complete = 2131951689;
    public static int ap_text_download_failed = 2131951690;
    public static int ap_text_download_failed_sdcard_is_not_avaliable = 2131951691;
    public static int ap_text_downloading = 2131951692;
    public static int ap_text_go_now = 2131951693;
    public static int ap_text_not_obtained_download_url = 2131951694;
    public static int ap_text_pause_download = 2131951695;
    public static int ap_text_privacy_policy = 2131951696;
    public static int ap_text_recommend = 2131951697;
    public static int ap_text_score = 2131951698;
    public static int ap_text_skip = 2131951699;
    public static int ap_text_start_download = 2131951700;
    public static int ap_tips_confirm_to_download_the_file = 2131951701;
    public static int ap_tips_downloading = 2131951702;
    public static int ap_tips_get_download_url = 2131951703;
    public static int ap_tips_privacy_load_failed = 2131951704;

    private string() {}
  }

  public static final class style {
    public static int ap_ad_activity_to_dialog_anim = 2132018398;
    public static int ap_ad_activity_to_dialog_style = 2132018399;
    public static int ap_ad_close_btn_style = 2132018400;
    public static int ap_ad_confirmDialog_fullScreen = 2132018401;
    public static int ap_ad_confirmDialog_withBar = 2132018402;
    public static int ap_ad_interstitial_activity_style = 2132018403;
    public static int ap_ad_video_countdown_view_style = 2132018404;
    public static int ap_ad_video_skip_btn_style = 2132018405;
    public static int ap_ad_volume_btn_style = 2132018406;
    public static int ap_interstitial = 2132018407;
    public static int ap_pb = 2132018408;

    private style() {}
  }

  public static final class xml {
    public static int ap_ad_file_path = 2132148225;

    private xml() {}
  }
}
