/*
 * Holds named integer constants grouped by kind into nested holder classes: attributes, colors,
 * dimensions, drawables, view ids, integers, layouts, strings, styles and styleable groups.
 * Nothing here runs logic; callers read the fields directly. Styleable ties the others together:
 * each of its int arrays lists values copied from Attr, and its plain int fields are positions
 * within those arrays. Attr and Styleable therefore share state by value, not by reference, and
 * must be edited together. Every scalar field is a static final int with a constant initializer,
 * so other classes compile the number into their own code.
 */
package unnamed;

/**
 * Every scalar field below is a compile-time constant, so javac copies its value into each class
 * that reads it. After a value changes here, all users must be recompiled or they keep the old
 * number. The Styleable int arrays are not constants; they are built when Styleable is first
 * initialized and are read by reference.
 */
public final class AppResources {
    /**
     * Attribute identifiers. Many of these values appear again as elements of the Styleable
     * arrays, so an edit here must be repeated there. For example, castFocusRadius is 2130772151,
     * which is also the element at index 5 of Styleable.CastIntroOverlay. The fields are listed
     * alphabetically, not by value, so their order here says nothing about their order in any
     * array.
     */
    public static final class Attr {
        public static final int allowShortcuts = 2130772221;
        public static final int buttonSize = 2130772403;
        public static final int castBackgroundColor = 2130772146;
        public static final int castButtonBackgroundColor = 2130772147;
        public static final int castButtonText = 2130772149;
        public static final int castButtonTextAppearance = 2130772148;
        public static final int castFocusRadius = 2130772151;
        public static final int castIntroOverlayStyle = 2130772189;
        public static final int castMiniControllerStyle = 2130772190;
        public static final int castShowImageThumbnail = 2130772152;
        public static final int castSubtitleTextAppearance = 2130772153;
        /**
         * 2130772150 is an element of two Styleable arrays: index 4 of CastIntroOverlay and index
         * 0 of CastMiniController. Changing it means updating both arrays.
         */
        public static final int castTitleTextAppearance = 2130772150;
        public static final int circleCrop = 2130772343;
        public static final int colorScheme = 2130772404;
        public static final int contentProviderUri = 2130772184;
        public static final int corpusId = 2130772182;
        public static final int corpusVersion = 2130772183;
        public static final int defaultIntentAction = 2130772218;
        public static final int defaultIntentActivity = 2130772220;
        public static final int defaultIntentData = 2130772219;
        public static final int featureType = 2130772402;
        public static final int imageAspectRatio = 2130772342;
        public static final int imageAspectRatioAdjust = 2130772341;
        /**
         * The attributes from sectionId (2130772395) to schemaOrgProperty (2130772401) form the
         * seven elements of Styleable.Section, in ascending value order, and not in the
         * alphabetical order used here.
         */
        public static final int indexPrefixes = 2130772399;
        public static final int inputEnabled = 2130772224;
        public static final int noIndex = 2130772397;
        public static final int paramName = 2130772206;
        public static final int paramValue = 2130772207;
        public static final int perAccountTemplate = 2130772188;
        public static final int schemaOrgProperty = 2130772401;
        public static final int schemaOrgType = 2130772186;
        public static final int scopeUris = 2130772405;
        public static final int searchEnabled = 2130772215;
        public static final int searchLabel = 2130772216;
        public static final int sectionContent = 2130772223;
        public static final int sectionFormat = 2130772396;
        public static final int sectionId = 2130772395;
        public static final int sectionType = 2130772222;
        public static final int sectionWeight = 2130772398;
        public static final int semanticallySearchable = 2130772187;
        public static final int settingsDescription = 2130772217;
        public static final int sourceClass = 2130772225;
        public static final int subsectionSeparator = 2130772400;
        public static final int toAddressesSection = 2130772229;
        public static final int trimmable = 2130772185;
        public static final int userInputSection = 2130772227;
        public static final int userInputTag = 2130772226;
        public static final int userInputValue = 2130772228;
    }

