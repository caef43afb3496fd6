package jp.co.caldeza.android.camerahdr;

public final class R {
    public static final class array {
        public static final int entries_image_quality_list_preference=0x7f060000;
        public static final int entries_shutter_button_list_preference=0x7f060006;
        public static final int entries_shutter_count_list_preference=0x7f060004;
        public static final int entries_shutter_speed_list_preference=0x7f060002;
        public static final int entryvalues_image_quality_list_preference=0x7f060001;
        public static final int entryvalues_shutter_button_list_preference=0x7f060007;
        public static final int entryvalues_shutter_count_list_preference=0x7f060005;
        public static final int entryvalues_shutter_speed_list_preference=0x7f060003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int battery_1=0x7f020000;
        public static final int battery_2=0x7f020001;
        public static final int battery_3=0x7f020002;
        public static final int battery_4=0x7f020003;
        public static final int battery_empty=0x7f020004;
        public static final int battery_power=0x7f020005;
        public static final int bt_bw_cloudy2=0x7f020006;
        public static final int bt_config=0x7f020007;
        public static final int bt_filter=0x7f020008;
        public static final int bt_gps_off=0x7f020009;
        public static final int bt_gps_on_green=0x7f02000a;
        public static final int bt_guide=0x7f02000b;
        public static final int bt_save=0x7f02000c;
        public static final int bt_selftimer_10=0x7f02000d;
        public static final int bt_selftimer_20=0x7f02000e;
        public static final int bt_selftimer_3=0x7f02000f;
        public static final int bt_selftimer_5=0x7f020010;
        public static final int bt_selftimer_off=0x7f020011;
        public static final int bt_shot_fine=0x7f020012;
        public static final int bt_shot_nor=0x7f020013;
        public static final int bt_shutter=0x7f020014;
        public static final int bt_shutter_off=0x7f020015;
        public static final int bt_wb_auto=0x7f020016;
        public static final int bt_wb_cloudy=0x7f020017;
        public static final int bt_wb_daylight=0x7f020018;
        public static final int bt_wb_fluorescent1=0x7f020019;
        public static final int bt_wb_fluorescent2=0x7f02001a;
        public static final int bt_wb_incandescent=0x7f02001b;
        public static final int bt_wb_shade=0x7f02001c;
        public static final int bt_wb_twilight=0x7f02001d;
        public static final int count13=0x7f02001e;
        public static final int count15=0x7f02001f;
        public static final int count23=0x7f020020;
        public static final int count25=0x7f020021;
        public static final int count33=0x7f020022;
        public static final int count35=0x7f020023;
        public static final int count45=0x7f020024;
        public static final int count55=0x7f020025;
        public static final int galley=0x7f020026;
        public static final int help=0x7f020027;
        public static final int ic_launcher=0x7f020028;
        public static final int icon=0x7f020029;
        public static final int main_bg2=0x7f02002a;
        public static final int main_bg3=0x7f02002b;
        public static final int main_bg4=0x7f02002c;
        public static final int reticle=0x7f02002d;
        public static final int reticle2=0x7f02002e;
    }
    public static final class id {
        public static final int FileListCurrentPath_TextView=0x7f080000;
        public static final int FileList_ListView=0x7f080001;
        public static final int FileSelectCreateOK_Button=0x7f080003;
        public static final int FileSelectListOK_Button=0x7f080002;
        public static final int FileSelect=0x7f080015;
        public static final int adFrame=0x7f080012;
        public static final int applybutton=0x7f080013;
        public static final int batteryimg=0x7f080007;
        public static final int bg=0x7f08000a;
        public static final int counttext=0x7f080010;
        public static final int gallery=0x7f080009;
        public static final int help=0x7f080008;
        public static final int helpview=0x7f080004;
        public static final int mainFrame=0x7f080005;
        public static final int prefbutton=0x7f08000f;
        public static final int preview=0x7f080006;
        public static final int resultimage=0x7f080011;
        public static final int savebutton=0x7f080014;
        public static final int selftimerbutton=0x7f08000e;
        public static final int shutterbutton=0x7f08000b;
        public static final int shuttermodebutton=0x7f08000c;
        public static final int whitebalancemodebutton=0x7f08000d;
    }
    public static final class layout {
        public static final int file_list_view=0x7f030000;
        public static final int file_list_view_dir=0x7f030001;
        public static final int help=0x7f030002;
        public static final int main=0x7f030003;
        public static final int previewresultimage=0x7f030004;
    }
    public static final class raw {
        public static final int beep1=0x7f050000;
        public static final int beep_up=0x7f050001;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int app_name_free=0x7f070002;
        public static final int battery_remain=0x7f070024;
        public static final int bt_not_enabled_leaving=0x7f070012;
        public static final int button_scan=0x7f07001b;
        public static final int device_conncted=0x7f070013;
        public static final int dialog_cancel=0x7f07004b;
        public static final int dialog_ok=0x7f07004a;
        public static final int disable_shutter=0x7f07003a;
        public static final int disconnected=0x7f070011;
        public static final int discoverable=0x7f07001e;
        public static final int file_list_dont_get_list=0x7f070057;
        public static final int file_list_empty=0x7f070058;
        public static final int file_list_make_select_here=0x7f070056;
        public static final int file_list_select_here=0x7f070055;
        public static final int file_select_dialog_cancel=0x7f070059;
        public static final int filter_contranst_nonoise=0x7f070050;
        public static final int filter_contrast=0x7f07004e;
        public static final int filter_normal=0x7f07004d;
        public static final int filter_title=0x7f07004c;
        public static final int filter_vivid=0x7f07004f;
        public static final int filter_vivid_nonoise=0x7f070051;
        public static final int hdr_over_pixcels=0x7f07003c;
        public static final int hello=0x7f070000;
        public static final int insecure_connect=0x7f07001d;
        public static final int menu_gallery=0x7f070003;
        public static final int no_gps=0x7f070025;
        public static final int none_found=0x7f070018;
        public static final int none_paired=0x7f070017;
        public static final int not_connected=0x7f070010;
        public static final int perf_antiblur_category_title=0x7f070031;
        public static final int perf_antiblur_summary=0x7f070033;
        public static final int perf_antiblur_title=0x7f070032;
        public static final int perf_base_color_category_title=0x7f07002e;
        public static final int perf_base_color_summary=0x7f070030;
        public static final int perf_base_color_title=0x7f07002f;
        public static final int perf_image_quality_category_title=0x7f07003d;
        public static final int perf_image_quality_summary=0x7f07003f;
        public static final int perf_image_quality_title=0x7f07003e;
        public static final int perf_other_category_title=0x7f070052;
        public static final int perf_picture_category_title=0x7f070026;
        public static final int perf_picture_size_summary=0x7f070028;
        public static final int perf_picture_size_title=0x7f070027;
        public static final int perf_prefocus_category_title=0x7f070034;
        public static final int perf_prefocus_summary=0x7f070036;
        public static final int perf_prefocus_title=0x7f070035;
        public static final int perf_save_file_path_category_title=0x7f07002b;
        public static final int perf_save_file_path_summary=0x7f07002d;
        public static final int perf_save_file_path_title=0x7f07002c;
        public static final int perf_shutter_button_summary=0x7f070046;
        public static final int perf_shutter_button_title=0x7f070045;
        public static final int perf_shutter_count_summary=0x7f070044;
        public static final int perf_shutter_count_title=0x7f070043;
        public static final int perf_shutter_speed_category_title=0x7f070040;
        public static final int perf_shutter_speed_summary=0x7f070042;
        public static final int perf_shutter_speed_title=0x7f070041;
        public static final int perf_video_size_summary=0x7f07002a;
        public static final int perf_video_size_title=0x7f070029;
        public static final int perf_widget_category_title=0x7f070037;
        public static final int perf_widget_launch_gallery_summary=0x7f070039;
        public static final int perf_widget_launch_gallery_title=0x7f070038;
        public static final int pref_antibinding_50=0x7f07000b;
        public static final int pref_antibinding_60=0x7f07000c;
        public static final int pref_antibinding_auto=0x7f07000e;
        public static final int pref_antibinding_off=0x7f07000d;
        public static final int pref_exposure_setting_summary=0x7f070054;
        public static final int pref_exposure_setting_title=0x7f070053;
        public static final int pref_title=0x7f07000f;
        public static final int progress_message=0x7f070047;
        public static final int save_dialog_message=0x7f070049;
        public static final int save_dialog_title=0x7f070048;
        public static final int scanning=0x7f070014;
        public static final int secure_connect=0x7f07001c;
        public static final int select_device=0x7f070016;
        public static final int select_device_first=0x7f070015;
        public static final int shutter_mode_fine=0x7f07001f;
        public static final int shutter_mode_hdr=0x7f070023;
        public static final int shutter_mode_movie=0x7f070022;
        public static final int shutter_mode_normal=0x7f070020;
        public static final int shutter_mode_sequence=0x7f070021;
        public static final int tap_desc=0x7f07003b;
        public static final int title_other_devices=0x7f07001a;
        public static final int title_paired_devices=0x7f070019;
        public static final int top_pref_antibinding=0x7f070005;
        public static final int top_pref_bihaku=0x7f070006;
        public static final int top_pref_connect_bluetooth=0x7f070007;
        public static final int top_pref_disconnect_bluetooth=0x7f070008;
        public static final int top_pref_discoverable_bluetooth=0x7f070009;
        public static final int top_pref_enable_bluetooth=0x7f07000a;
        public static final int top_pref_fine_mode=0x7f070004;
    }
    public static final class xml {
        public static final int setting=0x7f040000;
    }
}
