/*
 * Holds the integer identifiers for colors, dimensions, drawables, strings, layouts and views as
 * public constants, grouped into one nested class per kind so that callers write, for example,
 * ResourceIds.ColorIds.white or ResourceIds.ViewIds.tv_title. There is no logic, no state and no
 * call order. The values are fixed at compile time. Any lookup that passes one of these numbers to
 * the Android resource system resolves only if the app's compiled resource table gives that same
 * number to the matching entry.
 */
package com.welvelix.common.ui;

/**
 * Acts purely as a namespace. Each constant is a static final int with a literal initializer,
 * which makes it a Java constant variable. The compiler copies the number into every class that
 * reads it, so changing a value here has no effect on callers until they are recompiled. Because
 * the values are constants, they can also serve as case labels in a switch over identifiers.
 */
public final class ResourceIds {
    /**
     * Color identifiers. Every value in this class shares the same upper sixteen bits, 0x7f0a, and
     * differs only in the low sixteen bits, so none of them can collide with an identifier from
     * another nested class here.
     */
    public static final class ColorIds {
        /**
         * Fields are ordered alphabetically by name, not by value, so the numbers jump around.
         * This one is 0x7f0a0002, while th_dialog_content_bg further down holds the lowest value
         * in the class, 0x7f0a0000.
         */
        public static final int bg_default_button_select = 0x7f0a0002;
        public static final int black = 0x7f0a0003;
        public static final int common_action_bar_splitter = 0x7f0a000a;
        public static final int common_signin_btn_dark_text_default = 0x7f0a000b;
        public static final int common_signin_btn_dark_text_disabled = 0x7f0a000c;
        public static final int common_signin_btn_dark_text_focused = 0x7f0a000d;
        public static final int common_signin_btn_dark_text_pressed = 0x7f0a000e;
        public static final int common_signin_btn_default_background = 0x7f0a000f;
        public static final int common_signin_btn_light_text_default = 0x7f0a0010;
        public static final int common_signin_btn_light_text_disabled = 0x7f0a0011;
        public static final int common_signin_btn_light_text_focused = 0x7f0a0012;
        public static final int common_signin_btn_light_text_pressed = 0x7f0a0013;
        /**
         * This value breaks the run around it: the neighbours above end at 0x7f0a0013 and the next
         * field is 0x7f0a0014, but this entry is 0x7f0a0043. Entries are therefore not numbered in
         * field order, and a new constant must take its number from the resource table rather than
         * from its position.
         */
        public static final int common_signin_btn_text_dark = 0x7f0a0043;
        public static final int common_signin_btn_text_light = 0x7f0a0044;
        public static final int dark_green = 0x7f0a0014;
        public static final int gray = 0x7f0a0016;
        public static final int light_gray = 0x7f0a0018;
        public static final int orange = 0x7f0a001e;
        public static final int red = 0x7f0a0023;
        /**
         * Together with th_color_highlight_title_select, this takes 0x7f0a0045 and 0x7f0a0046, the
         * highest values in the class. They sit among th_ entries numbered 0x7f0a0024 and up,
         * which again shows that alphabetical position says nothing about the number.
         */
        public static final int th_color_highlight_comment_select = 0x7f0a0045;
        public static final int th_color_highlight_title_select = 0x7f0a0046;
        public static final int th_content_bg = 0x7f0a0024;
        public static final int th_dialog_button_bg = 0x7f0a0025;
        public static final int th_dialog_button_bg_h = 0x7f0a0026;
        public static final int th_dialog_button_border = 0x7f0a0027;
        public static final int th_dialog_button_text = 0x7f0a0028;
        /**
         * Holds 0x7f0a0000, the smallest color identifier here. It is still a real, nonzero
         * identifier, so a zero check cannot tell it apart from other colors.
         */
        public static final int th_dialog_content_bg = 0x7f0a0000;
        public static final int th_dialog_content_text = 0x7f0a0029;
        public static final int th_dialog_list_desc_text = 0x7f0a002a;
        public static final int th_dialog_title_bg = 0x7f0a002b;
        public static final int th_dialog_title_text = 0x7f0a002c;
        public static final int th_list_divider = 0x7f0a002d;
        public static final int th_list_header_divider = 0x7f0a002e;
        public static final int th_list_item_comment_text = 0x7f0a002f;
        public static final int th_list_item_selected_bg = 0x7f0a0030;
        public static final int th_list_item_text = 0x7f0a0031;
        public static final int th_menu_bg_color = 0x7f0a0032;
        public static final int th_menu_bg_color_h = 0x7f0a0033;
        public static final int th_menu_front_color = 0x7f0a0034;
        public static final int th_tab_bg = 0x7f0a0035;
        public static final int th_tab_bg_h = 0x7f0a0036;
        public static final int th_tab_bottom_line = 0x7f0a0037;
        public static final int th_tab_text = 0x7f0a0038;
        public static final int th_tab_text_h = 0x7f0a0039;
        public static final int th_tab_top_line = 0x7f0a003a;
        public static final int th_text_dark = 0x7f0a003b;
        public static final int th_text_gray = 0x7f0a003c;
        public static final int th_title_bg = 0x7f0a003e;
        public static final int th_title_button_bg_h = 0x7f0a003f;
        public static final int transparent = 0x7f0a0041;
        public static final int white = 0x7f0a0042;
    }