    /**
     * Color identifiers. Several names here also appear in Drawable2 with different numbers, so
     * the holder class, not the field name, decides which value a caller gets.
     */
    public static final class Color {
        public static final int cast_intro_overlay_background_color = 2131755068;
        public static final int cast_intro_overlay_button_background_color = 2131755069;
        public static final int cast_libraries_material_featurehighlight_outer_highlight_default_color = 2131755070;
        public static final int cast_libraries_material_featurehighlight_text_body_color = 2131755071;
        public static final int cast_libraries_material_featurehighlight_text_header_color = 2131755072;
        public static final int cast_mini_controller_main_background = 2131755073;
        /**
         * The same name in Drawable2 is 2130837670, not 2131755263; code that builds a reference
         * from a name string must also know which holder it means.
         */
        public static final int common_google_signin_btn_text_dark = 2131755263;
        /**
         * The _default, _disabled, _focused and _pressed entries of both button families form one
         * consecutive run, 2131755091 through 2131755106. The four unsuffixed names lie apart from
         * that run, at 2131755263 to 2131755266.
         */
        public static final int common_google_signin_btn_text_dark_default = 2131755091;
        public static final int common_google_signin_btn_text_dark_disabled = 2131755092;
        public static final int common_google_signin_btn_text_dark_focused = 2131755093;
        public static final int common_google_signin_btn_text_dark_pressed = 2131755094;
        public static final int common_google_signin_btn_text_light = 2131755264;
        public static final int common_google_signin_btn_text_light_default = 2131755095;
        public static final int common_google_signin_btn_text_light_disabled = 2131755096;
        public static final int common_google_signin_btn_text_light_focused = 2131755097;
        public static final int common_google_signin_btn_text_light_pressed = 2131755098;
        public static final int common_plus_signin_btn_text_dark = 2131755265;
        public static final int common_plus_signin_btn_text_dark_default = 2131755099;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131755100;
        public static final int common_plus_signin_btn_text_dark_focused = 2131755101;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131755102;
        public static final int common_plus_signin_btn_text_light = 2131755266;
        public static final int common_plus_signin_btn_text_light_default = 2131755103;
        public static final int common_plus_signin_btn_text_light_disabled = 2131755104;
        public static final int common_plus_signin_btn_text_light_focused = 2131755105;
        public static final int common_plus_signin_btn_text_light_pressed = 2131755106;
    }

    /**
     * Dimension identifiers. Each field is just an int key, so the size it refers to cannot be
     * read from this class. The values run consecutively from 2131492992 to 2131493012 in the
     * order listed.
     */
    public static final class Dimen {
        public static final int cast_intro_overlay_button_margin_bottom = 2131492992;
        public static final int cast_intro_overlay_focus_radius = 2131492993;
        public static final int cast_intro_overlay_title_margin_top = 2131492994;
        public static final int cast_libraries_material_featurehighlight_center_horizontal_offset = 2131492995;
        public static final int cast_libraries_material_featurehighlight_center_threshold = 2131492996;
        public static final int cast_libraries_material_featurehighlight_inner_margin = 2131492997;
        public static final int cast_libraries_material_featurehighlight_inner_radius = 2131492998;
        public static final int cast_libraries_material_featurehighlight_outer_padding = 2131492999;
        public static final int cast_libraries_material_featurehighlight_text_body_size = 2131493000;
        public static final int cast_libraries_material_featurehighlight_text_header_size = 2131493001;
        public static final int cast_libraries_material_featurehighlight_text_horizontal_margin = 2131493002;
        public static final int cast_libraries_material_featurehighlight_text_horizontal_offset = 2131493003;
        public static final int cast_libraries_material_featurehighlight_text_max_width = 2131493004;
        public static final int cast_libraries_material_featurehighlight_text_vertical_space = 2131493005;
        public static final int cast_mini_controller_font_size_line1 = 2131493006;
        public static final int cast_mini_controller_font_size_line2 = 2131493007;
        public static final int cast_mini_controller_icon_height = 2131493008;
        public static final int cast_mini_controller_icon_width = 2131493009;
        public static final int cast_notification_image_size = 2131493010;
        public static final int cast_tracks_chooser_dialog_no_message_text_size = 2131493011;
        public static final int cast_tracks_chooser_dialog_row_text_size = 2131493012;
    }

