package android.support.v7.mediarouter;

/**
 * Holder for tables of int identifiers. It has no instance state and no methods, only nested
 * classes of constants.
 */
public final class R {
    /**
     * Each name maps to one int. Values rise with declaration order and none repeats, but they are
     * not contiguous. For example, abc_vector_test is 2131165266 and the next entry,
     * ic_audiotrack_dark, is 2131165405. Deriving one entry by counting from another only works
     * within a run of consecutive values.
     */
    public static final class drawable {
        /**
         * A field with a constant initializer is a compile-time constant. javac copies its number
         * into each class that reads it, so changing a value here does not reach callers compiled
         * earlier until they are rebuilt. Such fields may also serve as switch case labels.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131165184;
        public static final int abc_action_bar_item_background_material = 2131165185;
        public static final int abc_btn_borderless_material = 2131165186;
        public static final int abc_btn_check_material = 2131165187;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165188;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131165189;
        public static final int abc_btn_colored_material = 2131165190;
        public static final int abc_btn_default_mtrl_shape = 2131165191;
        public static final int abc_btn_radio_material = 2131165192;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165193;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165194;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165195;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165196;
        public static final int abc_cab_background_internal_bg = 2131165197;
        public static final int abc_cab_background_top_material = 2131165198;
        public static final int abc_cab_background_top_mtrl_alpha = 2131165199;
        public static final int abc_control_background_material = 2131165200;
        public static final int abc_dialog_material_background = 2131165201;
        public static final int abc_edit_text_material = 2131165202;
        public static final int abc_ic_ab_back_material = 2131165203;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131165204;
        public static final int abc_ic_clear_material = 2131165205;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165206;
        public static final int abc_ic_go_search_api_material = 2131165207;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165208;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131165209;
        public static final int abc_ic_menu_overflow_material = 2131165210;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165211;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165212;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131165213;
        public static final int abc_ic_search_api_material = 2131165214;
        public static final int abc_ic_star_black_16dp = 2131165215;
        public static final int abc_ic_star_black_36dp = 2131165216;
        public static final int abc_ic_star_black_48dp = 2131165217;
        public static final int abc_ic_star_half_black_16dp = 2131165218;
        public static final int abc_ic_star_half_black_36dp = 2131165219;
        public static final int abc_ic_star_half_black_48dp = 2131165220;
        public static final int abc_ic_voice_search_api_material = 2131165221;
        public static final int abc_item_background_holo_dark = 2131165222;
        public static final int abc_item_background_holo_light = 2131165223;
        public static final int abc_list_divider_mtrl_alpha = 2131165224;
        public static final int abc_list_focused_holo = 2131165225;
        public static final int abc_list_longpressed_holo = 2131165226;
        public static final int abc_list_pressed_holo_dark = 2131165227;
        public static final int abc_list_pressed_holo_light = 2131165228;
        public static final int abc_list_selector_background_transition_holo_dark = 2131165229;
        public static final int abc_list_selector_background_transition_holo_light = 2131165230;
        public static final int abc_list_selector_disabled_holo_dark = 2131165231;
        public static final int abc_list_selector_disabled_holo_light = 2131165232;
        public static final int abc_list_selector_holo_dark = 2131165233;
        public static final int abc_list_selector_holo_light = 2131165234;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165235;
        public static final int abc_popup_background_mtrl_mult = 2131165236;
        public static final int abc_ratingbar_indicator_material = 2131165237;
        public static final int abc_ratingbar_material = 2131165238;
        public static final int abc_ratingbar_small_material = 2131165239;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131165240;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165241;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165242;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131165243;
        public static final int abc_scrubber_track_mtrl_alpha = 2131165244;
        public static final int abc_seekbar_thumb_material = 2131165245;
        public static final int abc_seekbar_tick_mark_material = 2131165246;
        public static final int abc_seekbar_track_material = 2131165247;
        public static final int abc_spinner_mtrl_am_alpha = 2131165248;
        public static final int abc_spinner_textfield_background_material = 2131165249;
        public static final int abc_switch_thumb_material = 2131165250;
        public static final int abc_switch_track_mtrl_alpha = 2131165251;
        public static final int abc_tab_indicator_material = 2131165252;
        public static final int abc_tab_indicator_mtrl_alpha = 2131165253;
        public static final int abc_text_cursor_material = 2131165254;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131165255;
        public static final int abc_text_select_handle_left_mtrl_light = 2131165256;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131165257;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131165258;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131165259;
        public static final int abc_text_select_handle_right_mtrl_light = 2131165260;
        public static final int abc_textfield_activated_mtrl_alpha = 2131165261;
        public static final int abc_textfield_default_mtrl_alpha = 2131165262;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131165263;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131165264;
        public static final int abc_textfield_search_material = 2131165265;
        public static final int abc_vector_test = 2131165266;
        /**
         * Each dark/light pair differs by one, with dark first: 2131165405 and 2131165406.
         */
        public static final int ic_audiotrack_dark = 2131165405;
        public static final int ic_audiotrack_light = 2131165406;
        public static final int ic_dialog_close_dark = 2131165410;
        public static final int ic_dialog_close_light = 2131165411;
        /**
         * The sixteen collapse frames are consecutive, running from 2131165416 for _00 to
         * 2131165431 for _15. So frame n is 2131165416 + n; for n = 5 that gives 2131165421.
         * Inserting or removing an entry in this run breaks that arithmetic.
         */
        public static final int ic_group_collapse_00 = 2131165416;
        public static final int ic_group_collapse_01 = 2131165417;
        public static final int ic_group_collapse_02 = 2131165418;
        public static final int ic_group_collapse_03 = 2131165419;
        public static final int ic_group_collapse_04 = 2131165420;
        public static final int ic_group_collapse_05 = 2131165421;
        public static final int ic_group_collapse_06 = 2131165422;
        public static final int ic_group_collapse_07 = 2131165423;
        public static final int ic_group_collapse_08 = 2131165424;
        public static final int ic_group_collapse_09 = 2131165425;
        public static final int ic_group_collapse_10 = 2131165426;
        public static final int ic_group_collapse_11 = 2131165427;
        public static final int ic_group_collapse_12 = 2131165428;
        public static final int ic_group_collapse_13 = 2131165429;
        public static final int ic_group_collapse_14 = 2131165430;
        public static final int ic_group_collapse_15 = 2131165431;
        /**
         * The expand frames use the same layout, 2131165432 + n, ending with _15 at 2131165447.
         * They start directly after the last collapse frame, 2131165431.
         */
        public static final int ic_group_expand_00 = 2131165432;
        public static final int ic_group_expand_01 = 2131165433;
        public static final int ic_group_expand_02 = 2131165434;
        public static final int ic_group_expand_03 = 2131165435;
        public static final int ic_group_expand_04 = 2131165436;
        public static final int ic_group_expand_05 = 2131165437;
        public static final int ic_group_expand_06 = 2131165438;
        public static final int ic_group_expand_07 = 2131165439;
        public static final int ic_group_expand_08 = 2131165440;
        public static final int ic_group_expand_09 = 2131165441;
        public static final int ic_group_expand_10 = 2131165442;
        public static final int ic_group_expand_11 = 2131165443;
        public static final int ic_group_expand_12 = 2131165444;
        public static final int ic_group_expand_13 = 2131165445;
        public static final int ic_group_expand_14 = 2131165446;
        public static final int ic_group_expand_15 = 2131165447;
        public static final int ic_media_pause_dark = 2131165450;
        public static final int ic_media_pause_light = 2131165451;
        public static final int ic_media_play_dark = 2131165452;
        public static final int ic_media_play_light = 2131165453;
        /**
         * Connected frames alternate dark and light. Frame n dark is 2131165458 + 2n and its light
         * twin is one more, so for n = 22 that gives 2131165502 and 2131165503.
         */
        public static final int ic_mr_button_connected_00_dark = 2131165458;
        public static final int ic_mr_button_connected_00_light = 2131165459;
        public static final int ic_mr_button_connected_01_dark = 2131165460;
        public static final int ic_mr_button_connected_01_light = 2131165461;
        public static final int ic_mr_button_connected_02_dark = 2131165462;
        public static final int ic_mr_button_connected_02_light = 2131165463;
        public static final int ic_mr_button_connected_03_dark = 2131165464;
        public static final int ic_mr_button_connected_03_light = 2131165465;
        public static final int ic_mr_button_connected_04_dark = 2131165466;
        public static final int ic_mr_button_connected_04_light = 2131165467;
        public static final int ic_mr_button_connected_05_dark = 2131165468;
        public static final int ic_mr_button_connected_05_light = 2131165469;
        public static final int ic_mr_button_connected_06_dark = 2131165470;
        public static final int ic_mr_button_connected_06_light = 2131165471;
        public static final int ic_mr_button_connected_07_dark = 2131165472;
        public static final int ic_mr_button_connected_07_light = 2131165473;
        public static final int ic_mr_button_connected_08_dark = 2131165474;
        public static final int ic_mr_button_connected_08_light = 2131165475;
        public static final int ic_mr_button_connected_09_dark = 2131165476;
        public static final int ic_mr_button_connected_09_light = 2131165477;
        public static final int ic_mr_button_connected_10_dark = 2131165478;
        public static final int ic_mr_button_connected_10_light = 2131165479;
        public static final int ic_mr_button_connected_11_dark = 2131165480;
        public static final int ic_mr_button_connected_11_light = 2131165481;
        public static final int ic_mr_button_connected_12_dark = 2131165482;
        public static final int ic_mr_button_connected_12_light = 2131165483;
        public static final int ic_mr_button_connected_13_dark = 2131165484;
        public static final int ic_mr_button_connected_13_light = 2131165485;
        public static final int ic_mr_button_connected_14_dark = 2131165486;
        public static final int ic_mr_button_connected_14_light = 2131165487;
        public static final int ic_mr_button_connected_15_dark = 2131165488;
        public static final int ic_mr_button_connected_15_light = 2131165489;
        public static final int ic_mr_button_connected_16_dark = 2131165490;
        public static final int ic_mr_button_connected_16_light = 2131165491;
        public static final int ic_mr_button_connected_17_dark = 2131165492;
        public static final int ic_mr_button_connected_17_light = 2131165493;
        public static final int ic_mr_button_connected_18_dark = 2131165494;
        public static final int ic_mr_button_connected_18_light = 2131165495;
        public static final int ic_mr_button_connected_19_dark = 2131165496;
        public static final int ic_mr_button_connected_19_light = 2131165497;
        public static final int ic_mr_button_connected_20_dark = 2131165498;
        public static final int ic_mr_button_connected_20_light = 2131165499;
        public static final int ic_mr_button_connected_21_dark = 2131165500;
        public static final int ic_mr_button_connected_21_light = 2131165501;
        public static final int ic_mr_button_connected_22_dark = 2131165502;
        public static final int ic_mr_button_connected_22_light = 2131165503;
        /**
         * Connecting frames follow the same pattern from 2131165504, starting right after
         * connected frame 22 light (2131165503). Frame 22 dark is 2131165504 + 44 = 2131165548.
         */
        public static final int ic_mr_button_connecting_00_dark = 2131165504;
        public static final int ic_mr_button_connecting_00_light = 2131165505;
        public static final int ic_mr_button_connecting_01_dark = 2131165506;
        public static final int ic_mr_button_connecting_01_light = 2131165507;
        public static final int ic_mr_button_connecting_02_dark = 2131165508;
        public static final int ic_mr_button_connecting_02_light = 2131165509;
        public static final int ic_mr_button_connecting_03_dark = 2131165510;
        public static final int ic_mr_button_connecting_03_light = 2131165511;
        public static final int ic_mr_button_connecting_04_dark = 2131165512;
        public static final int ic_mr_button_connecting_04_light = 2131165513;
        public static final int ic_mr_button_connecting_05_dark = 2131165514;
        public static final int ic_mr_button_connecting_05_light = 2131165515;
        public static final int ic_mr_button_connecting_06_dark = 2131165516;
        public static final int ic_mr_button_connecting_06_light = 2131165517;
        public static final int ic_mr_button_connecting_07_dark = 2131165518;
        public static final int ic_mr_button_connecting_07_light = 2131165519;
        public static final int ic_mr_button_connecting_08_dark = 2131165520;
        public static final int ic_mr_button_connecting_08_light = 2131165521;
        public static final int ic_mr_button_connecting_09_dark = 2131165522;
        public static final int ic_mr_button_connecting_09_light = 2131165523;
        public static final int ic_mr_button_connecting_10_dark = 2131165524;
        public static final int ic_mr_button_connecting_10_light = 2131165525;
        public static final int ic_mr_button_connecting_11_dark = 2131165526;
        public static final int ic_mr_button_connecting_11_light = 2131165527;
        public static final int ic_mr_button_connecting_12_dark = 2131165528;
        public static final int ic_mr_button_connecting_12_light = 2131165529;
        public static final int ic_mr_button_connecting_13_dark = 2131165530;
        public static final int ic_mr_button_connecting_13_light = 2131165531;
        public static final int ic_mr_button_connecting_14_dark = 2131165532;
        public static final int ic_mr_button_connecting_14_light = 2131165533;
        public static final int ic_mr_button_connecting_15_dark = 2131165534;
        public static final int ic_mr_button_connecting_15_light = 2131165535;
        public static final int ic_mr_button_connecting_16_dark = 2131165536;
        public static final int ic_mr_button_connecting_16_light = 2131165537;
        public static final int ic_mr_button_connecting_17_dark = 2131165538;
        public static final int ic_mr_button_connecting_17_light = 2131165539;
        public static final int ic_mr_button_connecting_18_dark = 2131165540;
        public static final int ic_mr_button_connecting_18_light = 2131165541;
        public static final int ic_mr_button_connecting_19_dark = 2131165542;
        public static final int ic_mr_button_connecting_19_light = 2131165543;
        public static final int ic_mr_button_connecting_20_dark = 2131165544;
        public static final int ic_mr_button_connecting_20_light = 2131165545;
        public static final int ic_mr_button_connecting_21_dark = 2131165546;
        public static final int ic_mr_button_connecting_21_light = 2131165547;
        public static final int ic_mr_button_connecting_22_dark = 2131165548;
        public static final int ic_mr_button_connecting_22_light = 2131165549;
        /**
         * This pair continues the run directly after the last connecting frame, at 2131165550 and
         * 2131165551.
         */
        public static final int ic_mr_button_disabled_dark = 2131165550;
        public static final int ic_mr_button_disabled_light = 2131165551;
        public static final int ic_mr_button_disconnected_dark = 2131165552;
        public static final int ic_mr_button_disconnected_light = 2131165553;
        public static final int ic_mr_button_grey = 2131165554;
        public static final int ic_vol_type_speaker_dark = 2131165571;
        public static final int ic_vol_type_speaker_group_dark = 2131165572;
        public static final int ic_vol_type_speaker_group_light = 2131165573;
        public static final int ic_vol_type_speaker_light = 2131165574;
        public static final int ic_vol_type_tv_dark = 2131165575;
        public static final int ic_vol_type_tv_light = 2131165576;
        public static final int mr_button_connected_dark = 2131165587;
        public static final int mr_button_connected_light = 2131165588;
        public static final int mr_button_connecting_dark = 2131165589;
        public static final int mr_button_connecting_light = 2131165590;
        public static final int mr_button_dark = 2131165591;
        public static final int mr_button_light = 2131165592;
        public static final int mr_dialog_close_dark = 2131165593;
        public static final int mr_dialog_close_light = 2131165594;
        public static final int mr_dialog_material_background_dark = 2131165595;
        public static final int mr_dialog_material_background_light = 2131165596;
        /**
         * These are blank finals with no initializer here, so the static block below must assign
         * each exactly once. Leaving one unassigned, or assigning it twice, fails to compile.
         * Readers load the value at run time, so these two cannot appear as switch case labels.
         */
        public final static int mr_group_collapse;
        public final static int mr_group_expand;
        public static final int mr_media_pause_dark = 2131165599;
        public static final int mr_media_pause_light = 2131165600;
        public static final int mr_media_play_dark = 2131165601;
        public static final int mr_media_play_light = 2131165602;
        public static final int mr_vol_type_audiotrack_dark = 2131165603;
        public static final int mr_vol_type_audiotrack_light = 2131165604;
        public static final int notification_action_background = 2131165606;
        public static final int notification_bg = 2131165607;
        public static final int notification_bg_low = 2131165608;
        public static final int notification_bg_low_normal = 2131165609;
        public static final int notification_bg_low_pressed = 2131165610;
        public static final int notification_bg_normal = 2131165611;
        public static final int notification_bg_normal_pressed = 2131165612;
        public static final int notification_icon_background = 2131165614;
        public static final int notification_template_icon_bg = 2131165618;
        public static final int notification_template_icon_low_bg = 2131165619;
        public static final int notification_tile_bg = 2131165620;
        public static final int notify_panel_notification_icon_bg = 2131165621;

