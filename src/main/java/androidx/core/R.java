package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha;
        public static final int font = 0x7f0300da;
        public static final int fontProviderAuthority = 0x7f0300dc;
        public static final int fontProviderCerts = 0x7f0300dd;
        public static final int fontProviderFetchStrategy = 0x7f0300de;
        public static final int fontProviderFetchTimeout = 0x7f0300df;
        public static final int fontProviderPackage = 0x7f0300e0;
        public static final int fontProviderQuery = 0x7f0300e1;
        public static final int fontStyle = 0x7f0300e2;
        public static final int fontVariationSettings = 0x7f0300e3;
        public static final int fontWeight = 0x7f0300e4;
        public static final int ttcIndex = 0x7f030239;

        static {
            alpha = 0x7f030027;
        }

        private attr() {
        }
    }

    public static final class color {

        public static final int notification_icon_bg_color = 0x7f0500bc;
        public static final int ripple_material_light = 0x7f0500c7;
        public static final int secondary_text_default_material_light = 0x7f0500ca;

        static {
            notification_action_color_filter = 0x7f0500bb;
        }

        private color() {
        }

        public static final int notification_action_color_filter;
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 0x7f060052;
        public static final int compat_button_inset_vertical_material = 0x7f060053;
        public static final int compat_button_padding_horizontal_material = 0x7f060054;
        public static final int compat_button_padding_vertical_material = 0x7f060055;
        public static final int compat_control_corner_material = 0x7f060056;
        public static final int notification_action_icon_size = 0x7f060121;
        public static final int notification_action_text_size = 0x7f060122;
        public static final int notification_content_margin_start = 0x7f060124;
        public static final int notification_large_icon_height = 0x7f060125;
        public static final int notification_main_column_padding_top = 0x7f060127;
        public static final int notification_media_narrow_margin = 0x7f060128;
        public static final int notification_right_side_padding_top = 0x7f06012a;

        static {
            compat_notification_large_icon_max_height = 0x7f060057;
            compat_notification_large_icon_max_width = 0x7f060058;
            notification_big_circle_margin = 0x7f060123;
            notification_large_icon_width = 0x7f060126;
            notification_right_icon_size = 0x7f060129;
            notification_small_icon_background_padding = 0x7f06012b;
            notification_small_icon_size_as_large = 0x7f06012c;
            notification_subtext_size = 0x7f06012d;
            notification_top_pad = 0x7f06012e;
            notification_top_pad_large_text = 0x7f06012f;
        }

        private dimen() {
        }

        public static final int notification_subtext_size;
        public static final int notification_top_pad;
        public static final int notification_top_pad_large_text;
        public static final int compat_notification_large_icon_max_height;
        public static final int compat_notification_large_icon_max_width;
        public static final int notification_big_circle_margin;
        public static final int notification_large_icon_width;
        public static final int notification_right_icon_size;
        public static final int notification_small_icon_background_padding;
        public static final int notification_small_icon_size_as_large;
    }

    public static final class drawable {

        public static final int notification_action_background = 0x7f0700bd;
        public static final int notification_bg_low_normal = 0x7f0700c0;
        public static final int notification_bg_low_pressed = 0x7f0700c1;
        public static final int notification_bg_normal = 0x7f0700c2;
        public static final int notification_bg_normal_pressed = 0x7f0700c3;
        public static final int notification_tile_bg = 0x7f0700c7;
        public static final int notify_panel_notification_icon_bg = 0x7f0700c8;

        static {
            notification_bg = 0x7f0700be;
            notification_bg_low = 0x7f0700bf;
            notification_icon_background = 0x7f0700c4;
            notification_template_icon_bg = 0x7f0700c5;
            notification_template_icon_low_bg = 0x7f0700c6;
        }

        private drawable() {
        }

        public static final int notification_bg;
        public static final int notification_bg_low;
        public static final int notification_icon_background;
        public static final int notification_template_icon_bg;
        public static final int notification_template_icon_low_bg;
    }

    public static final class id {

        public static final int async = 0x7f080022;
        public static final int blocking = 0x7f080026;
        public static final int forever = 0x7f080090;
        public static final int icon_group = 0x7f0800ab;
        public static final int italic = 0x7f0800b6;
        public static final int normal = 0x7f080126;

        static {
            action_container = 0x7f08000f;
            action_divider = 0x7f080011;
            action_image = 0x7f080012;
            action_text = 0x7f080019;
            actions = 0x7f08001a;
            notification_background = 0x7f080127;
            notification_main_column = 0x7f080128;
            notification_main_column_container = 0x7f080129;
            right_icon = 0x7f080142;
            right_side = 0x7f080143;
            tag_transition_group = 0x7f08017f;
            tag_unhandled_key_event_manager = 0x7f080180;
            tag_unhandled_key_listeners = 0x7f080181;
            text2 = 0x7f080184;
            time = 0x7f0801a7;
            title = 0x7f0801a8;
            info = 0x7f0800b4;
            line1 = 0x7f0800d7;
            line3 = 0x7f0800d8;
            text = 0x7f080182;
            chronometer = 0x7f080055;
            icon = 0x7f0800aa;
        }

        private id() {
        }

        public static final int notification_background;
        public static final int notification_main_column;
        public static final int notification_main_column_container;
        public static final int right_icon;
        public static final int right_side;
        public static final int tag_transition_group;
        public static final int tag_unhandled_key_event_manager;
        public static final int tag_unhandled_key_listeners;
        public static final int text2;
        public static final int time;
        public static final int title;
        public static final int action_container;
        public static final int action_divider;
        public static final int action_image;
        public static final int action_text;
        public static final int actions;
        public static final int chronometer;
        public static final int icon;
        public static final int info;
        public static final int line1;
        public static final int line3;
        public static final int text;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 0x7f09000f;
    }

    public static final class layout {

        public static final int notification_template_icon_group = 0x7f0b0088;
        public static final int notification_template_part_chronometer = 0x7f0b008c;
        public static final int notification_template_part_time = 0x7f0b008d;

        static {
            notification_action = 0x7f0b007f;
            notification_action_tombstone = 0x7f0b0080;
            notification_template_custom_big = 0x7f0b0087;
        }

        private layout() {
        }

        public static final int notification_action;
        public static final int notification_action_tombstone;
        public static final int notification_template_custom_big;
    }

    public static final class string {
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 0x7f0e00b9;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0f0128;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0f0129;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f012b;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0f012e;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0f0130;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0f01d7;
        public static final int Widget_Compat_NotificationActionText = 0x7f0f01d8;

        private style() {
        }
    }

    public static final class styleable {

        public static final int ColorStateListItem_alpha = 0x2;
        public static final int ColorStateListItem_android_alpha = 0x1;
        public static final int ColorStateListItem_android_color = 0x0;
        public static final int FontFamilyFont_android_font = 0x0;
        public static final int FontFamilyFont_android_fontStyle = 0x2;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x4;
        public static final int FontFamilyFont_android_fontWeight = 0x1;
        public static final int FontFamilyFont_android_ttcIndex = 0x3;
        public static final int FontFamilyFont_font = 0x5;
        public static final int FontFamilyFont_fontStyle = 0x6;
        public static final int FontFamilyFont_fontVariationSettings = 0x7;
        public static final int FontFamilyFont_fontWeight = 0x8;
        public static final int FontFamilyFont_ttcIndex = 0x9;
        public static final int FontFamily_fontProviderAuthority = 0x0;
        public static final int FontFamily_fontProviderCerts = 0x1;
        public static final int FontFamily_fontProviderFetchStrategy = 0x2;
        public static final int FontFamily_fontProviderFetchTimeout = 0x3;
        public static final int FontFamily_fontProviderPackage = 0x4;
        public static final int FontFamily_fontProviderQuery = 0x5;
        public static final int GradientColorItem_android_color = 0x0;
        public static final int GradientColorItem_android_offset = 0x1;
        public static final int GradientColor_android_centerColor = 0x7;
        public static final int GradientColor_android_centerX = 0x3;
        public static final int GradientColor_android_centerY = 0x4;
        public static final int GradientColor_android_endColor = 0x1;
        public static final int GradientColor_android_endX = 0xa;
        public static final int GradientColor_android_endY = 0xb;
        public static final int GradientColor_android_gradientRadius = 0x5;
        public static final int GradientColor_android_startColor = 0x0;
        public static final int GradientColor_android_startX = 0x8;
        public static final int GradientColor_android_startY = 0x9;
        public static final int GradientColor_android_tileMode = 0x6;
        public static final int GradientColor_android_type = 0x2;

        private styleable() {
        }

        public static final int[] ColorStateListItem = new int[]{
                0x010101a5, 0x0101031f, 0x7f030027
        };

        public static final int[] FontFamily = new int[]{
                0x7f0300dc, 0x7f0300dd, 0x7f0300de,
                0x7f0300df, 0x7f0300e0, 0x7f0300e1
        };

        public static final int[] FontFamilyFont = new int[]{
                0x01010532, 0x01010533, 0x0101053f,
                0x0101056f, 0x01010570, 0x7f0300da,
                0x7f0300e2, 0x7f0300e3, 0x7f0300e4,
                0x7f030239
        };

        public static final int[] GradientColor = new int[]{
                0x0101019d, 0x0101019e, 0x010101a1,
                0x010101a2, 0x010101a3, 0x010101a4,
                0x01010201, 0x0101020b, 0x01010510,
                0x01010511, 0x01010512, 0x01010513
        };

        public static final int[] GradientColorItem = new int[]{
                0x010101a5, 0x01010514
        };
    }

}