    /**
     * Drawable identifiers. The holder's name differs from its siblings' plain singular style, and
     * any code that refers to it must use Drawable2 exactly.
     */
    public static final class Drawable2 {
        public static final int cast_album_art_placeholder = 2130837610;
        public static final int cast_album_art_placeholder_large = 2130837611;
        public static final int cast_ic_mini_controller_pause = 2130837612;
        public static final int cast_ic_mini_controller_play = 2130837613;
        public static final int cast_ic_mini_controller_stop = 2130837614;
        public static final int cast_ic_mini_controller_upcoming_play = 2130837615;
        public static final int cast_ic_mini_controller_upcoming_stop = 2130837616;
        /**
         * The three numbered notification entries are consecutive values, 2130837617 to
         * 2130837619. Code that adds an index to cast_ic_notification_0 depends on that spacing.
         */
        public static final int cast_ic_notification_0 = 2130837617;
        public static final int cast_ic_notification_1 = 2130837618;
        public static final int cast_ic_notification_2 = 2130837619;
        public static final int cast_ic_notification_connecting = 2130837620;
        public static final int cast_ic_notification_disconnect = 2130837621;
        public static final int cast_ic_notification_forward = 2130837622;
        public static final int cast_ic_notification_forward10 = 2130837623;
        public static final int cast_ic_notification_forward30 = 2130837624;
        public static final int cast_ic_notification_on = 2130837625;
        public static final int cast_ic_notification_pause = 2130837626;
        public static final int cast_ic_notification_play = 2130837627;
        public static final int cast_ic_notification_rewind = 2130837628;
        public static final int cast_ic_notification_rewind10 = 2130837629;
        public static final int cast_ic_notification_rewind30 = 2130837630;
        public static final int cast_ic_notification_skip_next = 2130837631;
        public static final int cast_ic_notification_skip_prev = 2130837632;
        public static final int cast_ic_notification_small_icon = 2130837633;
        public static final int cast_ic_notification_stop_live_stream = 2130837634;
        public static final int cast_mini_controller_gradient_light = 2130837635;
        public static final int cast_mini_controller_img_placeholder = 2130837636;
        public static final int cast_mini_controller_progress_drawable = 2130837637;
        /**
         * The shared icon entries begin here at 2130837659, after a jump from the cast entries
         * that end at 2130837637; nothing in between is defined in this holder.
         */
        public static final int common_full_open_on_phone = 2130837659;
        public static final int common_google_signin_btn_icon_dark = 2130837660;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837661;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837662;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837663;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837664;
        public static final int common_google_signin_btn_icon_light = 2130837665;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837666;
        public static final int common_google_signin_btn_icon_light_focused = 2130837667;
        public static final int common_google_signin_btn_icon_light_normal = 2130837668;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837669;
        public static final int common_google_signin_btn_text_dark = 2130837670;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837671;
        public static final int common_google_signin_btn_text_dark_focused = 2130837672;
        public static final int common_google_signin_btn_text_dark_normal = 2130837673;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837674;
        public static final int common_google_signin_btn_text_light = 2130837675;
        public static final int common_google_signin_btn_text_light_disabled = 2130837676;
        public static final int common_google_signin_btn_text_light_focused = 2130837677;
        public static final int common_google_signin_btn_text_light_normal = 2130837678;
        public static final int common_google_signin_btn_text_light_pressed = 2130837679;
        public static final int common_ic_googleplayservices = 2130837680;
        public static final int common_plus_signin_btn_icon_dark = 2130837681;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837682;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837683;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837684;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837685;
        public static final int common_plus_signin_btn_icon_light = 2130837686;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837687;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837688;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837689;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837690;
        public static final int common_plus_signin_btn_text_dark = 2130837691;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837692;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837693;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837694;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837695;
        public static final int common_plus_signin_btn_text_light = 2130837696;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837697;
        public static final int common_plus_signin_btn_text_light_focused = 2130837698;
        public static final int common_plus_signin_btn_text_light_normal = 2130837699;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837700;
        /**
         * The quantum_ icon entries begin another numeric block at 2130837966. Within this block
         * the values rise by one in the listed order.
         */
        public static final int quantum_ic_cast_connected_white_24 = 2130837966;
        public static final int quantum_ic_cast_white_36 = 2130837967;
        public static final int quantum_ic_clear_white_24 = 2130837968;
        public static final int quantum_ic_forward_10_white_24 = 2130837969;
        public static final int quantum_ic_forward_30_white_24 = 2130837970;
        public static final int quantum_ic_pause_grey600_48 = 2130837971;
        public static final int quantum_ic_pause_white_24 = 2130837972;
        public static final int quantum_ic_play_arrow_grey600_48 = 2130837973;
        public static final int quantum_ic_play_arrow_white_24 = 2130837974;
        public static final int quantum_ic_refresh_white_24 = 2130837975;
        public static final int quantum_ic_replay_10_white_24 = 2130837976;
        public static final int quantum_ic_replay_30_white_24 = 2130837977;
        public static final int quantum_ic_replay_white_24 = 2130837978;
        public static final int quantum_ic_skip_next_white_24 = 2130837979;
        public static final int quantum_ic_skip_previous_white_24 = 2130837980;
        public static final int quantum_ic_stop_grey600_48 = 2130837981;
        public static final int quantum_ic_stop_white_24 = 2130837982;
    }