    /**
     * Dimension identifiers, all in the 0x7f08 range. The names say nothing about units, so how a
     * number read through one of these is scaled depends on the code that resolves it.
     */
    public static final class DimenIds {
        /**
         * Sorted alphabetically like the other classes, this first field holds 0x7f080021, while
         * tab_indicator_icon_size two lines down holds 0x7f080002.
         */
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f080021;
        public static final int tab_bottom_line_height = 0x7f080028;
        public static final int tab_indicator_icon_size = 0x7f080002;
        public static final int tab_indicator_label_text_size = 0x7f080009;
        public static final int tab_indicator_padding_top = 0x7f080003;
        public static final int tab_indicator_width = 0x7f080004;
        public static final int tab_top_line_height = 0x7f080029;
        public static final int th_button_min_height = 0x7f08000a;
        public static final int th_button_text_size = 0x7f08000b;
        public static final int th_content_horizontal_padding = 0x7f08000c;
        public static final int th_dialog_bg_corner = 0x7f08002a;
        public static final int th_dialog_button_padding_horizon = 0x7f08002b;
        public static final int th_dialog_button_padding_vertical = 0x7f08002c;
        public static final int th_dialog_button_text_size = 0x7f08002d;
        public static final int th_dialog_content_padding_horizon = 0x7f08002e;
        public static final int th_dialog_content_padding_vertical = 0x7f08002f;
        public static final int th_dialog_content_text_size = 0x7f080030;
        public static final int th_dialog_list_desc_text_size = 0x7f080031;
        public static final int th_dialog_title_bar_padding = 0x7f080011;
        public static final int th_dialog_title_text_size = 0x7f080032;
        public static final int th_list_item_comment_icon_size = 0x7f080012;
        public static final int th_list_item_comment_text_size = 0x7f080013;
        public static final int th_list_item_divider_height = 0x7f080014;
        public static final int th_list_item_margin_horizon = 0x7f080015;
        public static final int th_list_item_margin_vertical = 0x7f080016;
        public static final int th_list_item_text_size = 0x7f080017;
        public static final int th_list_section_divider_height = 0x7f080033;
        public static final int th_list_section_margin_horizon = 0x7f080034;
        public static final int th_list_section_margin_vertical = 0x7f080018;
        public static final int th_list_section_text_size = 0x7f080019;
        public static final int th_menu_right_margin = 0x7f080035;
        public static final int th_menu_toast_offset_x = 0x7f080036;
        public static final int th_menu_toast_offset_y = 0x7f080037;
        public static final int th_menu_top_margin = 0x7f080038;
        public static final int title_bar_height = 0x7f08000d;
        public static final int title_bar_paddingTop = 0x7f08001a;
        public static final int title_bar_title_text_size = 0x7f08000e;
        /**
         * Differs from the entry above only by its _2 suffix and by value, 0x7f08000f against
         * 0x7f08000e. Callers must pick the exact constant, because the two numbers identify
         * separate entries.
         */
        public static final int title_bar_title_text_size_2 = 0x7f08000f;
    }