        // Assigned at class initialization, so these are not compile-time constants
        static {
            // 2131165597 and 2131165598 fall between mr_dialog_material_background_light
            // (2131165596) and mr_media_pause_dark (2131165599). This keeps the table's values
            // ascending in declaration order even though the assignment happens here.
            mr_group_collapse = 2131165597;
            mr_group_expand = 2131165598;
        }
    }
    /**
     * This is a second table in its own range, 2131689472 to 2131689854, which does not overlap
     * the 2131165184 to 2131165621 range of drawable. So an int taken from one table never equals one
     * from the other. The largest value, 2131689854, is below Integer.MAX_VALUE (2147483647), so
     * every identifier in both tables is positive.
     */
    public static final class string {
        /**
         * The abc_ entries are consecutive from 2131689472 up to abc_toolbar_collapse_description
         * at 2131689502, a run of 31 values.
         */
        public static final int abc_action_bar_home_description = 2131689472;
        public static final int abc_action_bar_home_description_format = 2131689473;
        public static final int abc_action_bar_home_subtitle_description_format = 2131689474;
        public static final int abc_action_bar_up_description = 2131689475;
        public static final int abc_action_menu_overflow_description = 2131689476;
        public static final int abc_action_mode_done = 2131689477;
        public static final int abc_activity_chooser_view_see_all = 2131689478;
        public static final int abc_activitychooserview_choose_application = 2131689479;
        public static final int abc_capital_off = 2131689480;
        public static final int abc_capital_on = 2131689481;
        public static final int abc_font_family_body_1_material = 2131689482;
        public static final int abc_font_family_body_2_material = 2131689483;
        public static final int abc_font_family_button_material = 2131689484;
        public static final int abc_font_family_caption_material = 2131689485;
        public static final int abc_font_family_display_1_material = 2131689486;
        public static final int abc_font_family_display_2_material = 2131689487;
        public static final int abc_font_family_display_3_material = 2131689488;
        public static final int abc_font_family_display_4_material = 2131689489;
        public static final int abc_font_family_headline_material = 2131689490;
        public static final int abc_font_family_menu_material = 2131689491;
        public static final int abc_font_family_subhead_material = 2131689492;
        public static final int abc_font_family_title_material = 2131689493;
        public static final int abc_search_hint = 2131689494;
        public static final int abc_searchview_description_clear = 2131689495;
        public static final int abc_searchview_description_query = 2131689496;
        public static final int abc_searchview_description_search = 2131689497;
        public static final int abc_searchview_description_submit = 2131689498;
        public static final int abc_searchview_description_voice = 2131689499;
        public static final int abc_shareactionprovider_share_with = 2131689500;
        public static final int abc_shareactionprovider_share_with_application = 2131689501;
        public static final int abc_toolbar_collapse_description = 2131689502;
        /**
         * The numbering jumps here from 2131689502 to 2131689703, so the mr_ entries cannot be
         * found by offset from the abc_ run.
         */
        public static final int mr_button_content_description = 2131689703;
        public static final int mr_cast_button_connected = 2131689704;
        public static final int mr_cast_button_connecting = 2131689705;
        public static final int mr_cast_button_disconnected = 2131689706;
        public static final int mr_chooser_searching = 2131689707;
        public static final int mr_chooser_title = 2131689708;
        public static final int mr_controller_album_art = 2131689709;
        public static final int mr_controller_casting_screen = 2131689710;
        public static final int mr_controller_close_description = 2131689711;
        /**
         * This is a blank final, assigned once in the static block below. Like the drawable pair
         * above, it is read at run time rather than inlined, and it cannot be a switch case label.
         */
        public final static int mr_controller_collapse_group;
        public static final int mr_controller_disconnect = 2131689713;
        /**
         * Same rule as mr_controller_collapse_group: it has exactly one assignment, in the static
         * block.
         */
        public final static int mr_controller_expand_group;
        public static final int mr_controller_no_info_available = 2131689715;
        public static final int mr_controller_no_media_selected = 2131689716;
        public static final int mr_controller_pause = 2131689717;
        public static final int mr_controller_play = 2131689718;
        public static final int mr_controller_stop = 2131689719;
        public static final int mr_controller_volume_slider = 2131689720;
        /**
         * Both route names are blank finals too. Each needs its single assignment in the static
         * block, or the class fails to compile.
         */
        public final static int mr_system_route_name;
        public final static int mr_user_route_category_name;
        /**
         * Another gap, from 2131689722 to 2131689817, then 2131689854 for the last entry. Nothing
         * here is contiguous with the mr_ run.
         */
        public static final int search_menu_title = 2131689817;
        public static final int status_bar_notification_info_overflow = 2131689854;

        // Assigned at class initialization, so these are not compile-time constants
        static {
            // These values fill the slots that declaration order leaves for them. 2131689712 sits
            // between 2131689711 and 2131689713, and 2131689714 sits between 2131689713 and
            // 2131689715. The two route names continue from 2131689720 with 2131689721 and
            // 2131689722. Moving one of these numbers could collide with a neighbour's constant
            // and give two names the same int.
            mr_controller_collapse_group = 2131689712;
            mr_controller_expand_group = 2131689714;
            mr_system_route_name = 2131689721;
            mr_user_route_category_name = 2131689722;
        }
    }
}