    /**
     * View and option identifiers, listed alphabetically rather than by value. Entries such as
     * auto, dark, light, none or html are plain int keys here like any other.
     */
    public static final class Id {
        public static final int adjust_height = 2131951708;
        public static final int adjust_width = 2131951709;
        public static final int audio_empty_message = 2131951932;
        public static final int audio_list_view = 2131951930;
        public static final int auto = 2131951674;
        public static final int button = 2131951737;
        public static final int cast_featurehighlight_help_text_body_view = 2131951620;
        public static final int cast_featurehighlight_help_text_header_view = 2131951621;
        public static final int cast_featurehighlight_view = 2131951622;
        public static final int cast_notification_id = 2131951623;
        public static final int center = 2131951676;
        public static final int contact = 2131951703;
        public static final int container_all = 2131951918;
        public static final int container_current = 2131951919;
        public static final int dark = 2131951729;
        public static final int demote_common_words = 2131951720;
        public static final int demote_rfc822_hostnames = 2131951721;
        public static final int email = 2131951704;
        public static final int html = 2131951716;
        public static final int icon_only = 2131951726;
        public static final int icon_uri = 2131951693;
        public static final int icon_view = 2131951920;
        public static final int index_entity_types = 2131951722;
        public static final int instant_message = 2131951705;
        public static final int intent_action = 2131951694;
        public static final int intent_activity = 2131951695;
        public static final int intent_data = 2131951696;
        public static final int intent_data_id = 2131951697;
        public static final int intent_extra_data = 2131951698;
        public static final int large_icon_uri = 2131951699;
        public static final int light = 2131951730;
        public static final int loading_view = 2131951922;
        public static final int match_global_nicknames = 2131951723;
        public static final int none = 2131951657;
        public static final int normal = 2131951653;
        public static final int omnibox_title_section = 2131951724;
        public static final int omnibox_url_section = 2131951725;
        public static final int plain = 2131951717;
        public static final int play_pause = 2131951921;
        public static final int progressBar = 2131951850;
        public static final int radio = 2131951787;
        public static final int rfc822 = 2131951718;
        public static final int standard = 2131951727;
        public static final int subtitle_view = 2131951924;
        public static final int tab_host = 2131951928;
        public static final int text = 2131951909;
        /**
         * text1 and text2 are consecutive values, 2131951700 and 2131951701. They are separate
         * from text (2131951909) and textTitle (2131951917).
         */
        public static final int text1 = 2131951700;
        public static final int text2 = 2131951701;
        public static final int textTitle = 2131951917;
        public static final int text_empty_message = 2131951931;
        public static final int text_list_view = 2131951929;
        public static final int thing_proto = 2131951702;
        public static final int title_view = 2131951923;
        public static final int url = 2131951719;
        public static final int wide = 2131951728;
        public static final int wrap_content = 2131951673;
    }

    /**
     * Integer resource keys; each field is the key to look the number up, not the number itself.
     */
    public static final class IntegerRes {
        public static final int cast_libraries_material_featurehighlight_pulse_base_alpha = 2131623956;
        public static final int google_play_services_version = 2131623960;
    }