    /**
     * Drawable identifiers, all in the 0x7f02 range. Several names here repeat a name in ColorIds
     * or StringIds. The nested class is what decides which number a reference gets.
     */
    public static final class DrawableIds {
        /**
         * This and btn_cling_pressed are adjacent values, 0x7f02000d and 0x7f02000e. Nearby
         * numbers still identify entirely separate entries; no arithmetic on these identifiers can
         * stand in for naming the constant.
         */
        public static final int btn_cling_normal = 0x7f02000d;
        public static final int btn_cling_pressed = 0x7f02000e;
        public static final int common_full_open_on_phone = 0x7f02001e;
        public static final int common_ic_googleplayservices = 0x7f02001f;
        public static final int common_signin_btn_icon_dark = 0x7f020020;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f020021;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020022;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020023;
        public static final int common_signin_btn_icon_disabled_light = 0x7f020024;
        public static final int common_signin_btn_icon_focus_dark = 0x7f020025;
        public static final int common_signin_btn_icon_focus_light = 0x7f020026;
        public static final int common_signin_btn_icon_light = 0x7f020027;
        public static final int common_signin_btn_icon_normal_dark = 0x7f020028;
        public static final int common_signin_btn_icon_normal_light = 0x7f020029;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f02002a;
        public static final int common_signin_btn_icon_pressed_light = 0x7f02002b;
        /**
         * The same simple name appears in ColorIds as 0x7f0a0043, but here it is 0x7f02002c. An
         * unqualified static import of both classes would make the name ambiguous, so callers
         * should qualify it by its nested class.
         */
        public static final int common_signin_btn_text_dark = 0x7f02002c;
        public static final int common_signin_btn_text_disabled_dark = 0x7f02002d;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02002e;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f02002f;
        public static final int common_signin_btn_text_disabled_light = 0x7f020030;
        public static final int common_signin_btn_text_focus_dark = 0x7f020031;
        public static final int common_signin_btn_text_focus_light = 0x7f020032;
        public static final int common_signin_btn_text_light = 0x7f020033;
        public static final int common_signin_btn_text_normal_dark = 0x7f020034;
        public static final int common_signin_btn_text_normal_light = 0x7f020035;
        public static final int common_signin_btn_text_pressed_dark = 0x7f020036;
        public static final int common_signin_btn_text_pressed_light = 0x7f020037;
        public static final int ic_highlight_dot = 0x7f020043;
        /**
         * Holds 0x7f0200ab, far above its alphabetical neighbours, which run from 0x7f020043 to
         * 0x7f020062. This is another case where field order and numbering diverge.
         */
        public static final int page_gap = 0x7f0200ab;
        public static final int th_bg_toggle_button_off = 0x7f020062;
        public static final int th_bg_toggle_button_on = 0x7f020063;
        public static final int th_btn_cling_button_bg_selector = 0x7f020064;
        public static final int th_btn_disabled = 0x7f020065;
        public static final int th_btn_green = 0x7f020066;
        public static final int th_btn_green_h = 0x7f020067;
        public static final int th_btn_green_selector = 0x7f020068;
        public static final int th_btn_light_gray = 0x7f020069;
        public static final int th_btn_light_gray_h = 0x7f02006a;
        public static final int th_btn_light_gray_selector = 0x7f02006b;
        public static final int th_btn_orange = 0x7f02006c;
        public static final int th_btn_orange_h = 0x7f02006d;
        public static final int th_btn_orange_selector = 0x7f02006e;
        public static final int th_btn_red = 0x7f02006f;
        public static final int th_btn_red_h = 0x7f020070;
        public static final int th_btn_red_selector = 0x7f020071;
        public static final int th_btn_transparent_border = 0x7f020072;
        public static final int th_btn_transparent_border_h = 0x7f020073;
        public static final int th_btn_transparent_border_selector = 0x7f020074;
        public static final int th_btn_transparent_selector = 0x7f020075;
        public static final int th_btn_white_border = 0x7f020076;
        public static final int th_btn_white_border_h = 0x7f020077;
        public static final int th_btn_white_border_selector = 0x7f020078;
        public static final int th_button_switch_off = 0x7f020079;
        public static final int th_button_switch_on = 0x7f02007a;
        /**
         * Shares its name with ColorIds.th_dialog_button_bg, which is 0x7f0a0025, while this one
         * is 0x7f02007b. Passing one where the other kind is expected still compiles, because both
         * are plain ints, so only the nested class name guards against the mix-up.
         */
        public static final int th_dialog_button_bg = 0x7f02007b;
        public static final int th_dialog_button_bg_h = 0x7f02007c;
        public static final int th_dialog_button_bg_selector = 0x7f02007d;
        public static final int th_dialog_button_left_bg = 0x7f02007e;
        public static final int th_dialog_button_left_bg_h = 0x7f02007f;
        public static final int th_dialog_button_left_selector = 0x7f020080;
        public static final int th_dialog_button_right_bg = 0x7f020081;
        public static final int th_dialog_button_right_bg_h = 0x7f020082;
        public static final int th_dialog_button_right_selector = 0x7f020083;
        public static final int th_dialog_title_bg = 0x7f020084;
        public static final int th_green_checkbox_selector = 0x7f020085;
        public static final int th_holder_toggle_button = 0x7f020086;
        public static final int th_ic_action_more = 0x7f020087;
        public static final int th_ic_checkbox_checked = 0x7f020088;
        public static final int th_ic_checkbox_unchecked = 0x7f020089;
        public static final int th_ic_list_item_button_more = 0x7f02008a;
        public static final int th_ic_list_item_button_select = 0x7f02008b;
        public static final int th_ic_pin_whats_new = 0x7f02008c;
        public static final int th_ic_remove = 0x7f02008d;
        public static final int th_ic_tip_down = 0x7f02008e;
        public static final int th_list_bg = 0x7f02008f;
        public static final int th_list_item_select = 0x7f020090;
        public static final int th_menu_bg = 0x7f020091;
        public static final int th_menu_bg_selector = 0x7f020092;
        public static final int th_new_tag_bg = 0x7f020093;
        public static final int th_showcase_cling = 0x7f020094;
        public static final int th_tip_bg_bottom_arrow_left = 0x7f020095;
        public static final int th_tip_bg_bottom_arrow_right = 0x7f020096;
        public static final int th_tip_bg_bottom_body = 0x7f020097;
        public static final int th_tip_bg_bottom_left = 0x7f020098;
        public static final int th_tip_bg_bottom_line = 0x7f020099;
        public static final int th_tip_bg_bottom_right = 0x7f02009a;
        public static final int th_tip_bg_line = 0x7f02009b;
        public static final int th_tip_bg_up_arrow_left = 0x7f02009c;
        public static final int th_tip_bg_up_arrow_right = 0x7f02009d;
        public static final int th_tip_bg_up_body = 0x7f02009e;
        public static final int th_tip_bg_up_left = 0x7f02009f;
        public static final int th_tip_bg_up_right = 0x7f0200a0;
        public static final int th_title_button_back = 0x7f0200a1;
        public static final int th_title_button_bg_selector = 0x7f0200a2;
        public static final int th_title_button_close = 0x7f0200a3;
    }

