/*
 * Holds named int constants. Some get their value where they are declared; the rest are blank
 * finals filled in by the static initializer. Every value is distinct, and in declaration order
 * the values only rise, from 2131558400 to 2131558568, with gaps that no field here uses.
 */
package app.engine;

public final class StringRes {

        /**
         * Fields with a constant initializer are compile-time constants: Java copies the value
         * into each class that uses it when that class is compiled, so changing one here means
         * rebuilding those classes too. The 27 abc_ fields run without a gap from 2131558400 to
         * 2131558426.
         */
        public static final int abc_action_bar_home_description=2131558400;

        public static final int abc_action_bar_up_description=2131558401;

        public static final int abc_action_menu_overflow_description=2131558402;

        public static final int abc_action_mode_done=2131558403;

        public static final int abc_activity_chooser_view_see_all=2131558404;

        public static final int abc_activitychooserview_choose_application=2131558405;

        public static final int abc_capital_off=2131558406;

        public static final int abc_capital_on=2131558407;

        public static final int abc_menu_alt_shortcut_label=2131558408;

        public static final int abc_menu_ctrl_shortcut_label=2131558409;

        public static final int abc_menu_delete_shortcut_label=2131558410;

        public static final int abc_menu_enter_shortcut_label=2131558411;

        public static final int abc_menu_function_shortcut_label=2131558412;

        public static final int abc_menu_meta_shortcut_label=2131558413;

        public static final int abc_menu_shift_shortcut_label=2131558414;

        public static final int abc_menu_space_shortcut_label=2131558415;

        public static final int abc_menu_sym_shortcut_label=2131558416;

        public static final int abc_prepend_shortcut_label=2131558417;

        public static final int abc_search_hint=2131558418;

        public static final int abc_searchview_description_clear=2131558419;

        public static final int abc_searchview_description_query=2131558420;

        public static final int abc_searchview_description_search=2131558421;

        public static final int abc_searchview_description_submit=2131558422;

        public static final int abc_searchview_description_voice=2131558423;

        public static final int abc_shareactionprovider_share_with=2131558424;

        public static final int abc_shareactionprovider_share_with_application=2131558425;

        public static final int abc_toolbar_collapse_description=2131558426;

        /**
         * A blank final like this is not a compile-time constant, so it can't be a switch case
         * label, and each read goes through this class, running its static initializer on first
         * use.
         */
        public static final int ageMsg;

        public static final int ageTitle;

        public static final int alphabet_com;

        public static final int alphabet_loc;

        public static final int cancel;

        /**
         * 2131558445 sits between cancel at 2131558444 and crash_toast_text at 2131558446, which
         * keeps the rising order.
         */
        public static final int common_google_play_services_unknown_issue=
                2131558445;

        public static final int crash_toast_text;

        public static final int dialog_confirm_lang_msg;

        public static final int dialog_confirm_lang_title;

        public static final int dialog_noinet_msg1;

        public static final int dialog_noinet_msg2;

        public static final int dialog_noinet_title;

        public static final int digits_com;

        public static final int dlg_exit_confirm;

        public static final int dlg_to_market_msg1;

        public static final int dlg_to_market_msg2;

        public static final int dlg_to_market_title;

        public static final int exit;

        public static final int later;

        public static final int loading;

        public static final int no;

        public static final int ok;

        public static final int open;

        public static final int play;

        public static final int policyAccept;

        public static final int policyBtn;

        public static final int policyDesc;

        /**
         * s1 to s7 take the seven consecutive values 2131558522 to 2131558528, so s1 + 6 equals
         * s7.
         */
        public static final int s1=2131558522;

        public static final int s2=2131558523;

        public static final int s3=2131558524;

        public static final int s4=2131558525;

        public static final int s5=2131558526;

        public static final int s6=2131558527;

        public static final int s7=2131558528;

        public static final int search_menu_title=2131558529;

        public static final int sets;

        /**
         * 2131558538 falls just before symbols_com at 2131558539 in the static initializer.
         */
        public static final int status_bar_notification_info_overflow=2131558538;

        public static final int symbols_com;

        public static final int symbols_loc;

        public static final int symbols_spec;

        public static final int termsBtn;

        public static final int update;

        public static final int waiting;

        public static final int yes;

        static {
                // Each blank final declared above must be assigned exactly once here; leaving one
                // out or assigning it twice fails to compile.
                ageMsg=2131558427;
                ageTitle=2131558428;
                alphabet_com=2131558429;
                alphabet_loc=2131558430;
                // The jump from 2131558430 to 2131558444 leaves 2131558431 to 2131558443 with no
                // field in this class.
                cancel=2131558444;
                crash_toast_text=2131558446;
                dialog_confirm_lang_msg=2131558447;
                dialog_confirm_lang_title=2131558448;
                dialog_noinet_msg1=2131558449;
                dialog_noinet_msg2=2131558450;
                dialog_noinet_title=2131558451;
                digits_com=2131558452;
                dlg_exit_confirm=2131558461;
                dlg_to_market_msg1=2131558491;
                dlg_to_market_msg2=2131558492;
                dlg_to_market_title=2131558493;
                exit=2131558494;
                later=2131558495;
                loading=2131558496;
                no=2131558508;
                ok=2131558509;
                open=2131558510;
                play=2131558512;
                policyAccept=2131558513;
                policyBtn=2131558514;
                policyDesc=2131558515;
                // sets at 2131558532 follows search_menu_title at 2131558529, so the rising order
                // holds across both kinds of field.
                sets=2131558532;
                symbols_com=2131558539;
                symbols_loc=2131558540;
                symbols_spec=2131558541;
                termsBtn=2131558542;
                update=2131558566;
                waiting=2131558567;
                // yes holds the largest value in the class, 2131558568.
                yes=2131558568;
        }
}