    /**
     * Layout identifiers for the cast help text, intro overlay, mini controller and track chooser
     * screens.
     */
    public static final class Layout {
        public static final int cast_help_text = 2130968624;
        public static final int cast_intro_overlay = 2130968625;
        public static final int cast_mini_controller = 2130968626;
        public static final int cast_tracks_chooser_dialog_layout = 2130968628;
        public static final int cast_tracks_chooser_dialog_row_layout = 2130968629;
    }

    /**
     * String identifiers. The fields from cast_casting_to_device through cast_unmute run
     * consecutively from 2131427347 to 2131427374. The common_ entries run from 2131427391 to
     * 2131427421.
     */
    public static final class StringRes {
        public static final int cast_casting_to_device = 2131427347;
        public static final int cast_disconnect = 2131427348;
        public static final int cast_forward = 2131427349;
        public static final int cast_forward_10 = 2131427350;
        public static final int cast_forward_30 = 2131427351;
        public static final int cast_intro_overlay_button_text = 2131427352;
        public static final int cast_mute = 2131427353;
        public static final int cast_notification_connected_message = 2131427354;
        public static final int cast_notification_connecting_message = 2131427355;
        public static final int cast_notification_disconnect = 2131427356;
        public static final int cast_pause = 2131427357;
        public static final int cast_play = 2131427358;
        public static final int cast_rewind = 2131427359;
        public static final int cast_rewind_10 = 2131427360;
        public static final int cast_rewind_30 = 2131427361;
        public static final int cast_skip_next = 2131427362;
        public static final int cast_skip_prev = 2131427363;
        public static final int cast_stop = 2131427364;
        public static final int cast_stop_live_stream = 2131427365;
        public static final int cast_tracks_chooser_dialog_audio = 2131427366;
        public static final int cast_tracks_chooser_dialog_cancel = 2131427367;
        public static final int cast_tracks_chooser_dialog_no_audio_tracks = 2131427368;
        public static final int cast_tracks_chooser_dialog_no_text_tracks = 2131427369;
        public static final int cast_tracks_chooser_dialog_no_tracks_available = 2131427370;
        public static final int cast_tracks_chooser_dialog_none = 2131427371;
        public static final int cast_tracks_chooser_dialog_ok = 2131427372;
        public static final int cast_tracks_chooser_dialog_subtitles = 2131427373;
        public static final int cast_unmute = 2131427374;
        public static final int common_google_play_services_api_unavailable_text = 2131427391;
        public static final int common_google_play_services_enable_button = 2131427392;
        public static final int common_google_play_services_enable_text = 2131427393;
        public static final int common_google_play_services_enable_title = 2131427394;
        public static final int common_google_play_services_install_button = 2131427395;
        public static final int common_google_play_services_install_text_phone = 2131427396;
        public static final int common_google_play_services_install_text_tablet = 2131427397;
        public static final int common_google_play_services_install_title = 2131427398;
        public static final int common_google_play_services_invalid_account_text = 2131427399;
        public static final int common_google_play_services_invalid_account_title = 2131427400;
        public static final int common_google_play_services_network_error_text = 2131427401;
        public static final int common_google_play_services_network_error_title = 2131427402;
        public static final int common_google_play_services_notification_ticker = 2131427403;
        public static final int common_google_play_services_resolution_required_text = 2131427404;
        public static final int common_google_play_services_resolution_required_title = 2131427405;
        public static final int common_google_play_services_restricted_profile_text = 2131427406;
        public static final int common_google_play_services_restricted_profile_title = 2131427407;
        public static final int common_google_play_services_sign_in_failed_text = 2131427408;
        public static final int common_google_play_services_sign_in_failed_title = 2131427409;
        public static final int common_google_play_services_unknown_issue = 2131427410;
        public static final int common_google_play_services_unsupported_text = 2131427411;
        public static final int common_google_play_services_unsupported_title = 2131427412;
        public static final int common_google_play_services_update_button = 2131427413;
        public static final int common_google_play_services_update_text = 2131427414;
        public static final int common_google_play_services_update_title = 2131427415;
        public static final int common_google_play_services_updating_text = 2131427416;
        public static final int common_google_play_services_updating_title = 2131427417;
        public static final int common_google_play_services_wear_update_text = 2131427418;
        public static final int common_open_on_phone = 2131427419;
        public static final int common_signin_button_text = 2131427420;
        public static final int common_signin_button_text_long = 2131427421;
    }