    /**
     * String identifiers, all in the 0x7f07 range. The numbering splits into runs: entries
     * starting with common_ sit near the bottom at 0x7f070000 to 0x7f07001f, th_ entries sit
     * around 0x7f0700d2 to 0x7f0700fe, and the remaining names sit at 0x7f0700ff and above.
     */
    public static final class StringIds {
        /**
         * Holds 0x7f0700ff, and the closely related decline further down holds 0x7f070105. The
         * numbers are not consecutive, so neither value can be derived from the other.
         */
        public static final int accept = 0x7f0700ff;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f070100;
        public static final int auth_google_play_services_client_google_display_name = 0x7f070101;
        /**
         * Begins the block numbered from 0x7f070000 upward. It interleaves alphabetically with the
         * higher-numbered entries above and below it, which is why the list order does not follow
         * the values.
         */
        public static final int common_android_wear_notification_needs_update_text = 0x7f070000;
        public static final int common_android_wear_update_text = 0x7f070001;
        public static final int common_android_wear_update_title = 0x7f070002;
        public static final int common_google_play_services_api_unavailable_text = 0x7f070003;
        public static final int common_google_play_services_enable_button = 0x7f070004;
        public static final int common_google_play_services_enable_text = 0x7f070005;
        public static final int common_google_play_services_enable_title = 0x7f070006;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f070007;
        public static final int common_google_play_services_install_button = 0x7f070008;
        public static final int common_google_play_services_install_text_phone = 0x7f070009;
        public static final int common_google_play_services_install_text_tablet = 0x7f07000a;
        public static final int common_google_play_services_install_title = 0x7f07000b;
        public static final int common_google_play_services_invalid_account_text = 0x7f07000c;
        public static final int common_google_play_services_invalid_account_title = 0x7f07000d;
        public static final int common_google_play_services_needs_enabling_title = 0x7f07000e;
        public static final int common_google_play_services_network_error_text = 0x7f07000f;
        public static final int common_google_play_services_network_error_title = 0x7f070010;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f070011;
        public static final int common_google_play_services_notification_ticker = 0x7f070012;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f070013;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f070014;
        public static final int common_google_play_services_unknown_issue = 0x7f070015;
        public static final int common_google_play_services_unsupported_text = 0x7f070016;
        public static final int common_google_play_services_unsupported_title = 0x7f070017;
        public static final int common_google_play_services_update_button = 0x7f070018;
        public static final int common_google_play_services_update_text = 0x7f070019;
        public static final int common_google_play_services_update_title = 0x7f07001a;
        public static final int common_google_play_services_updating_text = 0x7f07001b;
        public static final int common_google_play_services_updating_title = 0x7f07001c;
        public static final int common_open_on_phone = 0x7f07001d;
        public static final int common_signin_button_text = 0x7f07001e;
        public static final int common_signin_button_text_long = 0x7f07001f;
        public static final int create_calendar_message = 0x7f070103;
        public static final int create_calendar_title = 0x7f070104;
        public static final int decline = 0x7f070105;
        public static final int store_picture_message = 0x7f070106;
        public static final int store_picture_title = 0x7f070107;
        public static final int th_btn_cancel = 0x7f0700d2;
        public static final int th_btn_continue = 0x7f0700d3;
        public static final int th_btn_delete = 0x7f0700d4;
        public static final int th_btn_done = 0x7f0700d5;
        public static final int th_btn_edit = 0x7f0700d6;
        public static final int th_btn_got_it = 0x7f0700d7;
        public static final int th_btn_more = 0x7f0700d8;
        public static final int th_btn_never_show = 0x7f0700d9;
        public static final int th_btn_no = 0x7f0700da;
        public static final int th_btn_not_now = 0x7f0700db;
        public static final int th_btn_ok = 0x7f0700dc;
        /**
         * Holds 0x7f0700fe, although its neighbours th_btn_not_now and th_btn_save are 0x7f0700db
         * and 0x7f0700dd. Entries added to a group do not always receive the next number in that
         * group.
         */
        public static final int th_btn_retry = 0x7f0700fe;
        public static final int th_btn_save = 0x7f0700dd;
        public static final int th_btn_select_all = 0x7f0700de;
        public static final int th_btn_set = 0x7f0700df;
        public static final int th_btn_unselect_all = 0x7f0700e0;
        public static final int th_btn_yes = 0x7f0700e1;
        public static final int th_dialog_content_no_android_market = 0x7f0700e2;
        public static final int th_dialog_content_open_android_market_failed = 0x7f0700e3;
        /**
         * Holds 0x7f0700fd, while th_btn_ok above is 0x7f0700dc. These are separate entries with
         * distinct identifiers, so choosing between them changes which text is resolved.
         */
        public static final int th_dialog_ok = 0x7f0700fd;
        public static final int th_dialog_tips = 0x7f0700e4;
        public static final int th_dialog_title_attention = 0x7f0700e5;
        public static final int th_dialog_what_is_new_title = 0x7f0700e6;
        public static final int th_thinklist_item_toggle_off = 0x7f0700e7;
        public static final int th_thinklist_item_toggle_on = 0x7f0700e8;
        public static final int th_toast_press_again_to_exit = 0x7f0700e9;
    }

