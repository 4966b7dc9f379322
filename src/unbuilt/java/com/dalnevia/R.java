package com.dalnevia;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int enter = 0x7f01001c;

    public static int exit = 0x7f01001d;

    public static int pop_enter = 0x7f010032;

    public static int pop_exit = 0x7f010033;

    public static int slide_in_left = 0x7f010035;

    public static int slide_in_right = 0x7f010036;

    public static int slide_out_left = 0x7f010037;

    public static int slide_out_right = 0x7f010038;
  }

  public static final class attr {
    private attr() {}

    public static int matProg_barColor = 0x7f030308;

    public static int matProg_barSpinCycleTime = 0x7f030309;

    public static int matProg_barWidth = 0x7f03030a;

    public static int matProg_circleRadius = 0x7f03030b;

    public static int matProg_fillRadius = 0x7f03030c;

    public static int matProg_linearProgress = 0x7f03030d;

    public static int matProg_progressIndeterminate = 0x7f03030e;

    public static int matProg_rimColor = 0x7f03030f;

    public static int matProg_rimWidth = 0x7f030310;

    public static int matProg_spinSpeed = 0x7f030311;
  }

  public static final class color {
    private color() {}

    public static int colorAccent = 0x7f05003f;

    public static int colorPrimary = 0x7f050041;

    public static int colorPrimaryDark = 0x7f050042;

    public static int countdownGreen = 0x7f050083;

    public static int countdownOrange = 0x7f050084;

    public static int countdownRed = 0x7f050085;

    public static int voxBlack = 0x7f050368;

    public static int voxCountdownGrey = 0x7f050369;

    public static int voxCyan = 0x7f05036a;

    public static int voxCyanDark = 0x7f05036b;

    public static int voxDarkBlue = 0x7f05036c;

    public static int voxGrey = 0x7f05036d;

    public static int voxLightGrey = 0x7f05036e;

    public static int voxMagenta = 0x7f05036f;

    public static int voxMagentaDark = 0x7f050370;

    public static int voxNextDayGray = 0x7f050371;

    public static int voxPink = 0x7f050372;

    public static int voxRewards = 0x7f050373;

    public static int voxWhite = 0x7f050374;

    public static int voxWhiteTransparent = 0x7f050375;
  }

  public static final class dimen {
    private dimen() {}

    public static int action = 0x7f060051;

    public static int app_bar_height = 0x7f060053;

    public static int button_height = 0x7f060057;

    public static int button_width = 0x7f060058;

    public static int cinema_row_height = 0x7f06005c;

    public static int cinema_selector_height = 0x7f06005d;

    public static int countdown_small_margin = 0x7f060096;

    public static int countdown_standard_margin = 0x7f060097;

    public static int date_selector_height = 0x7f060098;

    public static int date_selector_width = 0x7f060099;

    public static int design_bottom_navigation_active_text_size = 0x7f06009e;

    public static int design_bottom_navigation_text_size = 0x7f0600a7;

    public static int fab_margin = 0x7f0600d1;

    public static int filter_cinema_selector_recycler_view_height = 0x7f0600d5;

    public static int generic_margin = 0x7f0600d6;

    public static int horizontal_recycler_view_margin = 0x7f0600de;

    public static int level1 = 0x7f0600e2;

    public static int level2 = 0x7f0600e3;

    public static int level3 = 0x7f0600e4;

    public static int movies_filters_height = 0x7f060288;

    public static int normal = 0x7f06034e;

    public static int progress_view_side = 0x7f0603c7;

    public static int region_selector_height = 0x7f0603c8;

    public static int small_margin = 0x7f0603ca;

    public static int spacing = 0x7f0603cb;

    public static int text_margin = 0x7f0603d0;

    public static int trailer_button_side = 0x7f0603d9;

    public static int zero = 0x7f0603db;
  }

  public static final class drawable {
    private drawable() {}

    public static int alarm_icon = 0x7f070077;

    public static int black_gradient = 0x7f07007a;

    public static int border_rectangle = 0x7f07007b;

    public static int brought_by_maf = 0x7f07007c;

    public static int brought_by_maf_ar = 0x7f07007d;

    public static int circle_blue = 0x7f070086;

    public static int circle_grey = 0x7f070087;

    public static int clock_icon = 0x7f070088;

    public static int cross_icon = 0x7f0700b8;

    public static int icon_account = 0x7f0700d4;

    public static int icon_clock = 0x7f0700d5;

    public static int icon_down_arrow = 0x7f0700d6;

    public static int icon_down_arrow_grey = 0x7f0700d7;

    public static int icon_experience = 0x7f0700d8;

    public static int icon_filter = 0x7f0700d9;

    public static int icon_help = 0x7f0700da;

    public static int icon_ieat = 0x7f0700db;

    public static int icon_info = 0x7f0700dc;

    public static int icon_location = 0x7f0700dd;

    public static int icon_logout = 0x7f0700de;

    public static int icon_more = 0x7f0700df;

    public static int icon_movies = 0x7f0700e0;

    public static int icon_offers = 0x7f0700e1;

    public static int icon_right_arrow = 0x7f0700e2;

    public static int icon_search = 0x7f0700e3;

    public static int icon_settings = 0x7f0700e4;

    public static int icon_share = 0x7f0700e5;

    public static int icon_star = 0x7f0700e6;

    public static int icon_support = 0x7f0700e7;

    public static int icon_tick = 0x7f0700e8;

    public static int maf_logo = 0x7f0700f4;

    public static int placeholder_banner = 0x7f07014b;

    public static int placeholder_classification = 0x7f07014c;

    public static int placeholder_flag = 0x7f07014d;

    public static int placeholder_poster = 0x7f07014e;

    public static int play = 0x7f07014f;

    public static int popover_close = 0x7f070150;

    public static int prelogin_banner_ar = 0x7f070152;

    public static int prelogin_banner_en = 0x7f070153;

    public static int scrollbar_recyclerview = 0x7f070154;

    public static int selector_action_button_background = 0x7f070155;

    public static int selector_bottom_navigation_bar_icon_color = 0x7f070156;

    public static int selector_button_background = 0x7f070157;

    public static int selector_date_text_color = 0x7f070158;

    public static int selector_drawer_background = 0x7f070159;

    public static int selector_filtering_button_text_color = 0x7f07015a;

    public static int selector_region_background = 0x7f07015b;

    public static int selector_region_text_color = 0x7f07015c;

    public static int selector_segment_button_background = 0x7f07015d;

    public static int session_button = 0x7f07015e;

    public static int session_button_wide = 0x7f07015f;

    public static int session_soldout_button = 0x7f070160;

    public static int session_soldout_button_wide = 0x7f070161;

    public static int shape_oval = 0x7f070162;

    public static int splash_background = 0x7f070163;

    public static int textview_circle = 0x7f070165;

    public static int trailer_button = 0x7f070168;

    public static int vox_border_button = 0x7f070169;

    public static int vox_button_background = 0x7f07016a;

    public static int vox_button_background_grey = 0x7f07016b;

    public static int vox_filter_button_selected = 0x7f07016c;

    public static int vox_filter_button_unselected = 0x7f07016d;

    public static int vox_logo = 0x7f07016e;

    public static int vox_logo_ar = 0x7f07016f;

    public static int vox_logo_en = 0x7f070170;

    public static int vox_logo_simple = 0x7f070171;

    public static int vox_logo_w_bg = 0x7f070172;
  }

  public static final class id {
    private id() {}

    public static int action_accountFragment_to_webFragment = 0x7f080048;

    public static int action_bar_countdown_button = 0x7f08004c;

    public static int action_bar_search_button = 0x7f08004e;

    public static int action_bar_settings_button = 0x7f08004f;

    public static int action_cinemaFragment_to_webFragment = 0x7f080053;

    public static int action_countdownFragment_to_preLoginContainerFragment = 0x7f080056;

    public static int action_countdownFragment_to_webFragment = 0x7f080057;

    public static int action_experiencesFragment_to_webFragment = 0x7f080059;

    public static int action_generalFragment_to_account_fragment = 0x7f08005a;

    public static int action_generalFragment_to_webFragment = 0x7f08005b;

    public static int action_landingFragment_to_webFragment = 0x7f08005d;

    public static int action_landing_to_preLoginContainerFragment = 0x7f08005e;

    public static int action_movieFragment_self = 0x7f080064;

    public static int action_movieFragment_to_preLoginContainerFragment = 0x7f080065;

    public static int action_movieFragment_to_webFragment = 0x7f080066;

    public static int action_onboarding_region_select_to_onboarding_cinema_select = 0x7f080067;

    public static int activity_onboarding_container = 0x7f08006b;

    public static int apply_filters_button = 0x7f080088;

    public static int bannerImageView = 0x7f080094;

    public static int bottom_navigation = 0x7f0800af;

    public static int bottom_navigation_menu_account_fragment = 0x7f0800b0;

    public static int bottom_navigation_menu_ieat_fragment = 0x7f0800b1;

    public static int bottom_navigation_menu_movies_fragment = 0x7f0800b2;

    public static int bottom_navigation_menu_offers_fragment = 0x7f0800b3;

    public static int bottom_navigation_menu_showtimes_fragment = 0x7f0800b4;

    public static int brought_by_maf_logo = 0x7f0800bc;

    public static int btn_dialog = 0x7f0800c9;

    public static int bulletListContainer = 0x7f0800d0;

    public static int carousel_image = 0x7f0800e0;

    public static int cinemaFragment = 0x7f0800ef;

    public static int cinema_detail_to_showtimes = 0x7f0800f0;

    public static int cinema_details_address = 0x7f0800f1;

    public static int cinema_details_button_contact_us = 0x7f0800f2;

    public static int cinema_details_button_showtimes = 0x7f0800f3;

    public static int cinema_details_button_view_map = 0x7f0800f4;

    public static int cinema_details_experiences_fragment = 0x7f0800f5;

    public static int cinema_details_name = 0x7f0800f6;

    public static int cinema_details_parking = 0x7f0800f7;

    public static int cinema_picker_cinemas = 0x7f0800f8;

    public static int cinema_picker_recent_cinemas = 0x7f0800f9;

    public static int cinema_selector_cinema_textview = 0x7f0800fa;

    public static int cinema_selector_dropdown_icon = 0x7f0800fb;

    public static int cinema_selector_icon = 0x7f0800fc;

    public static int cinema_selector_info_icon = 0x7f0800fd;

    public static int cinema_selector_info_view = 0x7f0800fe;

    public static int clear_filters_button = 0x7f080100;

    public static int collection_language = 0x7f08010e;

    public static int collection_movie_classification = 0x7f08010f;

    public static int collection_runtime = 0x7f080110;

    public static int container = 0x7f080193;

    public static int contentTextView = 0x7f080196;

    public static int content_frame = 0x7f080197;

    public static int content_imageView = 0x7f080198;

    public static int content_text = 0x7f080199;

    public static int content_title = 0x7f08019a;

    public static int copyright_label = 0x7f0801a4;

    public static int countdownFragment = 0x7f0801a6;

    public static int countdown_no_showtimes_label = 0x7f0801a7;

    public static int countdown_recyclerview = 0x7f0801a8;

    public static int countdown_row = 0x7f0801a9;

    public static int date_selector_empty_message = 0x7f0801b3;

    public static int date_selector_recyclerview = 0x7f0801b4;

    public static int debugFragment = 0x7f0801b5;

    public static int debug_app_version_label = 0x7f0801b6;

    public static int debug_build_version_label = 0x7f0801b7;

    public static int debug_bulk_label = 0x7f0801b8;

    public static int debug_email_button = 0x7f0801b9;

    public static int debug_email_label = 0x7f0801ba;

    public static int debug_listview = 0x7f0801bb;

    public static int debug_phone_model_label = 0x7f0801bc;

    public static int debug_phone_software_label = 0x7f0801bd;

    public static int debug_platform_label = 0x7f0801be;

    public static int debug_reset_button = 0x7f0801bf;

    public static int debug_reset_label = 0x7f0801c0;

    public static int dividerLayout = 0x7f0801e8;

    public static int dividerTextView = 0x7f0801e9;

    public static int expandedListItem = 0x7f080209;

    public static int experience_info_button = 0x7f08020b;

    public static int experiencesFragment = 0x7f08020c;

    public static int filterFragment = 0x7f080212;

    public static int filter_breadcrumb_recycler_view = 0x7f080213;

    public static int filter_selector_layout = 0x7f080217;

    public static int filters_cinema_selector = 0x7f080219;

    public static int filters_cinema_selector_cinema_textview = 0x7f08021a;

    public static int filters_cinema_selector_content_view = 0x7f08021b;

    public static int filters_cinema_selector_dropdown_icon = 0x7f08021c;

    public static int filters_expandable_list = 0x7f08021d;

    public static int filters_grid = 0x7f08021e;

    public static int floating_action_button_close_image_view = 0x7f080229;

    public static int floating_action_button_icon_image_view = 0x7f08022a;

    public static int floating_action_button_icon_image_view_copy = 0x7f08022b;

    public static int floating_action_button_label = 0x7f08022c;

    public static int floating_action_button_outer_frame = 0x7f08022d;

    public static int floating_action_button_outer_frame_copy = 0x7f08022e;

    public static int fragment_account_pre_login_fragment_layout = 0x7f080232;

    public static int fragment_account_web_fragment_layout = 0x7f080233;

    public static int fragment_cinema_select_recyclerview = 0x7f080234;

    public static int fragment_pre_login_container_pre_login_layout = 0x7f080236;

    public static int fragment_region_select_recyclerview = 0x7f080237;

    public static int fragment_web_jsession_web_view = 0x7f080238;

    public static int fragment_web_progress_bar_view = 0x7f080239;

    public static int fragment_web_progress_wheel = 0x7f08023a;

    public static int fragment_webview = 0x7f08023b;

    public static int generalFragment = 0x7f08023e;

    public static int general_fragment_to_debug_fragment = 0x7f080241;

    public static int general_fragment_to_experiences_fragment = 0x7f080242;

    public static int general_listview = 0x7f080243;

    public static int guestButton = 0x7f080262;

    public static int headerTextView = 0x7f080266;

    public static int home_banner = 0x7f08026e;

    public static int icon_container = 0x7f080272;

    public static int leftDivider = 0x7f08028d;

    public static int listSubTitle = 0x7f08029a;

    public static int listTitle = 0x7f08029b;

    public static int loginButton = 0x7f0802a5;

    public static int loginContainer = 0x7f0802a6;

    public static int logoImageView = 0x7f0802a7;

    public static int mafLogoCoverContainer = 0x7f0802aa;

    public static int main_navigation = 0x7f0802ad;

    public static int media_player_layout = 0x7f0802ca;

    public static int menu_share = 0x7f0802cb;

    public static int movieFragment = 0x7f0802d6;

    public static int movie_details_cinema_selector = 0x7f0802d7;

    public static int movie_details_collapsable_info = 0x7f0802d8;

    public static int movie_details_coming_soon_message = 0x7f0802d9;

    public static int movie_details_date_selector = 0x7f0802da;

    public static int movie_details_header_bottom_layout = 0x7f0802db;

    public static int movie_details_header_classification_icon = 0x7f0802dc;

    public static int movie_details_header_dropdown_icon = 0x7f0802dd;

    public static int movie_details_header_genre = 0x7f0802de;

    public static int movie_details_header_language = 0x7f0802df;

    public static int movie_details_header_layout = 0x7f0802e0;

    public static int movie_details_header_poster = 0x7f0802e1;

    public static int movie_details_header_release_date = 0x7f0802e2;

    public static int movie_details_header_runtime = 0x7f0802e3;

    public static int movie_details_header_starring = 0x7f0802e4;

    public static int movie_details_header_subtitles = 0x7f0802e5;

    public static int movie_details_header_synopsis = 0x7f0802e6;

    public static int movie_details_header_title = 0x7f0802e7;

    public static int movie_details_header_top_layout = 0x7f0802e8;

    public static int movie_details_play_icon = 0x7f0802e9;

    public static int movie_details_recyclerview = 0x7f0802ea;

    public static int movie_details_related_view = 0x7f0802eb;

    public static int movie_to_cinema_detail = 0x7f0802ec;

    public static int movie_to_trailer = 0x7f0802ed;

    public static int movies_carousel_large_recycler_view = 0x7f0802ee;

    public static int movies_carousel_small_recycler_view = 0x7f0802ef;

    public static int movies_cinema_selector_container = 0x7f0802f0;

    public static int movies_collection_layout = 0x7f0802f1;

    public static int movies_collection_recycler_view = 0x7f0802f2;

    public static int movies_scollview = 0x7f0802f3;

    public static int movies_to_cinema_detail = 0x7f0802f4;

    public static int movies_to_movie = 0x7f0802f5;

    public static int nav_host_fragment = 0x7f080311;

    public static int nav_view = 0x7f080313;

    public static int navigation_webFragment = 0x7f08031b;

    public static int onboarding_cinema_select = 0x7f08032b;

    public static int onboarding_navigation = 0x7f08032c;

    public static int onboarding_region_select = 0x7f08032d;

    public static int popover_close = 0x7f08039b;

    public static int poster_image_view = 0x7f08039e;

    public static int preLoginContainerFragment = 0x7f08039f;

    public static int progressBar = 0x7f0803a3;

    public static int progress_wheel = 0x7f0803a7;

    public static int region_selector_icon = 0x7f0803b3;

    public static int related_movies_carousel_movie_title = 0x7f0803b4;

    public static int related_movies_collection_empty_label = 0x7f0803b5;

    public static int related_movies_collection_label = 0x7f0803b6;

    public static int relativeLayout = 0x7f0803b7;

    public static int rightDivider = 0x7f0803bb;

    public static int row_cinema_address_primary = 0x7f0803c1;

    public static int row_cinema_address_secondary = 0x7f0803c2;

    public static int row_cinema_imageview = 0x7f0803c3;

    public static int row_cinema_section = 0x7f0803c4;

    public static int row_cinema_textview = 0x7f0803c5;

    public static int row_cinema_title = 0x7f0803c6;

    public static int row_countdown_arrow = 0x7f0803c7;

    public static int row_countdown_experience_icon = 0x7f0803c8;

    public static int row_countdown_experience_text = 0x7f0803c9;

    public static int row_countdown_movie = 0x7f0803ca;

    public static int row_countdown_movie_classification_icon = 0x7f0803cb;

    public static int row_countdown_movie_language = 0x7f0803cc;

    public static int row_countdown_movie_title = 0x7f0803cd;

    public static int row_countdown_time_label = 0x7f0803ce;

    public static int row_date_text = 0x7f0803cf;

    public static int row_filter_breadcrumb_text = 0x7f0803d0;

    public static int row_general_text = 0x7f0803d1;

    public static int row_grid_movie_image = 0x7f0803d2;

    public static int row_image_arrow_right = 0x7f0803d3;

    public static int row_movie_classification_icon = 0x7f0803d5;

    public static int row_movie_header = 0x7f0803d6;

    public static int row_movie_image = 0x7f0803d7;

    public static int row_movie_info_label = 0x7f0803d8;

    public static int row_movie_language = 0x7f0803d9;

    public static int row_movie_play_icon = 0x7f0803da;

    public static int row_movie_runtime = 0x7f0803db;

    public static int row_movie_sessions = 0x7f0803dc;

    public static int row_movie_title = 0x7f0803dd;

    public static int row_recent_cinemas = 0x7f0803de;

    public static int row_region_flag = 0x7f0803df;

    public static int row_region_name = 0x7f0803e0;

    public static int row_region_textview = 0x7f0803e1;

    public static int row_selected_cinema_imageview = 0x7f0803e3;

    public static int row_sessions_group_experience = 0x7f0803e4;

    public static int row_sessions_group_post_midnight = 0x7f0803e5;

    public static int row_sessions_group_scroll_view = 0x7f0803e6;

    public static int row_sessions_group_scroll_view_post_midnight = 0x7f0803e7;

    public static int row_sessions_group_sessions = 0x7f0803e8;

    public static int row_sessions_group_sessions_post_midnight = 0x7f0803e9;

    public static int row_setting_image = 0x7f0803ea;

    public static int row_way_to_watch_image = 0x7f0803eb;

    public static int scrollView = 0x7f0803f9;

    public static int searchFragment = 0x7f080414;

    public static int search_empty_message = 0x7f08041b;

    public static int search_recyclerview = 0x7f08041f;

    public static int search_searchView = 0x7f080421;

    public static int search_to_cinema = 0x7f080423;

    public static int search_to_movie = 0x7f080424;

    public static int search_to_trailer = 0x7f080425;

    public static int showtimes_floating_action__container = 0x7f080435;

    public static int showtimes_recycler_container = 0x7f080436;

    public static int showtimes_to_cinema_detail = 0x7f080437;

    public static int showtimes_to_countdown = 0x7f080438;

    public static int showtimes_to_filters = 0x7f080439;

    public static int showtimes_to_movie = 0x7f08043a;

    public static int showtimes_to_pre_login = 0x7f08043b;

    public static int showtimes_to_trailer = 0x7f08043c;

    public static int showtimes_to_web = 0x7f08043d;

    public static int snackbar_placeholder = 0x7f080457;

    public static int starting_in_label = 0x7f08046f;

    public static int starting_soon_label = 0x7f080470;

    public static int text_dialog = 0x7f080498;

    public static int text_title = 0x7f08049c;

    public static int trailerFragment = 0x7f0804af;

    public static int ways_to_watch_recyclerview = 0x7f080540;

    public static int web_video_player = 0x7f080541;

    public static int webview_progress_bar_view = 0x7f080542;

    public static int whatson_cinema_closure_textview = 0x7f080544;

    public static int whatson_cinema_selector = 0x7f080545;

    public static int whatson_date_selector = 0x7f080546;

    public static int whatson_empty_button = 0x7f080547;

    public static int whatson_empty_message = 0x7f080548;

    public static int whatson_progress_bar_view = 0x7f080549;

    public static int whatson_recyclerview = 0x7f08054a;
  }

  public static final class layout {
    private layout() {}

    public static int activity_booking = 0x7f0b001c;

    public static int activity_fragment = 0x7f0b001e;

    public static int activity_main = 0x7f0b001f;

    public static int activity_onboarding = 0x7f0b0020;

    public static int activity_root = 0x7f0b0021;

    public static int dialogue_cinema_picker = 0x7f0b005b;

    public static int drawer_list_item = 0x7f0b005c;

    public static int filters_expandable_list_group = 0x7f0b005d;

    public static int filters_expandable_list_row = 0x7f0b005e;

    public static int filters_recycler_view = 0x7f0b005f;

    public static int fragment_account = 0x7f0b0060;

    public static int fragment_cinema = 0x7f0b0061;

    public static int fragment_cinema_select = 0x7f0b0062;

    public static int fragment_cinema_selector = 0x7f0b0063;

    public static int fragment_countdown = 0x7f0b0064;

    public static int fragment_date_selector = 0x7f0b0065;

    public static int fragment_debug = 0x7f0b0066;

    public static int fragment_filter_cinema_selector = 0x7f0b0067;

    public static int fragment_filters = 0x7f0b0068;

    public static int fragment_floating_action = 0x7f0b0069;

    public static int fragment_general = 0x7f0b006a;

    public static int fragment_loading = 0x7f0b006b;

    public static int fragment_message_view = 0x7f0b006c;

    public static int fragment_movie = 0x7f0b006d;

    public static int fragment_movies = 0x7f0b006e;

    public static int fragment_pre_login = 0x7f0b0078;

    public static int fragment_pre_login_container = 0x7f0b0079;

    public static int fragment_region_select = 0x7f0b007a;

    public static int fragment_search = 0x7f0b007b;

    public static int fragment_showtimes = 0x7f0b007c;

    public static int fragment_trailer = 0x7f0b007d;

    public static int fragment_ways_to_watch = 0x7f0b007e;

    public static int fragment_web = 0x7f0b007f;

    public static int fragment_webview = 0x7f0b0080;

    public static int movies_collection_layout = 0x7f0b0096;

    public static int row_carousel = 0x7f0b00ef;

    public static int row_cinema = 0x7f0b00f0;

    public static int row_cinema_header_selector = 0x7f0b00f1;

    public static int row_cinema_picker_all_cinemas = 0x7f0b00f2;

    public static int row_cinema_picker_recent = 0x7f0b00f3;

    public static int row_cinema_selector = 0x7f0b00f4;

    public static int row_collection_movie = 0x7f0b00f5;

    public static int row_countdown_movie = 0x7f0b00f6;

    public static int row_date = 0x7f0b00f7;

    public static int row_experience = 0x7f0b00f8;

    public static int row_filter_breadcrumb = 0x7f0b00f9;

    public static int row_general = 0x7f0b00fa;

    public static int row_midnight_sessions_group = 0x7f0b00fb;

    public static int row_movie = 0x7f0b00fc;

    public static int row_movies = 0x7f0b00fd;

    public static int row_region = 0x7f0b00fe;

    public static int row_section_textview = 0x7f0b00ff;

    public static int row_sessions_group = 0x7f0b0100;

    public static int view_button = 0x7f0b0105;

    public static int view_button_wide = 0x7f0b0106;

    public static int view_collapsed_notification = 0x7f0b0107;

    public static int view_expanded_notification = 0x7f0b0108;

    public static int view_movie_header = 0x7f0b0109;
  }

  public static final class menu {
    private menu() {}

    public static int bottom_navigation_menu = 0x7f0d0000;

    public static int menu_action_bar = 0x7f0d0001;

    public static int menu_movie = 0x7f0d0002;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int splash_background = 0x7f0e0001;

    public static int vox_logo_launcher = 0x7f0e0002;
  }

  public static final class navigation {
    private navigation() {}

    public static int main_navigation = 0x7f0f0000;

    public static int onboarding_navigation = 0x7f0f0001;
  }

  public static final class raw {
    private raw() {}

    public static int gtm_binary = 0x7f110001;
  }

  public static final class string {
    private string() {}

    public static int account_navbar_title = 0x7f12001b;

    public static int agc_039385256A8E064A3FBA0E5DC382B8F03961789D7A12A9D0BB248FFEDD6D1470 = 0x7f12001c;

    public static int agc_0DC3A56C1AC03D404A409264B0AED075A38F9EB082F5057704EA33D4B5B9B9C9 = 0x7f12001d;

    public static int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 0x7f12001e;

    public static int agc_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 0x7f12001f;

    public static int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA = 0x7f120020;

    public static int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 0x7f120021;

    public static int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 0x7f120022;

    public static int agc_3D7A0A63AA0374539D58FF4B3034CF00D2353E3A780A0F85C35566E329358934 = 0x7f120023;

    public static int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 0x7f120024;

    public static int agc_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 0x7f120025;

    public static int agc_4A1001369614B0D938752C6AB4967DE352A3ADD13CAE741A7DF78EE728F74136 = 0x7f120026;

    public static int agc_4D79CE1E9E81D44FFC3CBFEC80D073F18409AAC96E2DAFB11951005E99B02EDB = 0x7f120027;

    public static int agc_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 0x7f120028;

    public static int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 0x7f120029;

    public static int agc_5B1EF301F6E8D26793B9699E972C1FE3B4563543360C2A380F9C42CED9967B7B = 0x7f12002a;

    public static int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 0x7f12002b;

    public static int agc_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 0x7f12002c;

    public static int agc_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 0x7f12002d;

    public static int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 0x7f12002e;

    public static int agc_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 0x7f12002f;

    public static int agc_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 0x7f120030;

    public static int agc_7946AE46AB6C7F8CBDCAF61B99109C7C5309E95125FEA7458FBF603EC34F79F0 = 0x7f120031;

    public static int agc_836CE23119A6E21FA622B66B25341D1D32735FAA2839B33D60C4D59B7AD62151 = 0x7f120032;

    public static int agc_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 0x7f120033;

    public static int agc_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 0x7f120034;

    public static int agc_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 0x7f120035;

    public static int agc_8EC943399EB9730C69A7B8E4E46D24911E8F900AC2F52A3DF251327694CD8EFA = 0x7f120036;

    public static int agc_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 0x7f120037;

    public static int agc_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 0x7f120038;

    public static int agc_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 0x7f120039;

    public static int agc_B67855847386884DB0CC7F366F0BDBE5590016B80BB3F5DD82FCAB6DA71B308E = 0x7f12003a;

    public static int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC = 0x7f12003b;

    public static int agc_BC901C8B36CDC03EBB04723478E129DF780D638FD72D54B370EA8D3B66E0F004 = 0x7f12003c;

    public static int agc_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 0x7f12003d;

    public static int agc_C5B898FED8EB426373F5B7236223347292A472BFE8B3AF180298BA6A87272CB5 = 0x7f12003e;

    public static int agc_C614C7C98C4CAB19398311B2C2FE838A2E7F3C715B230710A5E58E3E578F45BB = 0x7f12003f;

    public static int agc_C84FA3884427F8CBBA6C61F1A49F27195E388EEB48D06EBE4BF55B847BA24A19 = 0x7f120040;

    public static int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F = 0x7f120041;

    public static int agc_E0F2A5F770721323CD9E494601CD2DD641D0544D4AD53BF2F693C48164005168 = 0x7f120042;

    public static int agc_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 0x7f120043;

    public static int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767 = 0x7f120044;

    public static int alert_continue = 0x7f120045;

    public static int alert_authentication_login_button = 0x7f120046;

    public static int alert_authentication_required_message = 0x7f120047;

    public static int alert_authentication_required_title = 0x7f120048;

    public static int alert_authorisation_error_button_primary = 0x7f120049;

    public static int alert_authorisation_error_button_secondary = 0x7f12004a;

    public static int alert_authorisation_error_message = 0x7f12004b;

    public static int alert_authorisation_error_title = 0x7f12004c;

    public static int alert_booking_close_message = 0x7f12004d;

    public static int alert_booking_title_alert = 0x7f12004e;

    public static int alert_cancel = 0x7f12004f;

    public static int alert_failed_applink_message = 0x7f120050;

    public static int alert_failed_applink_title = 0x7f120051;

    public static int alert_failed_network_message = 0x7f120052;

    public static int alert_failed_network_title = 0x7f120053;

    public static int alert_location_message = 0x7f120054;

    public static int alert_logout = 0x7f120055;

    public static int alert_logout_body = 0x7f120056;

    public static int alert_logout_title = 0x7f120057;

    public static int alert_no_data_message = 0x7f120058;

    public static int alert_no_data_title = 0x7f120059;

    public static int alert_ok = 0x7f12005a;

    public static int alert_privacy_authorisation_error_message = 0x7f12005b;

    public static int alert_retry = 0x7f12005c;

    public static int alert_ssl_error = 0x7f12005d;

    public static int alert_yes = 0x7f12005e;

    public static int app_name = 0x7f120060;

    public static int asset_links_host = 0x7f120062;

    public static int asset_links_scheme = 0x7f120063;

    public static int booking_navbar_title = 0x7f120064;

    public static int cinema_action_contact = 0x7f120076;

    public static int cinema_action_map = 0x7f120077;

    public static int cinema_action_showtimes = 0x7f120078;

    public static int cinema_available_wtw = 0x7f120079;

    public static int cinema_navbar_title = 0x7f12007a;

    public static int cinema_picker_cinemas_header = 0x7f12007b;

    public static int cinema_picker_recent_cinemas_header = 0x7f12007c;

    public static int cinema_picker_title = 0x7f12007d;

    public static int cinema_selection_navbar_title = 0x7f12007e;

    public static int cinema_selector_all_cinemas = 0x7f12007f;

    public static int cinema_selector_select_cinema = 0x7f120080;

    public static int com_crashlytics_android_build_id = 0x7f120082;

    public static int coming_soon_message = 0x7f1200a6;

    public static int cookies_page_title = 0x7f1200b9;

    public static int countdown_hour = 0x7f1200bb;

    public static int countdown_mins = 0x7f1200bc;

    public static int countdown_navbar_title = 0x7f1200bd;

    public static int countdown_no_showtimes = 0x7f1200be;

    public static int countdown_now = 0x7f1200bf;

    public static int countdown_starting_in = 0x7f1200c0;

    public static int countdown_starting_soon = 0x7f1200c1;

    public static int date_label_midnight = 0x7f1200c2;

    public static int date_label_today = 0x7f1200c3;

    public static int date_label_tomorrow = 0x7f1200c4;

    public static int date_selector_no_dates_available = 0x7f1200c5;

    public static int debug_application_version = 0x7f1200c6;

    public static int debug_build_version = 0x7f1200c7;

    public static int debug_button_email = 0x7f1200c8;

    public static int debug_button_reset = 0x7f1200c9;

    public static int debug_message_email = 0x7f1200ca;

    public static int debug_message_reset = 0x7f1200cb;

    public static int debug_navbar_title = 0x7f1200cc;

    public static int debug_page_title = 0x7f1200cd;

    public static int debug_system_version = 0x7f1200ce;

    public static int default_web_client_id = 0x7f1200d1;

    public static int drawer_close = 0x7f1200d3;

    public static int drawer_open = 0x7f1200d4;

    public static int facebook_app_id = 0x7f1200df;

    public static int filter_available_movies = 0x7f1200e4;

    public static int filter_available_showtimes = 0x7f1200e5;

    public static int filter_navbar_title = 0x7f1200e6;

    public static int filters_clear = 0x7f1200e7;

    public static int filters_selected = 0x7f1200e8;

    public static int firebase_database_url = 0x7f1200e9;

    public static int floating_action_countdown_label = 0x7f1200ea;

    public static int floating_action_prepare_alert_button_primary = 0x7f1200eb;

    public static int floating_action_prepare_alert_button_secondary = 0x7f1200ec;

    public static int floating_action_prepare_alert_message = 0x7f1200ed;

    public static int floating_action_prepare_alert_title = 0x7f1200ee;

    public static int floating_action_prepare_now_label = 0x7f1200ef;

    public static int gcm_defaultSenderId = 0x7f1200f0;

    public static int google_api_key = 0x7f1200f2;

    public static int google_app_id = 0x7f1200f3;

    public static int google_crash_reporting_api_key = 0x7f1200f4;

    public static int google_storage_bucket = 0x7f1200f5;

    public static int ieat_alert_order_close_message = 0x7f1200f8;

    public static int ieat_alert_order_title_alert = 0x7f1200f9;

    public static int ieat_navbar_title = 0x7f1200fa;

    public static int in_app_updates_alert_box_body_failure = 0x7f1200fb;

    public static int in_app_updates_alert_box_title_failure = 0x7f1200fc;

    public static int in_app_updates_snackbar_text = 0x7f1200fd;

    public static int loading_message = 0x7f1200ff;

    public static int logout_page_title = 0x7f120100;

    public static int maf_copyright = 0x7f120111;

    public static int movie_cast = 0x7f120128;

    public static int movie_genre = 0x7f120129;

    public static int movie_navbar_title = 0x7f12012a;

    public static int movie_related_title = 0x7f12012b;

    public static int movie_release_date = 0x7f12012c;

    public static int movie_runtime_suffix = 0x7f12012d;

    public static int movie_share_movie_message = 0x7f12012e;

    public static int movie_subtitles = 0x7f12012f;

    public static int movie_tbc = 0x7f120130;

    public static int movies_comingsoon = 0x7f120131;

    public static int movies_comingsoon_slug = 0x7f120132;

    public static int movies_empty_collection_title = 0x7f120136;

    public static int movies_navbar_title = 0x7f120137;

    public static int movies_nowshowing = 0x7f120133;

    public static int movies_nowshowing_slug = 0x7f120134;

    public static int movies_personalisation = 0x7f120135;

    public static int movies_segmented_advanced = 0x7f120138;

    public static int movies_segmented_coming_soon = 0x7f120139;

    public static int movies_segmented_now_showing = 0x7f12013a;

    public static int navbar_general_title = 0x7f12017b;

    public static int offers_navbar_title = 0x7f12017c;

    public static int player_navbar_title = 0x7f1201aa;

    public static int pre_login_divider_text = 0x7f1201ab;

    public static int pre_login_guest_button = 0x7f1201ac;

    public static int pre_login_header = 0x7f1201ad;

    public static int pre_login_login_button = 0x7f1201ae;

    public static int pre_login_perks = 0x7f1201af;

    public static int pre_login_sub_header = 0x7f1201b0;

    public static int project_id = 0x7f1201b1;

    public static int region_selection = 0x7f1201b2;

    public static int regions_navbar_title = 0x7f1201b3;

    public static int search_empty_message = 0x7f1201b4;

    public static int search_navbar_title = 0x7f1201b6;

    public static int search_placeholder = 0x7f1201b7;

    public static int setup_navbar_title = 0x7f1201bb;

    public static int share = 0x7f1201bc;

    public static int showtimes_empty_coming_soon_cta_message = 0x7f1201bd;

    public static int showtimes_empty_message = 0x7f1201be;

    public static int showtimes_empty_movies_button = 0x7f1201bf;

    public static int showtimes_midnight_showtimes_label = 0x7f1201c0;

    public static int showtimes_movie_hero_read_more = 0x7f1201c1;

    public static int showtimes_navbar_title = 0x7f1201c2;

    public static int tab_account = 0x7f1201d9;

    public static int tab_ieat = 0x7f1201da;

    public static int tab_movies = 0x7f1201db;

    public static int tab_offers = 0x7f1201dc;

    public static int tab_showtimes = 0x7f1201dd;

    public static int title_activity_webview = 0x7f1201de;

    public static int trailer_failure_message = 0x7f1201df;

    public static int wtw_navbar_title = 0x7f1201e2;

    public static int wtw_page_title = 0x7f1201e3;
  }

  public static final class style {
    private style() {}

    public static int ActionButtonStyle = 0x7f130000;

    public static int AlertDialogTheme = 0x7f130003;

    public static int AppTheme = 0x7f13000d;

    public static int AppTheme_AppBarOverlay = 0x7f13000e;

    public static int AppTheme_NoActionBar = 0x7f13000f;

    public static int AppTheme_PopupOverlay = 0x7f130010;

    public static int NoActionBar = 0x7f1301f7;

    public static int SplashTheme = 0x7f130257;

    public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 0x7f1302ea;

    public static int VoxActionBarTheme = 0x7f1303af;

    public static int VoxActionButton = 0x7f1303b0;

    public static int VoxButton = 0x7f1303b1;

    public static int VoxPrimaryButton = 0x7f1303b2;

    public static int VoxSecondaryButton = 0x7f1303b3;

    public static int VoxfilterButton = 0x7f1303b4;

    public static int voxTheme_ActionBar = 0x7f130533;

    public static int voxTheme_ActionBar_TitleTextStyle = 0x7f130534;
  }

  public static final class styleable {
    public static int[] ProgressWheel = new int[] {
      0x7f030308, 0x7f030309, 0x7f03030a, 0x7f03030b,
      0x7f03030c, 0x7f03030d, 0x7f03030e, 0x7f03030f,
      0x7f030310, 0x7f030311
    };

    public static int ProgressWheel_matProg_barColor = 0x00000000;

    public static int ProgressWheel_matProg_barSpinCycleTime = 0x00000001;

    public static int ProgressWheel_matProg_barWidth = 0x00000002;

    public static int ProgressWheel_matProg_circleRadius = 0x00000003;

    public static int ProgressWheel_matProg_fillRadius = 0x00000004;

    public static int ProgressWheel_matProg_linearProgress = 0x00000005;

    public static int ProgressWheel_matProg_progressIndeterminate = 0x00000006;

    public static int ProgressWheel_matProg_rimColor = 0x00000007;

    public static int ProgressWheel_matProg_rimWidth = 0x00000008;

    public static int ProgressWheel_matProg_spinSpeed = 0x00000009;

    private styleable() {}
  }
}