    /**
     * Style identifiers. The underscores in the TextAppearance names are part of the field names;
     * nothing here splits them into nested parts.
     */
    public static final class Style {
        public static final int CastIntroOverlay = 2131558645;
        public static final int CastMiniController = 2131558646;
        public static final int TextAppearance_CastIntroOverlay_Button = 2131558713;
        public static final int TextAppearance_CastIntroOverlay_Title = 2131558714;
        public static final int TextAppearance_CastMiniController_Subtitle = 2131558715;
        public static final int TextAppearance_CastMiniController_Title = 2131558716;
    }

    /**
     * Attribute groups. Each int[] lists attribute values from Attr in ascending numeric order,
     * and each plain int named Group_attr is the position of that attribute within the Group
     * array. In every group shown, the positions run from 0 to the array length minus 1, with each
     * used once. Inserting an attribute into a group shifts the positions of all larger values, so
     * every index constant after it must be renumbered. A value read at the wrong index silently
     * belongs to a different attribute.
     */
    public static final class Styleable {
        /**
         * A zero-length group: it lists no attributes, and no index constants are declared for it,
         * so it offers no position to read.
         */
        public static final int AppDataSearch[] = new int[0];
        /**
         * The index constants are listed alphabetically but numbered by array position. For
         * example, castButtonText is 3 and picks element 2130772149, which equals
         * Attr.castButtonText. castButtonTextAppearance is 2 because its attribute value,
         * 2130772148, is smaller.
         */
        public static final int CastIntroOverlay_castBackgroundColor = 0;
        public static final int CastIntroOverlay_castButtonBackgroundColor = 1;
        public static final int CastIntroOverlay_castButtonText = 3;
        public static final int CastIntroOverlay_castButtonTextAppearance = 2;
        public static final int CastIntroOverlay_castFocusRadius = 5;
        public static final int CastIntroOverlay_castTitleTextAppearance = 4;
        /**
         * Six attributes in ascending order; each element must equal the Attr field whose index
         * constant points at it.
         */
        public static final int[] CastIntroOverlay = {2130772146, 2130772147, 2130772148, 2130772149, 2130772150, 2130772151};
        /**
         * castTitleTextAppearance is index 0 here but index 4 in CastIntroOverlay. An index from
         * one group cannot be used with another group's array, even for the same attribute.
         */
        public static final int CastMiniController_castShowImageThumbnail = 1;
        public static final int CastMiniController_castSubtitleTextAppearance = 2;
        public static final int CastMiniController_castTitleTextAppearance = 0;
        /**
         * Elements are 2130772150, 2130772152 and 2130772153; the gap at 2130772151 is
         * castFocusRadius, which belongs only to CastIntroOverlay.
         */
        public static final int[] CastMiniController = {2130772150, 2130772152, 2130772153};
        /**
         * Seven Corpus attributes. Worked example: contentProviderUri is 2, and Corpus[2] is
         * 2130772184, the same as Attr.contentProviderUri. perAccountTemplate is 6, the last slot,
         * because its value, 2130772188, is the largest.
         */
        public static final int Corpus_contentProviderUri = 2;
        public static final int Corpus_corpusId = 0;
        public static final int Corpus_corpusVersion = 1;
        public static final int Corpus_perAccountTemplate = 6;
        public static final int Corpus_schemaOrgType = 4;
        public static final int Corpus_semanticallySearchable = 5;
        public static final int Corpus_trimmable = 3;
        /**
         * The elements are the consecutive values 2130772182 to 2130772188. Any new Corpus
         * attribute that is not greater than all of them shifts later positions.
         */
        public static final int[] Corpus = {2130772182, 2130772183, 2130772184, 2130772185, 2130772186, 2130772187, 2130772188};
        /**
         * The two theme attributes, castIntroOverlayStyle and castMiniControllerStyle, at
         * positions 0 and 1.
         */
        public static final int CustomCastTheme_castIntroOverlayStyle = 0;
        public static final int CustomCastTheme_castMiniControllerStyle = 1;
        /**
         * Each element is the theme attribute whose own value names a style. The styles themselves
         * are listed in Style, not here.
         */
        public static final int[] CustomCastTheme = {2130772189, 2130772190};
        /**
         * paramName (2130772206) comes before paramValue (2130772207) by value, which gives it
         * index 0.
         */
        public static final int FeatureParam_paramName = 0;
        public static final int FeatureParam_paramValue = 1;
        public static final int[] FeatureParam = {2130772206, 2130772207};
        /**
         * A group of one attribute, so its only valid index is 0.
         */
        public static final int GlobalSearchCorpus_allowShortcuts = 0;
        public static final int[] GlobalSearchCorpus = {2130772221};
        /**
         * sectionType is 0 and sectionContent is 1, although sectionContent comes first
         * alphabetically, because 2130772222 is less than 2130772223.
         */
        public static final int GlobalSearchSection_sectionContent = 1;
        public static final int GlobalSearchSection_sectionType = 0;
        public static final int[] GlobalSearchSection = {2130772222, 2130772223};
        /**
         * Six GlobalSearch attributes. defaultIntentActivity is 5 and defaultIntentData is 4
         * because 2130772220 is greater than 2130772219. Their alphabetical order would give the
         * reverse, so the index cannot be derived from the name.
         */
        public static final int GlobalSearch_defaultIntentAction = 3;
        public static final int GlobalSearch_defaultIntentActivity = 5;
        public static final int GlobalSearch_defaultIntentData = 4;
        public static final int GlobalSearch_searchEnabled = 0;
        public static final int GlobalSearch_searchLabel = 1;
        public static final int GlobalSearch_settingsDescription = 2;
        /**
         * Consecutive values 2130772215 to 2130772220; element k equals 2130772215 plus k for
         * every k from 0 to 5.
         */
        public static final int[] GlobalSearch = {2130772215, 2130772216, 2130772217, 2130772218, 2130772219, 2130772220};
        /**
         * Six IMECorpus attributes with values 2130772224 to 2130772229. For example,
         * toAddressesSection is 5 because its value, 2130772229, is the largest. userInputTag is 2
         * because 2130772226 is the third smallest.
         */
        public static final int IMECorpus_inputEnabled = 0;
        public static final int IMECorpus_sourceClass = 1;
        public static final int IMECorpus_toAddressesSection = 5;
        public static final int IMECorpus_userInputSection = 3;
        public static final int IMECorpus_userInputTag = 2;
        public static final int IMECorpus_userInputValue = 4;
        public static final int[] IMECorpus = {2130772224, 2130772225, 2130772226, 2130772227, 2130772228, 2130772229};
        /**
         * imageAspectRatioAdjust (2130772341) precedes imageAspectRatio (2130772342), so the
         * shorter name gets index 1 and the longer one index 0.
         */
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = {2130772341, 2130772342, 2130772343};
        /**
         * Seven Section attributes. sectionId is 0 and schemaOrgProperty is 6. Section[2] is
         * 2130772397, matching Attr.noIndex, and Section_noIndex is 2.
         */
        public static final int Section_indexPrefixes = 4;
        public static final int Section_noIndex = 2;
        public static final int Section_schemaOrgProperty = 6;
        public static final int Section_sectionFormat = 1;
        public static final int Section_sectionId = 0;
        public static final int Section_sectionWeight = 3;
        public static final int Section_subsectionSeparator = 5;
        /**
         * The values 2130772395 to 2130772401 are consecutive, so Section[k] equals 2130772395
         * plus k for each k from 0 to 6.
         */
        public static final int[] Section = {2130772395, 2130772396, 2130772397, 2130772398, 2130772399, 2130772400, 2130772401};
        /**
         * A single-attribute group; featureType (2130772402) is its element 0.
         */
        public static final int SectionFeature_featureType = 0;
        public static final int[] SectionFeature = {2130772402};
        /**
         * buttonSize, colorScheme and scopeUris take positions 0, 1 and 2. For example,
         * SignInButton[2] is 2130772405, the same as Attr.scopeUris.
         */
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        /**
         * Consecutive values 2130772403 to 2130772405, so adding an attribute here requires
         * renumbering any index whose value is larger than the new one.
         */
        public static final int[] SignInButton = {2130772403, 2130772404, 2130772405};
    }
}