    /**
     * Layout identifiers, all in the 0x7f03 range. Unlike most other classes, they are numbered in
     * the same order as their alphabetical names, rising by one from 0x7f030021 to 0x7f03003a.
     */
    public static final class LayoutIds {
        public static final int th_alert_dialog = 0x7f030021;
        public static final int th_alert_dialog_list_item = 0x7f030022;
        public static final int th_dialog_what_is_new = 0x7f030023;
        public static final int th_help_tip_bottom = 0x7f030024;
        public static final int th_help_tip_down = 0x7f030025;
        public static final int th_help_tip_layer = 0x7f030026;
        public static final int th_help_tip_up = 0x7f030027;
        public static final int th_list_item_what_is_new = 0x7f030028;
        public static final int th_main = 0x7f030029;
        public static final int th_popup_action_menu_item = 0x7f03002a;
        public static final int th_popup_actionbar = 0x7f03002b;
        public static final int th_showcase_drawable = 0x7f03002c;
        public static final int th_status_bar_in_title_bar = 0x7f03002d;
        public static final int th_tab_indicator = 0x7f03002e;
        public static final int th_table_header_divider = 0x7f03002f;
        public static final int th_thinklist_item_input_prompt_text = 0x7f030030;
        public static final int th_thinklist_item_input_text = 0x7f030031;
        public static final int th_thinklist_item_view_prompt_text = 0x7f030032;
        public static final int th_thinklist_item_view_text = 0x7f030033;
        public static final int th_thinklist_item_view_text_button = 0x7f030034;
        public static final int th_thinklist_item_view_text_key_value = 0x7f030035;
        public static final int th_thinklist_item_view_text_operation = 0x7f030036;
        public static final int th_thinklist_item_view_text_selection = 0x7f030037;
        public static final int th_thinklist_item_view_text_toggle = 0x7f030038;
        public static final int th_title = 0x7f030039;
        /**
         * Shares its name with ViewIds.th_toggle_button, which is 0x7f0d009b, while this one is
         * 0x7f03003a. The layout constant and the view constant are different numbers, so each
         * must be read from its own nested class.
         */
        public static final int th_toggle_button = 0x7f03003a;
    }

