/*
 * Declares a final class that holds only public static final int fields, each tying a name to a
 * fixed integer, so callers can refer to these values by name. Nothing in the class computes or
 * reads the values. They rise with the field names taken in sorted order, with gaps in the
 * numbering. Every field except one is given its value inline, which makes it a compile-time
 * constant that javac copies into any class that refers to it. The remaining workflow accumulator
 * tag field is set in the static initializer at the end, so readers fetch it from this class at
 * run time.
 */
package com.amazon.sentiment.shim;

/**
 * The class is final and declares no constructor, so it gets the default public one; an instance
 * would carry no state, and all use goes through the static fields.
 */
public final class R$id {
    public static final int accessibility_action_clickable_span = 2131361807;
    /**
     * The thirty-two custom action fields run from 2131361809 to 2131361840 in the string order of
     * their names, not the numeric order of their suffixes. Suffix 1 (2131361810) is followed by
     * 10 through 19, and suffix 2 only comes at 2131361821. Adding 2 to the value for action 0
     * gives 2131361811, which is action 10, so code must pick an action by its field name rather
     * than by arithmetic on these values.
     */
    public static final int accessibility_custom_action_0 = 2131361809;
    public static final int accessibility_custom_action_1 = 2131361810;
    public static final int accessibility_custom_action_10 = 2131361811;
    public static final int accessibility_custom_action_11 = 2131361812;
    public static final int accessibility_custom_action_12 = 2131361813;
    public static final int accessibility_custom_action_13 = 2131361814;
    public static final int accessibility_custom_action_14 = 2131361815;
    public static final int accessibility_custom_action_15 = 2131361816;
    public static final int accessibility_custom_action_16 = 2131361817;
    public static final int accessibility_custom_action_17 = 2131361818;
    public static final int accessibility_custom_action_18 = 2131361819;
    public static final int accessibility_custom_action_19 = 2131361820;
    public static final int accessibility_custom_action_2 = 2131361821;
    public static final int accessibility_custom_action_20 = 2131361822;
    public static final int accessibility_custom_action_21 = 2131361823;
    public static final int accessibility_custom_action_22 = 2131361824;
    public static final int accessibility_custom_action_23 = 2131361825;
    public static final int accessibility_custom_action_24 = 2131361826;
    public static final int accessibility_custom_action_25 = 2131361827;
    public static final int accessibility_custom_action_26 = 2131361828;
    public static final int accessibility_custom_action_27 = 2131361829;
    public static final int accessibility_custom_action_28 = 2131361830;
    public static final int accessibility_custom_action_29 = 2131361831;
    public static final int accessibility_custom_action_3 = 2131361832;
    public static final int accessibility_custom_action_30 = 2131361833;
    public static final int accessibility_custom_action_31 = 2131361834;
    public static final int accessibility_custom_action_4 = 2131361835;
    public static final int accessibility_custom_action_5 = 2131361836;
    public static final int accessibility_custom_action_6 = 2131361837;
    public static final int accessibility_custom_action_7 = 2131361838;
    public static final int accessibility_custom_action_8 = 2131361839;
    public static final int accessibility_custom_action_9 = 2131361840;
    /**
     * The value after accessibility_hint skips from 2131361841 to 2131361843 for
     * accessibility_role, so neighbouring names are not guaranteed to have neighbouring values.
     */
    public static final int accessibility_hint = 2131361841;
    public static final int accessibility_role = 2131361843;
    /**
     * The sort order is case-sensitive, so actMaxAxisLabel and actMinAxisLabel come before
     * action0: capital M and capital M sort below lower-case i. This keeps their values,
     * 2131361846 and 2131361847, below action0 at 2131361848.
     */
    public static final int actMaxAxisLabel = 2131361846;
    public static final int actMinAxisLabel = 2131361847;
    public static final int action0 = 2131361848;
    public static final int action_bar = 2131361849;
    public static final int action_bar_activity_content = 2131361850;
    public static final int action_bar_container = 2131361851;
    public static final int action_bar_root = 2131361852;
    public static final int action_bar_spinner = 2131361853;
    public static final int action_bar_subtitle = 2131361854;
    public static final int action_bar_title = 2131361855;
    public static final int action_container = 2131361856;
    public static final int action_context_bar = 2131361857;
    public static final int action_divider = 2131361858;
    public static final int action_image = 2131361859;
    public static final int action_menu_divider = 2131361860;
    public static final int action_menu_presenter = 2131361861;
    public static final int action_mode_bar = 2131361862;
    public static final int action_mode_bar_stub = 2131361863;
    public static final int action_mode_close_button = 2131361864;
    public static final int action_text = 2131361865;
    public static final int actions = 2131361866;
    public static final int activity_chooser_view_content = 2131361867;
    public static final int add = 2131361875;
    public static final int alertTitle = 2131361878;
    public static final int all = 2131361880;
    public static final int async = 2131361891;
    public static final int blocking = 2131361904;
    public static final int bottom = 2131361906;
    public static final int browser_actions_header_text = 2131361908;
    public static final int browser_actions_menu_item_icon = 2131361909;
    public static final int browser_actions_menu_item_text = 2131361910;
    public static final int browser_actions_menu_items = 2131361911;
    public static final int browser_actions_menu_view = 2131361912;
    public static final int buttonPanel = 2131361914;
    public static final int cancel_action = 2131361922;
    public static final int catalyst_redbox_title = 2131361946;
    public static final int center = 2131361947;
    public static final int centerCrop = 2131361950;
    public static final int centerInside = 2131361951;
    public static final int center_horizontal = 2131361966;
    public static final int center_vertical = 2131361975;
    public static final int checkbox = 2131361984;
    public static final int checked = 2131361985;
    public static final int chronometer = 2131361992;
    public static final int clip_horizontal = 2131361995;
    public static final int clip_vertical = 2131361996;
    /**
     * This field is a blank final with no initializer, so Java requires it to be assigned exactly
     * once in a static initializer, which the block at the end of the class does. Because its
     * value is not a constant expression, javac does not inline it into other classes. If that
     * assignment changes, classes that read the field see the new value without being recompiled,
     * unlike the inline fields.
     */
    public static final int com_amazon_sentiment_workflow_accumulator_tag_id;
    public static final int constraintLayout = 2131362002;
    public static final int content = 2131362017;
    public static final int contentPanel = 2131362018;
    public static final int custom = 2131362044;
    public static final int customPanel = 2131362045;
    public static final int decor_content_parent = 2131362052;
    public static final int default_activity_button = 2131362053;
    public static final int descriptor1 = 2131362056;
    public static final int descriptor2 = 2131362057;
    public static final int descriptor3 = 2131362058;
    public static final int dialog_button = 2131362065;
    public static final int divider = 2131362072;
    public static final int edit_query = 2131362083;
    public static final int end = 2131362085;
    public static final int end_padder = 2131362088;
    public static final int expand_activities_button = 2131362147;
    public static final int expanded_menu = 2131362149;
    public static final int fill = 2131362151;
    public static final int fill_horizontal = 2131362152;
    public static final int fill_vertical = 2131362153;
    public static final int fitBottomStart = 2131362156;
    public static final int fitCenter = 2131362157;
    public static final int fitEnd = 2131362158;
    public static final int fitStart = 2131362159;
    public static final int fitXY = 2131362161;
    public static final int focusCrop = 2131362169;
    public static final int forever = 2131362170;
    public static final int fps_text = 2131362171;
    public static final int gone = 2131362178;
    public static final int group_divider = 2131362181;
    public static final int high = 2131362188;
    public static final int home = 2131362190;
    public static final int icon = 2131362193;
    public static final int icon_group = 2131362194;
    public static final int image = 2131362200;
    public static final int info = 2131362201;
    public static final int invisible = 2131362202;
    public static final int italic = 2131362204;
    public static final int large = 2131362215;
    public static final int left = 2131362217;
    public static final int line1 = 2131362226;
    /**
     * The constants jump from line1 to line3 with consecutive values, 2131362226 and 2131362227.
     * This is another case where field names and values do not follow a single numeric pattern.
     */
    public static final int line3 = 2131362227;
    public static final int listMode = 2131362229;
    public static final int list_item = 2131362230;
    public static final int liveModePromptArrowImage = 2131362231;
    public static final int liveModePromptText = 2131362232;
    public static final int liveModePromptTitle = 2131362233;
    public static final int live_mode_color_dot = 2131362237;
    public static final int live_mode_face_neg_high = 2131362238;
    public static final int live_mode_face_neg_low = 2131362239;
    public static final int live_mode_face_neutral = 2131362240;
    public static final int live_mode_face_pos_high = 2131362241;
    public static final int live_mode_face_pos_low = 2131362242;
    public static final int live_mode_idle_dot = 2131362243;
    public static final int live_mode_recording_button = 2131362244;
    public static final int low = 2131362246;
    public static final int med = 2131362267;
    public static final int media_actions = 2131362269;
    public static final int message = 2131362286;
    public static final int multiply = 2131362372;
    public static final int none = 2131362387;
    public static final int normal = 2131362388;
    public static final int notification_background = 2131362389;
    public static final int notification_main_column = 2131362390;
    public static final int notification_main_column_container = 2131362391;
    public static final int off = 2131362392;
    public static final int on = 2131362393;
    public static final int packed = 2131362402;
    public static final int parent = 2131362404;
    public static final int parentPanel = 2131362405;
    public static final int percent = 2131362412;
    public static final int progress_circular = 2131362465;
    public static final int progress_horizontal = 2131362466;
    public static final int radio = 2131362467;
    /**
     * Unlike the other constants, this test id reads from a separate value, so changing it alters
     * only lookups that use this exact name.
     */
    public static final int react_test_id = 2131362469;
    public static final int recording_button_top_guideline = 2131362470;
    public static final int right = 2131362473;
    public static final int right_icon = 2131362481;
    public static final int right_side = 2131362482;
    public static final int rn_frame_file = 2131362483;
    public static final int rn_frame_method = 2131362484;
    public static final int rn_redbox_dismiss_button = 2131362485;
    public static final int rn_redbox_line_separator = 2131362486;
    public static final int rn_redbox_loading_indicator = 2131362487;
    public static final int rn_redbox_reload_button = 2131362488;
    public static final int rn_redbox_report_button = 2131362489;
    public static final int rn_redbox_report_label = 2131362490;
    public static final int rn_redbox_stack = 2131362491;
    public static final int screen = 2131362498;
    public static final int scrollIndicatorDown = 2131362500;
    public static final int scrollIndicatorUp = 2131362501;
    public static final int scrollView = 2131362502;
    public static final int search_badge = 2131362504;
    public static final int search_bar = 2131362505;
    public static final int search_button = 2131362506;
    public static final int search_close_btn = 2131362507;
    public static final int search_edit_frame = 2131362508;
    public static final int search_go_btn = 2131362509;
    public static final int search_mag_icon = 2131362510;
    public static final int search_plate = 2131362511;
    public static final int search_src_text = 2131362512;
    public static final int search_voice_btn = 2131362513;
    public static final int select_dialog_listview = 2131362517;
    /**
     * The sentiment guideline, view and dot constants form a consecutive run from 2131362520 to
     * 2131362525 because their names share a prefix and sort together.
     */
    public static final int sentiment_live_dot_horizontal_guideline = 2131362520;
    public static final int sentiment_live_dot_vertical_guideline = 2131362521;
    public static final int sentiment_view = 2131362522;
    public static final int sentiment_view_bottom_guideline = 2131362523;
    public static final int sentiment_view_middle_guideline = 2131362524;
    public static final int sentiment_view_top_guideline = 2131362525;
    public static final int shortcut = 2131362526;
    public static final int small = 2131362538;
    public static final int spacer = 2131362543;
    public static final int split_action_bar = 2131362546;
    public static final int spread = 2131362547;
    public static final int spread_inside = 2131362548;
    public static final int src_atop = 2131362550;
    public static final int src_in = 2131362551;
    public static final int src_over = 2131362552;
    public static final int start = 2131362554;
    public static final int status_bar_latest_event_content = 2131362563;
    public static final int submenuarrow = 2131362572;
    public static final int submit_area = 2131362573;
    public static final int tabMode = 2131362576;
    public static final int tag_accessibility_actions = 2131362578;
    public static final int tag_accessibility_clickable_spans = 2131362579;
    public static final int tag_accessibility_heading = 2131362580;
    public static final int tag_accessibility_pane_title = 2131362581;
    public static final int tag_screen_reader_focusable = 2131362585;
    public static final int tag_transition_group = 2131362587;
    public static final int tag_unhandled_key_event_manager = 2131362588;
    public static final int tag_unhandled_key_listeners = 2131362589;
    public static final int text = 2131362595;
    public static final int text2 = 2131362596;
    public static final int textSpacerNoButtons = 2131362598;
    public static final int textSpacerNoTitle = 2131362599;
    public static final int time = 2131362617;
    public static final int title = 2131362618;
    public static final int titleDividerNoCustom = 2131362619;
    public static final int title_template = 2131362622;
    public static final int top = 2131362628;
    public static final int topPanel = 2131362629;
    public static final int unchecked = 2131362640;
    public static final int uniform = 2131362641;
    public static final int up = 2131362643;
    public static final int valMaxAxisLabel = 2131362646;
    public static final int valMinAxisLabel = 2131362647;
    public static final int view_tag_instance_handle = 2131362662;
    public static final int view_tag_native_id = 2131362663;
    /**
     * The wrap fields close the sorted list with the two largest values in the class, 2131362673
     * and 2131362674.
     */
    public static final int wrap = 2131362673;
    public static final int wrap_content = 2131362674;

    static {
        // Assigns the blank final declared among the inline constants. Its value 2131361999 falls
        // between clip_vertical (2131361996) and constraintLayout (2131362002), the same sorted
        // position the field holds by name. The block runs once, when the class is initialized, so
        // no code can read the field before this value is set.
        com_amazon_sentiment_workflow_accumulator_tag_id = 2131361999;
    }
}
