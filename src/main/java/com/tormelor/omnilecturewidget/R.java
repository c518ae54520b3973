package com.tormelor.omnilecturewidget;

public final class R {
    public static final class drawable {
        public static final int board_icon_back = 0x7f020000;
        public static final int board_icon_back_sel = 0x7f020001;
        public static final int board_icon_checked = 0x7f020002;
        public static final int board_icon_checked_sel = 0x7f020003;
        public static final int board_icon_delete = 0x7f020004;
        public static final int board_icon_delete_sel = 0x7f020005;
        public static final int board_icon_edit = 0x7f020006;
        public static final int board_icon_edit_sel = 0x7f020007;
        public static final int board_icon_grid = 0x7f020008;
        public static final int board_icon_list = 0x7f020009;
        public static final int board_icon_rename = 0x7f02000a;
        public static final int board_icon_rename_sel = 0x7f02000b;
        public static final int board_icon_unchecked = 0x7f02000c;
        public static final int board_icon_unchecked_sel = 0x7f02000d;
        public static final int boardlist_icon_checked = 0x7f02000e;
        public static final int boardlist_icon_folder_empty = 0x7f02000f;
        public static final int boardlist_icon_folder_full = 0x7f020010;
        public static final int boardlist_icon_note = 0x7f020011;
        public static final int boardlist_icon_unchecked = 0x7f020012;
        public static final int btn_filterswitch_files = 0x7f020024;
        public static final int btn_filterswitch_lec = 0x7f020025;
        public static final int btn_popup = 0x7f02002b;
        public static final int btn_popup_cancel = 0x7f02002c;
        public static final int btn_popup_cancel_select = 0x7f02002d;
        public static final int btn_popup_ok = 0x7f020030;
        public static final int btn_popup_ok_select = 0x7f020031;
        public static final int btn_popup_select = 0x7f020032;
        public static final int delete = 0x7f020037;
        public static final int edit_box = 0x7f02003b;
        public static final int edit_name = 0x7f02003f;
        public static final int folder = 0x7f02004a;
        public static final int folder_full = 0x7f02004b;
        public static final int grid_popup_bottom = 0x7f020053;
        public static final int grid_popup_center = 0x7f020054;
        public static final int grid_popup_top = 0x7f020055;
        public static final int ic_launcher = 0x7f02005d;
        public static final int list_icon_file = 0x7f020077;
        public static final int list_icon_file_lec = 0x7f020078;
        public static final int list_icon_file_pdf = 0x7f020079;
        public static final int list_icon_folder = 0x7f02007a;
        public static final int list_midium_bg = 0x7f02007c;
        public static final int move = 0x7f020086;
        public static final int page = 0x7f020092;
        public static final int paste_infobox_bg = 0x7f020097;
        public static final int paste_infobox_bg2 = 0x7f020098;
        public static final int pl_popup_rename = 0x7f0200a7;
        public static final int popup = 0x7f0200b6;
        public static final int style_01 = 0x7f0200dc;
        public static final int style_02 = 0x7f0200dd;
        public static final int style_03 = 0x7f0200de;
        public static final int style_04 = 0x7f0200df;
        public static final int style_05 = 0x7f0200e0;
        public static final int style_06 = 0x7f0200e1;
        public static final int style_07 = 0x7f0200e2;
        public static final int style_08 = 0x7f0200e3;
        public static final int style_09 = 0x7f0200e4;
        public static final int style_10 = 0x7f0200e5;
        public static final int style_11 = 0x7f0200e6;
        public static final int style_12 = 0x7f0200e7;
        public static final int style_13 = 0x7f0200e8;
    }
    public static final class id {
        public static final int menu_settings = 0x7f0a0005;
    }
    public static final class layout {
        public static final int activity_omni_note_engine = 0x7f030001;
        public static final int activity_omni_pdfengine = 0x7f030002;
        public static final int activity_omni_util_engine = 0x7f030003;
    }
    public static final class menu {
        public static final int activity_omni_note_engine = 0x7f090001;
        public static final int activity_omni_pdfengine = 0x7f090002;
        public static final int activity_omni_util_engine = 0x7f090003;
    }
    public static final class raw {
        public static final int arimo = 0x7f050000;
        public static final int arimob = 0x7f050001;
        public static final int arimobi = 0x7f050002;
        public static final int arimoi = 0x7f050003;
        public static final int cmaps = 0x7f050004;
        public static final int cmyk_rgb = 0x7f050005;
        public static final int cousine = 0x7f050006;
        public static final int cousineb = 0x7f050007;
        public static final int cousinebi = 0x7f050008;
        public static final int cousinei = 0x7f050009;
        public static final int rdf008 = 0x7f05000a;
        public static final int rdf013 = 0x7f05000b;
        public static final int tinos = 0x7f05000d;
        public static final int tinosb = 0x7f05000e;
        public static final int tinosbi = 0x7f05000f;
        public static final int tinosi = 0x7f050010;
        public static final int umaps = 0x7f050012;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int hello_world = 0x7f060001;
        public static final int menu_settings = 0x7f060002;
        public static final int str_btn_camera = 0x7f060005;
        public static final int str_btn_cancel = 0x7f060007;
        public static final int str_btn_no = 0x7f060009;
        public static final int str_btn_ok = 0x7f060008;
        public static final int str_btn_photo = 0x7f060006;
        public static final int str_delete_note_msg = 0x7f060258;
        public static final int str_delete_note_title = 0x7f060257;
        public static final int str_error_msg_creating_new_note = 0x7f060018;
        public static final int str_error_msg_general = 0x7f060016;
        public static final int str_error_msg_no_space_adding_page = 0x7f06001b;
        public static final int str_error_msg_no_space_deleting_page = 0x7f06001a;
        public static final int str_error_msg_no_space_downloading_file = 0x7f060020;
        public static final int str_error_msg_no_space_exporting_page = 0x7f06001d;
        public static final int str_error_msg_no_space_general = 0x7f060017;
        public static final int str_error_msg_no_space_page_data_reseted = 0x7f06001c;
        public static final int str_error_msg_no_space_recording_page = 0x7f06001e;
        public static final int str_error_msg_no_space_saving_page = 0x7f060015;
        public static final int str_error_msg_no_space_secure_free_space = 0x7f06001f;
        public static final int str_error_msg_opening_pdf = 0x7f060019;
        public static final int str_error_msg_title = 0x7f060014;
        public static final int str_input_filename_hint = 0x7f06025a;
        public static final int str_insert_img_title = 0x7f060004;
        public static final int str_no_image = 0x7f060003;
        public static final int str_no_item_to_edit_msg = 0x7f06025f;
        public static final int str_note_name_hint = 0x7f06025b;
        public static final int str_origin_guide_msg1_equil = 0x7f06000d;
        public static final int str_origin_guide_msg1_neolab = 0x7f06000f;
        public static final int str_origin_guide_msg1_pengen = 0x7f060011;
        public static final int str_origin_guide_msg2_equil = 0x7f06000e;
        public static final int str_origin_guide_msg2_neolab = 0x7f060010;
        public static final int str_origin_guide_msg2_pengen = 0x7f060012;
        public static final int str_origin_point_set_msg1 = 0x7f06000b;
        public static final int str_origin_point_set_msg2 = 0x7f06000c;
        public static final int str_paste_title = 0x7f06000a;
        public static final int str_please_wait_for_paste = 0x7f060013;
        public static final int str_rename_hint = 0x7f060256;
        public static final int str_select_item_to_delete_msg = 0x7f06025c;
        public static final int str_select_item_to_rename_msg = 0x7f06025d;
        public static final int str_select_only_one_item_to_rename_msg = 0x7f06025e;
        public static final int str_warning = 0x7f060259;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
    }
    public static final class xml {
        public static final int device_filter = 0x7f04000a;
    }
}