    /**
     * View identifiers, all in the 0x7f0d range. A lookup by one of these numbers finds a view
     * only if the inflated hierarchy actually contains a view that carries that identifier.
     */
    public static final class ViewIds {
        /**
         * The run of adjust_height, adjust_width and none at 0x7f0d0001 through 0x7f0d0003,
         * together with item_touch_helper_previous_elevation at 0x7f0d0000, holds the lowest
         * values in this class. They are still ordinary identifiers, and none of them is zero.
         */
        public static final int adjust_height = 0x7f0d0001;
        public static final int adjust_width = 0x7f0d0002;
        public static final int btn_got_it = 0x7f0d0058;
        public static final int btn_negative = 0x7f0d0065;
        public static final int btn_positive = 0x7f0d0067;
        public static final int cb_select = 0x7f0d006b;
        public static final int divider_h = 0x7f0d0063;
        public static final int divider_v = 0x7f0d0066;
        public static final int helptip_layer = 0x7f0d007b;
        public static final int item_touch_helper_previous_elevation = 0x7f0d0000;
        public static final int iv_highlight_dot = 0x7f0d0083;
        public static final int iv_icon = 0x7f0d003c;
        public static final int iv_menu_item_icon = 0x7f0d0081;
        public static final int iv_operation = 0x7f0d008e;
        /**
         * The three highlight-dot constants are numbered in reverse of their suffixes: the plain
         * one is 0x7f0d00a6, the _2 one is 0x7f0d00a5 and the _3 one is 0x7f0d00a3. The suffix is
         * not an offset from the base value.
         */
        public static final int iv_right_button_highlight_dot = 0x7f0d00a6;
        public static final int iv_right_button_highlight_dot_2 = 0x7f0d00a5;
        public static final int iv_right_button_highlight_dot_3 = 0x7f0d00a3;
        public static final int iv_showcase = 0x7f0d0085;
        public static final int iv_tip_pointer = 0x7f0d007a;
        public static final int iv_tv_list_item_icon = 0x7f0d0095;
        public static final int ll_buttons = 0x7f0d0064;
        public static final int ll_content = 0x7f0d003e;
        public static final int ll_right = 0x7f0d0096;
        public static final int ll_text_button_wrapper = 0x7f0d0086;
        public static final int ll_title = 0x7f0d009e;
        public static final int ll_toggle_button = 0x7f0d00a7;
        public static final int lv_list = 0x7f0d0040;
        public static final int none = 0x7f0d0003;
        public static final int popup_view_cont = 0x7f0d0084;
        public static final int rb_select = 0x7f0d0068;
        public static final int rl_title = 0x7f0d009c;
        public static final int th_btn_list = 0x7f0d0090;
        public static final int th_btn_remove = 0x7f0d008c;
        /**
         * th_btn_title_left_button at 0x7f0d0022 and th_btn_title_right_button at 0x7f0d0024
         * bracket th_tv_title at 0x7f0d0023, while the _2 and _3 right-button entries sit far
         * higher at 0x7f0d00a4 and 0x7f0d00a2. The numbers carry no grouping that code could rely
         * on.
         */
        public static final int th_btn_title_left_button = 0x7f0d0022;
        public static final int th_btn_title_right_button = 0x7f0d0024;
        public static final int th_btn_title_right_button_2 = 0x7f0d00a4;
        public static final int th_btn_title_right_button_3 = 0x7f0d00a2;
        public static final int th_et_list_item_text = 0x7f0d008b;
        public static final int th_iv_checked = 0x7f0d009a;
        public static final int th_iv_icon = 0x7f0d0099;
        public static final int th_iv_list_item_comment_icon = 0x7f0d0092;
        public static final int th_iv_list_item_what_is_new_index = 0x7f0d007d;
        public static final int th_iv_tab_icon = 0x7f0d0087;
        public static final int th_iv_title_icon = 0x7f0d00a0;
        public static final int th_ll_ad = 0x7f0d007f;
        public static final int th_ll_left_buttons = 0x7f0d009d;
        public static final int th_ll_list_item_comment = 0x7f0d0091;
        public static final int th_ll_right_buttons = 0x7f0d009f;
        public static final int th_lv_what_is_new = 0x7f0d006c;
        public static final int th_progress_bar = 0x7f0d00a1;
        public static final int th_tab_top_line = 0x7f0d0080;
        public static final int th_tip_bg = 0x7f0d0070;
        public static final int th_tip_bg_left = 0x7f0d0071;
        public static final int th_tip_bg_right = 0x7f0d0075;
        /**
         * Shares its name with LayoutIds.th_toggle_button, but this one is 0x7f0d009b. It
         * identifies a view, not a layout to inflate.
         */
        public static final int th_toggle_button = 0x7f0d009b;
        public static final int th_tv_list_item_comment = 0x7f0d008f;
        public static final int th_tv_list_item_prompt = 0x7f0d008a;
        public static final int th_tv_list_item_text = 0x7f0d008d;
        public static final int th_tv_list_item_text_key = 0x7f0d0093;
        public static final int th_tv_list_item_text_value = 0x7f0d0094;
        public static final int th_tv_list_item_value = 0x7f0d0098;
        public static final int th_tv_list_item_what_is_new_content = 0x7f0d007e;
        public static final int th_tv_new_tag = 0x7f0d0097;
        public static final int th_tv_tab_title = 0x7f0d0088;
        public static final int th_tv_title = 0x7f0d0023;
        public static final int th_v_line = 0x7f0d0089;
        /**
         * The tip_ entries fill most of 0x7f0d006d to 0x7f0d007c, but in an order unrelated to
         * their names: tip_arrow_left is 0x7f0d0074 and tip_arrow_right is 0x7f0d007c. Each must
         * be looked up by its own constant.
         */
        public static final int tip_arrow_left = 0x7f0d0074;
        public static final int tip_arrow_right = 0x7f0d007c;
        public static final int tip_arrow_right_right = 0x7f0d0076;
        public static final int tip_body = 0x7f0d006e;
        public static final int tip_content = 0x7f0d006d;
        public static final int tip_left = 0x7f0d0072;
        public static final int tip_left_line = 0x7f0d0073;
        public static final int tip_right = 0x7f0d0078;
        public static final int tip_right_line = 0x7f0d0077;
        public static final int tip_text_content = 0x7f0d006f;
        public static final int tv_desc = 0x7f0d006a;
        public static final int tv_menu_item_name = 0x7f0d0082;
        public static final int tv_message = 0x7f0d003f;
        public static final int tv_name = 0x7f0d0069;
        public static final int tv_tip_content = 0x7f0d0079;
        public static final int tv_title = 0x7f0d003d;
        public static final int v_bg_off = 0x7f0d00a9;
        public static final int v_bg_on = 0x7f0d00a8;
        public static final int v_holder = 0x7f0d00aa;
        /**
         * Holds 0x7f0d0021, just below the title-button block that starts at 0x7f0d0022. It closes
         * the class, which ends alphabetically rather than at its highest value, 0x7f0d00aa, held
         * by v_holder just above.
         */
        public static final int v_status_bar = 0x7f0d0021;
    }
}
