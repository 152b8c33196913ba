package cz.dorvezo.softphone;

public final class R {

    public static final class array {
        public static final int wi_fi_states;

        static {
            wi_fi_states = 2131296256;
        }
    }

    public static final class attr {
        public static final int url = 2130771968;
    }

    public static final class color {
        public static final int call_details_dark_green_background = 2131165203;
        public static final int call_details_dark_green_text = 2131165204;
        public static final int call_details_lightgreen_top = 2131165202;
        public static final int call_details_phone_number = 2131165201;
        public static final int call_details_title = 2131165200;
        public static final int contacts_list_separator_color = 2131165191;
        
        
        public static final int dialer_call_text_active;
        public static final int dialer_call_text_inactive;
        
        public static final int dialing_text_color;
        public static final int form_bgcolor;
        public static final int form_text;
        public static final int history_list_lightgrey;
        public static final int history_list_name;
        public static final int history_list_name_missed;
        public static final int list_child_background_default = 2131165187;
        public static final int main_top_tab_text;
        public static final int quick_dial_background_color = 2131165192;
        public static final int secondary_text_dark_disable_only = 2131165206;
        public static final int secondary_text_light_disable_only = 2131165207;
        public static final int settings_caption_text = 2131165190;
        public static final int settings_checkbox_text = 2131165189;
        public static final int settings_text = 2131165188;
        public static final int sip_account_list_bottom_background = 2131165197;
        
        public static final int sip_account_list_row_background;

        static {
            dialer_call_text_active = 2131165198;
            dialer_call_text_inactive = 2131165199;
            dialing_text_color = 2131165184;
            form_bgcolor = 2131165185;
            form_text = 2131165186;
            history_list_lightgrey = 2131165195;
            history_list_name = 2131165193;
            history_list_name_missed = 2131165194;
            main_top_tab_text = 2131165205;
            sip_account_list_row_background = 2131165196;
        }
    }

    public static final class dimen {
        public static final int contactsListDivider = 2131230723;
        public static final int dialer_delete_right_margin = 2131230724;
        
        
        public static final int photo;
        public static final int photoSmall = 2131230720;
        public static final int photoWell = 2131230722;
        
        public static final int sipAcountLineHeight;
        public static final int top_tab_font_size;

        static {
            photo = 2131230721;
            sipAcountLineHeight = 2131230726;
            top_tab_font_size = 2131230725;
        }
    }

    public static final class drawable {
        
        public static final int a = 2130837504;
        public static final int about = 2130837505;
        public static final int about2 = 2130837506;
        public static final int add_contact = 2130837507;
        
        public static final int arrow_down;
        public static final int arrow_green_l = 2130837509;
        public static final int arrow_green_r = 2130837510;
        public static final int arrow_menu = 2130837511;
        public static final int arrow_menu_focus = 2130837512;
        public static final int arrow_menu_pressed = 2130837513;
        public static final int arrow_red_l = 2130837514;
        public static final int arrow_red_r = 2130837515;
        
        public static final int arrow_up;
        public static final int background = 2130837517;
        public static final int badge = 2130837518;
        
        public static final int bitmap_contacts_list_no_photo;
        
        public static final int bitmap_history_list_no_contact;
        public static final int bitmap_history_list_no_photo;
        public static final int bitmap_quick_dial_no_contact;
        public static final int bitmap_quick_dial_no_photo;
        public static final int black_half_alpha = 2130837524;
        public static final int blue_title_background = 2130837525;
        public static final int button_blue = 2130837526;
        public static final int button_blue_focus = 2130837527;
        public static final int button_blue_press = 2130837528;
        
        public static final int button_call_inactive_selector;
        public static final int button_call_selector;
        public static final int button_green = 2130837531;
        public static final int button_green_focus = 2130837532;
        public static final int button_green_press = 2130837533;
        public static final int button_vm_selector = 2130837534;
        public static final int button_yellow = 2130837535;
        public static final int button_yellow_focus = 2130837536;
        public static final int button_yellow_press = 2130837537;
        public static final int button_yellow_pressed = 2130837538;
        public static final int call = 2130837539;
        public static final int call_158 = 2130837540;
        public static final int call_158_focus = 2130837541;
        public static final int call_158_pressed = 2130837542;
        public static final int call_actions = 2130837543;
        public static final int call_black = 2130837544;
        public static final int call_black_default = 2130837545;
        public static final int call_black_focused = 2130837546;
        public static final int call_black_pressed = 2130837547;
        public static final int call_conference = 2130837548;
        public static final int call_green = 2130837549;
        public static final int call_green_default = 2130837550;
        public static final int call_green_focused = 2130837551;
        public static final int call_green_pressed = 2130837552;
        public static final int call_group = 2130837553;
        public static final int call_group_footer = 2130837554;
        public static final int call_group_header = 2130837555;
        public static final int call_group_middle = 2130837556;
        public static final int call_hangup = 2130837557;
        public static final int call_hold = 2130837558;
        public static final int call_hold_off_default = 2130837559;
        public static final int call_hold_off_focused = 2130837560;
        public static final int call_hold_on_default = 2130837561;
        public static final int call_hold_on_focused = 2130837562;
        public static final int call_item = 2130837563;
        public static final int call_item_level = 2130837564;
        public static final int call_join = 2130837565;
        public static final int call_join_default = 2130837566;
        public static final int call_join_focused = 2130837567;
        public static final int call_join_pressed = 2130837568;
        public static final int call_keypad = 2130837569;
        public static final int call_keypad_default = 2130837570;
        public static final int call_keypad_focused = 2130837571;
        public static final int call_keypad_pressed = 2130837572;
        public static final int call_main = 2130837573;
        public static final int call_main_default = 2130837574;
        public static final int call_main_focused = 2130837575;
        public static final int call_main_pressed = 2130837576;
        public static final int call_mute = 2130837577;
        public static final int call_mute_off_default = 2130837578;
        public static final int call_mute_off_focused = 2130837579;
        public static final int call_mute_on_default = 2130837580;
        public static final int call_mute_on_focused = 2130837581;
        
        public static final int call_photo;
        public static final int call_record = 2130837583;
        public static final int call_record_off_default = 2130837584;
        public static final int call_record_off_focused = 2130837585;
        public static final int call_record_on_default = 2130837586;
        public static final int call_record_on_focused = 2130837587;
        public static final int call_recording = 2130837588;
        public static final int call_recording_off = 2130837589;
        public static final int call_recording_on = 2130837590;
        public static final int call_red = 2130837591;
        public static final int call_red_default = 2130837592;
        public static final int call_red_focused = 2130837593;
        public static final int call_red_pressed = 2130837594;
        public static final int call_speaker = 2130837595;
        public static final int call_speaker_off_default = 2130837596;
        public static final int call_speaker_off_focused = 2130837597;
        public static final int call_speaker_on_default = 2130837598;
        public static final int call_speaker_on_focused = 2130837599;
        public static final int call_split = 2130837600;
        public static final int call_split_default = 2130837601;
        public static final int call_split_focused = 2130837602;
        public static final int call_split_pressed = 2130837603;
        
        public static final int conn_indicator_changing_inout;
        public static final int conn_indicator_changing_out;
        public static final int conn_indicator_err;
        public static final int conn_indicator_inout;
        
        public static final int conn_indicator_out;
        public static final int delete = 2130837609;
        public static final int dialer_delete_normal = 2130837610;
        public static final int dialer_delete_pressed = 2130837611;
        public static final int dtmf_background = 2130837612;
        public static final int dtmf_xbutton = 2130837613;
        
        
        
        public static final int edit;
        public static final int empty;
        public static final int empty_portrait;
        public static final int expander_group = 2130837617;
        public static final int expander_ic_maximized = 2130837618;
        public static final int expander_ic_minimized = 2130837619;
        public static final int facebook_icon = 2130837620;
        public static final int flag_afg;
        public static final int flag_aho;
        public static final int flag_aia;
        public static final int flag_alb;
        public static final int flag_alg;
        public static final int flag_and;
        public static final int flag_ang;
        public static final int flag_ant;
        public static final int flag_arg;
        public static final int flag_arm;
        public static final int flag_aru;
        public static final int flag_asa;
        public static final int flag_ata;
        public static final int flag_atf;
        public static final int flag_aus;
        public static final int flag_aut;
        public static final int flag_aze;
        public static final int flag_bah;
        public static final int flag_ban;
        public static final int flag_bar;
        public static final int flag_bdi;
        public static final int flag_bel;
        public static final int flag_ben;
        public static final int flag_ber;
        public static final int flag_bhu;
        public static final int flag_bih;
        public static final int flag_biz;
        public static final int flag_blr;
        public static final int flag_bol;
        public static final int flag_bot;
        public static final int flag_bra;
        public static final int flag_brn;
        public static final int flag_bru;
        public static final int flag_bul;
        public static final int flag_bur;
        public static final int flag_caf;
        public static final int flag_cam;
        public static final int flag_can;
        public static final int flag_cay;
        public static final int flag_cck;
        public static final int flag_cgo;
        public static final int flag_cha;
        public static final int flag_chi;
        public static final int flag_chn;
        public static final int flag_civ;
        public static final int flag_cmr;
        public static final int flag_cod;
        public static final int flag_cok;
        public static final int flag_col;
        public static final int flag_com;
        public static final int flag_cpv;
        public static final int flag_crc;
        public static final int flag_cro;
        public static final int flag_cub;
        public static final int flag_cxr;
        public static final int flag_cyp;
        public static final int flag_cze;
        public static final int flag_den;
        public static final int flag_dji;
        public static final int flag_dma;
        public static final int flag_dom;
        public static final int flag_ecu;
        public static final int flag_egy;
        public static final int flag_eri;
        public static final int flag_esa;
        public static final int flag_esh;
        public static final int flag_esp;
        public static final int flag_est;
        public static final int flag_eth;
        public static final int flag_fij;
        public static final int flag_fin;
        public static final int flag_flk;
        public static final int flag_fra;
        public static final int flag_fro;
        public static final int flag_fsm;
        public static final int flag_gab;
        public static final int flag_gam;
        public static final int flag_gbr;
        public static final int flag_gbs;
        public static final int flag_geo;
        public static final int flag_geq;
        public static final int flag_ger;
        public static final int flag_gha;
        public static final int flag_glp;
        public static final int flag_gre;
        public static final int flag_grl;
        public static final int flag_grn;
        public static final int flag_gua;
        public static final int flag_guf;
        public static final int flag_gui;
        public static final int flag_gum;
        public static final int flag_guy;
        public static final int flag_hai;
        public static final int flag_hkg;
        public static final int flag_hon;
        public static final int flag_hun;
        public static final int flag_ibv;
        public static final int flag_ina;
        public static final int flag_ind;
        public static final int flag_iot;
        public static final int flag_iri;
        public static final int flag_irl;
        public static final int flag_irq;
        public static final int flag_isl;
        public static final int flag_isr;
        public static final int flag_isv;
        public static final int flag_ita;
        public static final int flag_jam;
        public static final int flag_jor;
        public static final int flag_jpn;
        public static final int flag_kaz;
        public static final int flag_ken;
        public static final int flag_kgz;
        public static final int flag_kir;
        public static final int flag_kor;
        public static final int flag_ksa;
        public static final int flag_kuw;
        public static final int flag_lao;
        public static final int flag_lat;
        public static final int flag_lba;
        public static final int flag_lbr;
        public static final int flag_lca;
        public static final int flag_les;
        public static final int flag_lib;
        public static final int flag_lie;
        public static final int flag_ltu;
        public static final int flag_lux;
        public static final int flag_mac;
        public static final int flag_mad;
        public static final int flag_mar;
        public static final int flag_mas;
        public static final int flag_maw;
        public static final int flag_mda;
        public static final int flag_mdv;
        public static final int flag_mex;
        public static final int flag_mgl;
        public static final int flag_mhl;
        public static final int flag_mkd;
        public static final int flag_mli;
        public static final int flag_mlt;
        public static final int flag_mne;
        public static final int flag_mon;
        public static final int flag_moz;
        public static final int flag_mri;
        public static final int flag_mtn;
        public static final int flag_mtq;
        public static final int flag_mya;
        public static final int flag_myt;
        public static final int flag_nam;
        public static final int flag_nca;
        public static final int flag_ncl;
        public static final int flag_ned;
        public static final int flag_nep;
        public static final int flag_nfk;
        public static final int flag_ngr;
        public static final int flag_nig;
        public static final int flag_niu;
        public static final int flag_nor;
        public static final int flag_nru;
        public static final int flag_nzl;
        public static final int flag_oma;
        public static final int flag_pak;
        public static final int flag_pan;
        public static final int flag_par;
        public static final int flag_pcn;
        public static final int flag_per;
        public static final int flag_phi;
        public static final int flag_ple;
        public static final int flag_plw;
        public static final int flag_png;
        public static final int flag_pol;
        public static final int flag_por;
        public static final int flag_prk;
        public static final int flag_pur;
        public static final int flag_pyf;
        public static final int flag_qat;
        public static final int flag_reu;
        public static final int flag_rou;
        public static final int flag_rsa;
        public static final int flag_rus;
        public static final int flag_rwa;
        public static final int flag_sam;
        public static final int flag_sen;
        public static final int flag_sey;
        public static final int flag_sin;
        public static final int flag_skn;
        public static final int flag_sle;
        public static final int flag_slo;
        public static final int flag_smr;
        public static final int flag_sol;
        public static final int flag_som;
        public static final int flag_spm;
        public static final int flag_srb;
        public static final int flag_sri;
        public static final int flag_stp;
        public static final int flag_sud;
        public static final int flag_sui;
        public static final int flag_sur;
        public static final int flag_svk;
        public static final int flag_swe;
        public static final int flag_swz;
        public static final int flag_syr;
        public static final int flag_tan;
        public static final int flag_tca;
        public static final int flag_tga;
        public static final int flag_tha;
        public static final int flag_tjk;
        public static final int flag_tkm;
        public static final int flag_tls;
        public static final int flag_tog;
        public static final int flag_tpe;
        public static final int flag_tri;
        public static final int flag_tun;
        public static final int flag_tur;
        public static final int flag_tuv;
        public static final int flag_uae;
        public static final int flag_uga;
        public static final int flag_ukr;
        public static final int flag_uru;
        public static final int flag_usa;
        public static final int flag_uzb;
        public static final int flag_van;
        public static final int flag_vat;
        public static final int flag_ven;
        public static final int flag_vie;
        public static final int flag_vin;
        public static final int flag_wlf;
        public static final int flag_yem;
        public static final int flag_zam;
        public static final int flag_zim;
        public static final int generic;
        public static final int grayin;
        public static final int grayout;
        public static final int grey_line = 2130837854;
        
        public static final int ic_call_failed;
        public static final int ic_call_forward;
        public static final int ic_call_incoming;
        public static final int ic_call_missed;
        public static final int ic_call_outgoing;
        public static final int ic_menu_add_picture = 2130837860;
        public static final int ic_menu_clear_list = 2130837861;
        public static final int ic_menu_contacts = 2130837862;
        public static final int ic_menu_import_contacts = 2130837863;
        public static final int ic_phone = 2130837864;
        public static final int ic_recording = 2130837865;
        public static final int ic_ringtone = 2130837866;
        public static final int ic_workspace = 2130837867;
        public static final int ic_workspace_background = 2130837868;
        public static final int ic_workspace_disabled = 2130837869;
        public static final int ic_workspace_off_default = 2130837870;
        public static final int ic_workspace_off_focused = 2130837871;
        public static final int ic_workspace_off_pressed = 2130837872;
        public static final int ic_workspace_on_default = 2130837873;
        public static final int ic_workspace_on_focused = 2130837874;
        public static final int ic_workspace_on_pressed = 2130837875;
        
        public static final int icon;
        public static final int krizek_03 = 2130837877;
        
        public static final int list_child_background;
        public static final int locked;
        public static final int locked_green_m;
        public static final int locked_red_m;
        public static final int logo;
        public static final int logo2;
        public static final int menu_arrow = 2130837884;
        public static final int number = 2130837885;
        public static final int number_0 = 2130837886;
        public static final int number_1 = 2130837887;
        public static final int number_2 = 2130837888;
        public static final int number_3 = 2130837889;
        public static final int number_4 = 2130837890;
        public static final int number_5 = 2130837891;
        public static final int number_6 = 2130837892;
        public static final int number_7 = 2130837893;
        public static final int number_8 = 2130837894;
        public static final int number_9 = 2130837895;
        public static final int number_focus = 2130837896;
        public static final int number_focused = 2130837897;
        public static final int number_pressed = 2130837898;
        public static final int number_special = 2130837899;
        public static final int number_special_focus = 2130837900;
        public static final int number_special_focused = 2130837901;
        public static final int number_special_pressed = 2130837902;
        public static final int number_typed = 2130837903;
        
        public static final int phonegreen;
        public static final int phonegreen2;
        public static final int phonered;
        public static final int phoneyellow;
        public static final int phoneyellow2;
        public static final int provider_field9 = 2130837909;
        
        public static final int qd_add_photo_bitmap;
        public static final int recording;
        public static final int red9 = 2130837912;
        public static final int red_focus9 = 2130837913;
        public static final int red_pressed9 = 2130837914;
        public static final int scross = 2130837915;
        public static final int selector_add_contact = 2130837916;
        public static final int selector_blue_button = 2130837917;
        public static final int selector_dialer_delete = 2130837918;
        
        public static final int selector_fake_number_typed = 2130837919;
        public static final int selector_green_button = 2130837920;
        public static final int selector_number_158 = 2130837921;
        
        public static final int selector_tab_contacts;
        
        public static final int selector_tab_dialer;
        
        public static final int selector_tab_history;
        
        public static final int selector_tab_quick_dial;
        public static final int selector_yellow_button = 2130837926;
        
        public static final int signal1;
        public static final int signal2;
        public static final int signal3;
        public static final int signal4 = 2130837930;
        
        public static final int signal5;
        public static final int star = 2130837932;
        
        public static final int sym_action_add;
        
        
        public static final int sym_action_view_contact;
        
        public static final int tab;
        public static final int tab_contacts = 2130837936;
        public static final int tab_contacts_default = 2130837937;
        public static final int tab_contacts_selected = 2130837938;
        public static final int tab_default = 2130837939;
        public static final int tab_dialer = 2130837940;
        public static final int tab_dialer_default = 2130837941;
        public static final int tab_dialer_selected = 2130837942;
        public static final int tab_history = 2130837943;
        public static final int tab_history_default = 2130837944;
        public static final int tab_history_selected = 2130837945;
        public static final int tab_quick_dial = 2130837946;
        public static final int tab_selected = 2130837947;
        public static final int tile = 2130837948;
        public static final int tile_default = 2130837949;
        public static final int tile_focused = 2130837950;
        public static final int tile_pressed = 2130837951;
        public static final int top_bar = 2130837952;
        
        
        public static final int unlocked;
        public static final int vm = 2130837954;
        public static final int vm_button = 2130837955;
        public static final int vm_button_focus = 2130837956;
        public static final int vm_button_press = 2130837957;
        public static final int white_half_alpha = 2130837958;

        static {
            
            arrow_down = 2130837508;
            
            arrow_up = 2130837516;
            
            bitmap_contacts_list_no_photo = 2130837519;
            
            bitmap_history_list_no_contact = 2130837520;
            bitmap_history_list_no_photo = 2130837521;
            bitmap_quick_dial_no_contact = 2130837522;
            bitmap_quick_dial_no_photo = 2130837523;
            
            
            button_call_inactive_selector = 2130837529;
            button_call_selector = 2130837530;
            
            
            call_photo = 2130837582;
            
            
            conn_indicator_changing_inout = 2130837604;
            conn_indicator_changing_out = 2130837605;
            conn_indicator_err = 2130837606;
            conn_indicator_inout = 2130837607;
            conn_indicator_out = 2130837608;
            
            
            
            edit = 2130837614;
            empty = 2130837615;
            empty_portrait = 2130837616;
            
            flag_afg = 2130837621;
            flag_aho = 2130837622;
            flag_aia = 2130837623;
            flag_alb = 2130837624;
            flag_alg = 2130837625;
            flag_and = 2130837626;
            flag_ang = 2130837627;
            flag_ant = 2130837628;
            flag_arg = 2130837629;
            flag_arm = 2130837630;
            flag_aru = 2130837631;
            flag_asa = 2130837632;
            flag_ata = 2130837633;
            flag_atf = 2130837634;
            flag_aus = 2130837635;
            flag_aut = 2130837636;
            flag_aze = 2130837637;
            flag_bah = 2130837638;
            flag_ban = 2130837639;
            flag_bar = 2130837640;
            flag_bdi = 2130837641;
            flag_bel = 2130837642;
            flag_ben = 2130837643;
            flag_ber = 2130837644;
            flag_bhu = 2130837645;
            flag_bih = 2130837646;
            flag_biz = 2130837647;
            flag_blr = 2130837648;
            flag_bol = 2130837649;
            flag_bot = 2130837650;
            flag_bra = 2130837651;
            flag_brn = 2130837652;
            flag_bru = 2130837653;
            flag_bul = 2130837654;
            flag_bur = 2130837655;
            flag_caf = 2130837656;
            flag_cam = 2130837657;
            flag_can = 2130837658;
            flag_cay = 2130837659;
            flag_cck = 2130837660;
            flag_cgo = 2130837661;
            flag_cha = 2130837662;
            flag_chi = 2130837663;
            flag_chn = 2130837664;
            flag_civ = 2130837665;
            flag_cmr = 2130837666;
            flag_cod = 2130837667;
            flag_cok = 2130837668;
            flag_col = 2130837669;
            flag_com = 2130837670;
            flag_cpv = 2130837671;
            flag_crc = 2130837672;
            flag_cro = 2130837673;
            flag_cub = 2130837674;
            flag_cxr = 2130837675;
            flag_cyp = 2130837676;
            flag_cze = 2130837677;
            flag_den = 2130837678;
            flag_dji = 2130837679;
            flag_dma = 2130837680;
            flag_dom = 2130837681;
            flag_ecu = 2130837682;
            flag_egy = 2130837683;
            flag_eri = 2130837684;
            flag_esa = 2130837685;
            flag_esh = 2130837686;
            flag_esp = 2130837687;
            flag_est = 2130837688;
            flag_eth = 2130837689;
            flag_fij = 2130837690;
            flag_fin = 2130837691;
            flag_flk = 2130837692;
            flag_fra = 2130837693;
            flag_fro = 2130837694;
            flag_fsm = 2130837695;
            flag_gab = 2130837696;
            flag_gam = 2130837697;
            flag_gbr = 2130837698;
            flag_gbs = 2130837699;
            flag_geo = 2130837700;
            flag_geq = 2130837701;
            flag_ger = 2130837702;
            flag_gha = 2130837703;
            flag_glp = 2130837704;
            flag_gre = 2130837705;
            flag_grl = 2130837706;
            flag_grn = 2130837707;
            flag_gua = 2130837708;
            flag_guf = 2130837709;
            flag_gui = 2130837710;
            flag_gum = 2130837711;
            flag_guy = 2130837712;
            flag_hai = 2130837713;
            flag_hkg = 2130837714;
            flag_hon = 2130837715;
            flag_hun = 2130837716;
            flag_ibv = 2130837717;
            flag_ina = 2130837718;
            flag_ind = 2130837719;
            flag_iot = 2130837720;
            flag_iri = 2130837721;
            flag_irl = 2130837722;
            flag_irq = 2130837723;
            flag_isl = 2130837724;
            flag_isr = 2130837725;
            flag_isv = 2130837726;
            flag_ita = 2130837727;
            flag_jam = 2130837728;
            flag_jor = 2130837729;
            flag_jpn = 2130837730;
            flag_kaz = 2130837731;
            flag_ken = 2130837732;
            flag_kgz = 2130837733;
            flag_kir = 2130837734;
            flag_kor = 2130837735;
            flag_ksa = 2130837736;
            flag_kuw = 2130837737;
            flag_lao = 2130837738;
            flag_lat = 2130837739;
            flag_lba = 2130837740;
            flag_lbr = 2130837741;
            flag_lca = 2130837742;
            flag_les = 2130837743;
            flag_lib = 2130837744;
            flag_lie = 2130837745;
            flag_ltu = 2130837746;
            flag_lux = 2130837747;
            flag_mac = 2130837748;
            flag_mad = 2130837749;
            flag_mar = 2130837750;
            flag_mas = 2130837751;
            flag_maw = 2130837752;
            flag_mda = 2130837753;
            flag_mdv = 2130837754;
            flag_mex = 2130837755;
            flag_mgl = 2130837756;
            flag_mhl = 2130837757;
            flag_mkd = 2130837758;
            flag_mli = 2130837759;
            flag_mlt = 2130837760;
            flag_mne = 2130837761;
            flag_mon = 2130837762;
            flag_moz = 2130837763;
            flag_mri = 2130837764;
            flag_mtn = 2130837765;
            flag_mtq = 2130837766;
            flag_mya = 2130837767;
            flag_myt = 2130837768;
            flag_nam = 2130837769;
            flag_nca = 2130837770;
            flag_ncl = 2130837771;
            flag_ned = 2130837772;
            flag_nep = 2130837773;
            flag_nfk = 2130837774;
            flag_ngr = 2130837775;
            flag_nig = 2130837776;
            flag_niu = 2130837777;
            flag_nor = 2130837778;
            flag_nru = 2130837779;
            flag_nzl = 2130837780;
            flag_oma = 2130837781;
            flag_pak = 2130837782;
            flag_pan = 2130837783;
            flag_par = 2130837784;
            flag_pcn = 2130837785;
            flag_per = 2130837786;
            flag_phi = 2130837787;
            flag_ple = 2130837788;
            flag_plw = 2130837789;
            flag_png = 2130837790;
            flag_pol = 2130837791;
            flag_por = 2130837792;
            flag_prk = 2130837793;
            flag_pur = 2130837794;
            flag_pyf = 2130837795;
            flag_qat = 2130837796;
            flag_reu = 2130837797;
            flag_rou = 2130837798;
            flag_rsa = 2130837799;
            flag_rus = 2130837800;
            flag_rwa = 2130837801;
            flag_sam = 2130837802;
            flag_sen = 2130837803;
            flag_sey = 2130837804;
            flag_sin = 2130837805;
            flag_skn = 2130837806;
            flag_sle = 2130837807;
            flag_slo = 2130837808;
            flag_smr = 2130837809;
            flag_sol = 2130837810;
            flag_som = 2130837811;
            flag_spm = 2130837812;
            flag_srb = 2130837813;
            flag_sri = 2130837814;
            flag_stp = 2130837815;
            flag_sud = 2130837816;
            flag_sui = 2130837817;
            flag_sur = 2130837818;
            flag_svk = 2130837819;
            flag_swe = 2130837820;
            flag_swz = 2130837821;
            flag_syr = 2130837822;
            flag_tan = 2130837823;
            flag_tca = 2130837824;
            flag_tga = 2130837825;
            flag_tha = 2130837826;
            flag_tjk = 2130837827;
            flag_tkm = 2130837828;
            flag_tls = 2130837829;
            flag_tog = 2130837830;
            flag_tpe = 2130837831;
            flag_tri = 2130837832;
            flag_tun = 2130837833;
            flag_tur = 2130837834;
            flag_tuv = 2130837835;
            flag_uae = 2130837836;
            flag_uga = 2130837837;
            flag_ukr = 2130837838;
            flag_uru = 2130837839;
            flag_usa = 2130837840;
            flag_uzb = 2130837841;
            flag_van = 2130837842;
            flag_vat = 2130837843;
            flag_ven = 2130837844;
            flag_vie = 2130837845;
            flag_vin = 2130837846;
            flag_wlf = 2130837847;
            flag_yem = 2130837848;
            flag_zam = 2130837849;
            flag_zim = 2130837850;
            generic = 2130837851;
            grayin = 2130837852;
            grayout = 2130837853;
            
            
            ic_call_failed = 2130837855;
            ic_call_forward = 2130837856;
            ic_call_incoming = 2130837857;
            ic_call_missed = 2130837858;
            ic_call_outgoing = 2130837859;
            
            
            
            
            
            
            
            
            
            icon = 2130837876;
            
            list_child_background = 2130837878;
            locked = 2130837879;
            locked_green_m = 2130837880;
            locked_red_m = 2130837881;
            logo = 2130837882;
            logo2 = 2130837883;
            
            
            
            
            
            phonegreen = 2130837904;
            phonegreen2 = 2130837905;
            phonered = 2130837906;
            phoneyellow = 2130837907;
            phoneyellow2 = 2130837908;
            
            qd_add_photo_bitmap = 2130837910;
            recording = 2130837911;
            
            
            selector_tab_contacts = 2130837922;
            
            selector_tab_dialer = 2130837923;
            
            selector_tab_history = 2130837924;
            
            selector_tab_quick_dial = 2130837925;
            
            signal1 = 2130837927;
            signal2 = 2130837928;
            signal3 = 2130837929;
            
            signal5 = 2130837931;
            
            sym_action_add = 2130837933;
            
            
            sym_action_view_contact = 2130837934;
            
            tab = 2130837935;
            
            
            
            
            
            
            
            
            
            unlocked = 2130837953;
            
            
            
        }
    }

    public static final class id {
        public static final int FacebookShareButton = 2131493016;
        public static final int FacebookShareNotButton = 2131493017;
        public static final int about_android_version;
        public static final int about_code;
        public static final int about_credits;
        public static final int about_credits_layout;
        public static final int about_help;
        public static final int about_library_version;
        public static final int about_link;
        public static final int about_model;
        public static final int about_normal;
        public static final int about_normal_layout;
        public static final int about_support;
        public static final int about_version;
        public static final int about_web;
        public static final int account;
        public static final int action;
        public static final int actions;
        public static final int add;
        public static final int addondetails_buy_android;
        public static final int addondetails_buy_layout;
        public static final int addondetails_buy_pc;
        public static final int addondetails_description;
        public static final int addondetails_enabled;
        public static final int addondetails_title;
        public static final int addons_g729;
        public static final int addons_g729_panel;
        public static final int addons_restore;
        public static final int addons_zrtp;
        public static final int addons_zrtp_panel;
        public static final int advanced_audio_mode;
        public static final int answer;
        public static final int attended_transfer;
        public static final int back_to_call;
        public static final int balance;
        public static final int buy_with_pc_code;
        public static final int buy_with_pc_url;
        public static final int call;
        public static final int call_locked_layout;
        public static final int call_locked_press_menu;
        public static final int call_recording_settings_delete_spinner;
        public static final int call_recording_settings_multichannel;
        public static final int call_recording_settings_record_all;
        public static final int call_recording_settings_warning_beep;
        public static final int calls;
        public static final int cancel;
        public static final int close;
        public static final int codec;
        public static final int conference;
        public static final int controls_globe;
        public static final int controls_globe_layout;
        public static final int controls_gsm;
        public static final int count;
        public static final int country;
        public static final int coupondetails_buy_android;
        public static final int coupondetails_buy_layout;
        public static final int coupondetails_description;
        public static final int coupondetails_enabled;
        public static final int coupondetails_request;
        public static final int coupondetails_title;
        public static final int coupons_g729;
        public static final int date;
        public static final int description;
        public static final int dial_button_0;
        public static final int dial_button_1;
        public static final int dial_button_2;
        public static final int dial_button_3;
        public static final int dial_button_4;
        public static final int dial_button_5;
        public static final int dial_button_6;
        public static final int dial_button_7;
        public static final int dial_button_8;
        public static final int dial_button_9;
        public static final int dial_button_add;
        public static final int dial_button_asta;
        public static final int dial_button_call;
        public static final int dial_button_delete;
        public static final int dial_button_extra;
        public static final int dial_button_gsm;
        public static final int dial_button_hash;
        public static final int dial_button_sms;
        public static final int dial_button_vm;
        public static final int dial_country;
        public static final int dial_country_layout;
        public static final int dial_flag;
        public static final int dial_layout;
        public static final int dial_provider;
        public static final int dial_scross;
        public static final int dial_settings;
        public static final int dial_text;
        public static final int dial_top_bar;
        public static final int dial_voice_mail_note;
        public static final int dialer_dialing_left_top_text;
        public static final int dismiss;
        public static final int dont_trust;
        public static final int dtmf_layout;
        public static final int dtmf_text;
        public static final int dtmf_xbutton;
        public static final int duration;
        public static final int edit;
        
        public static final int edit_caller_id;
        public static final int form_priority_dialog_table = 2131493018;
        public static final int group;
        public static final int hangup;
        public static final int hardware_lock_layout;
        public static final int header;
        public static final int hold;
        public static final int icon;
        public static final int ignore;
        public static final int image;
        public static final int inflatable_layout_bottom;
        public static final int input_boost_seek_bar;
        public static final int item;
        public static final int jitter;
        public static final int join;
        public static final int keypad;
        public static final int keypad_0;
        public static final int keypad_1;
        public static final int keypad_2;
        public static final int keypad_3;
        public static final int keypad_4;
        public static final int keypad_5;
        public static final int keypad_6;
        public static final int keypad_7;
        public static final int keypad_8;
        public static final int keypad_9;
        public static final int keypad_hash;
        public static final int keypad_star;
        public static final int label;
        public static final int loading;
        public static final int log_layout_log_sdcard;
        public static final int log_layout_log_sip;
        public static final int log_log_sdcard;
        public static final int log_log_sip;
        public static final int main;
        public static final int menu_account_delete;
        public static final int menu_account_disable;
        public static final int menu_account_enable;
        public static final int menu_clear;
        public static final int menu_clear_history;
        public static final int menu_clear_history_missed;
        public static final int menu_contacts;
        public static final int menu_delete_contact;
        public static final int menu_delete_recording;
        public static final int menu_dialer_exit;
        public static final int menu_dialer_hide;
        public static final int menu_edit;
        public static final int menu_edit_contact;
        public static final int menu_import_contacts;
        public static final int menu_new_contact;
        public static final int menu_remove_history;
        public static final int menu_remove_icon;
        public static final int menu_search;
        public static final int menu_settings;
        public static final int menu_sip_log_move_to;
        public static final int menu_sip_log_save;
        public static final int message_caller_id;
        public static final int message_text;
        public static final int message_title;
        public static final int mute;
        public static final int name;
        public static final int number;
        public static final int other_lock_in_call;
        public static final int other_reboot_notify;
        public static final int other_reboot_start;
        public static final int other_use_hardware_lock;
        public static final int other_use_proximity_sensor;
        public static final int output_boost_seek_bar;
        public static final int packet_loss;
        public static final int pager;
        public static final int photo;
        public static final int preferences_advanced;
        public static final int preferences_call_recording;
        public static final int preferences_call_recording_layout;
        public static final int preferences_controls;
        public static final int preferences_logging;
        public static final int preferences_other;
        public static final int preferences_sound;
        public static final int preferences_wifi;
        public static final int preferences_zrtp;
        public static final int preferences_zrtp_layout;
        public static final int primary;
        public static final int providers_dialog_table;
        public static final int quick_dial_caption;
        public static final int rate;
        public static final int record;
        public static final int record_all_layout;
        public static final int recorded;
        public static final int recording;
        public static final int recording_copy;
        public static final int recording_duration;
        public static final int recording_layout = 2131493056;
        public static final int recording_mail;
        public static final int recording_open;
        public static final int recording_play;
        public static final int recording_position;
        public static final int recording_seeker;
        public static final int reject;
        public static final int result;
        public static final int retry;
        public static final int ringtone;
        public static final int save;
        public static final int screen_lock_layout = 2131493031;
        public static final int section;
        public static final int secure_image;
        public static final int secure_layout;
        public static final int secure_text;
        public static final int settings_about;
        public static final int settings_addons;
        public static final int settings_help = 2131493069;
        public static final int settings_preferences;
        public static final int settings_share;
        public static final int settings_sip_accounts;
        public static final int settings_sip_log;
        public static final int settings_sip_log_layout;
        public static final int share_email;
        public static final int share_facebook;
        public static final int share_review;
        public static final int signal;
        public static final int sip_accounts_add_new;
        public static final int sip_accounts_disabled;
        public static final int sip_accounts_enabled;
        public static final int sip_accounts_icon_legend_table;
        public static final int sip_accounts_icon_legend_text;
        public static final int sip_log_clear;
        public static final int sip_log_copy_all;
        public static final int sip_log_log;
        public static final int sip_log_mover_ok;
        public static final int sip_log_mover_seek_bar;
        public static final int sip_log_send_to_dorvezo;
        public static final int sound_settings_aec;
        public static final int sound_settings_aec_layout;
        public static final int sound_settings_agc;
        public static final int sound_settings_bluetooth;
        public static final int sound_settings_bluetooth_layout;
        public static final int sound_settings_bluetooth_text;
        public static final int sound_settings_bns;
        public static final int sound_settings_input_boost_seek_bar;
        public static final int sound_settings_key_beep;
        public static final int sound_settings_latency;
        public static final int sound_settings_output_boost_seek_bar;
        public static final int sound_settings_output_volume_seek_bar;
        public static final int sound_settings_remember_audio;
        public static final int speaker;
        public static final int split;
        public static final int state;
        public static final int table;
        public static final int time;
        public static final int title;
        public static final int transfer;
        public static final int trust;
        public static final int type;
        public static final int verified;
        public static final int wi_fi_type;
        public static final int workspace;
        public static final int workspace_functions;
        public static final int workspace_keypad;
        public static final int workspace_volume = 2131492967;
        public static final int zrtp_clear_cache;
        public static final int zrtp_prefer_dh2k;
        public static final int zrtp_prefer_two_words;

        static {
            
            about_android_version = 2131492869;
            about_code = 2131492871;
            about_credits = 2131492874;
            about_credits_layout = 2131492875;
            
            about_help = 2131492865;
            about_library_version = 2131492868;
            about_link = 2131492873;
            about_model = 2131492870;
            about_normal = 2131492876;
            
            about_normal_layout = 2131492872;
            about_support = 2131492866;
            about_version = 2131492867;
            about_web = 2131492864;
            account = 2131492930;
            action = 2131492970;
            actions = 2131492952;
            
            add = 2131493054;
            addondetails_buy_android = 2131492881;
            addondetails_buy_layout = 2131492880;
            addondetails_buy_pc = 2131492882;
            addondetails_description = 2131492879;
            addondetails_enabled = 2131492878;
            
            addondetails_title = 2131492877;
            addons_g729 = 2131492884;
            addons_g729_panel = 2131492883;
            addons_restore = 2131492887;
            addons_zrtp = 2131492886;
            addons_zrtp_panel = 2131492885;
            advanced_audio_mode = 2131492888;
            answer = 2131492900;
            
            attended_transfer = 2131492916;
            back_to_call = 2131492889;
            
            balance = 2131492929;
            buy_with_pc_code = 2131492891;
            buy_with_pc_url = 2131492890;
            call = 2131492975;
            call_locked_layout = 2131492953;
            call_locked_press_menu = 2131492954;
            call_recording_settings_delete_spinner = 2131492958;
            call_recording_settings_multichannel = 2131492957;
            call_recording_settings_record_all = 2131492956;
            call_recording_settings_warning_beep = 2131492959;
            
            calls = 2131492918;
            cancel = 2131493052;
            close = 2131492904;
            codec = 2131492931;
            conference = 2131492951;
            controls_globe = 2131492978;
            controls_globe_layout = 2131492977;
            controls_gsm = 2131492976;
            count = 2131493022;
            country = 2131492923;
            coupondetails_buy_android = 2131492984;
            coupondetails_buy_layout = 2131492982;
            coupondetails_description = 2131492981;
            coupondetails_enabled = 2131492980;
            coupondetails_request = 2131492983;
            coupondetails_title = 2131492979;
            coupons_g729 = 2131492985;
            date = 2131493024;
            description = 2131493050;
            dial_button_0 = 2131493007;
            dial_button_1 = 2131492997;
            dial_button_2 = 2131492998;
            dial_button_3 = 2131492999;
            dial_button_4 = 2131493000;
            dial_button_5 = 2131493001;
            dial_button_6 = 2131493002;
            dial_button_7 = 2131493003;
            dial_button_8 = 2131493004;
            dial_button_9 = 2131493005;
            dial_button_add = 2131493009;
            dial_button_asta = 2131493006;
            dial_button_call = 2131493011;
            dial_button_delete = 2131493012;
            dial_button_extra = 2131493013;
            dial_button_gsm = 2131493014;
            dial_button_hash = 2131493008;
            dial_button_sms = 2131493015;
            dial_button_vm = 2131493010;
            dial_country = 2131492994;
            dial_country_layout = 2131492992;
            dial_flag = 2131492993;
            dial_layout = 2131492986;
            dial_provider = 2131492989;
            dial_scross = 2131492996;
            dial_settings = 2131492991;
            dial_text = 2131492995;
            
            dial_top_bar = 2131492987;
            dial_voice_mail_note = 2131492990;
            dialer_dialing_left_top_text = 2131492988;
            dismiss = 2131492899;
            dont_trust = 2131492897;
            dtmf_layout = 2131492933;
            dtmf_text = 2131492934;
            
            dtmf_xbutton = 2131492935;
            duration = 2131492924;
            edit = 2131493053;
            
            edit_caller_id = 2131492895;
            
            group = 2131492913;
            hangup = 2131492905;
            hardware_lock_layout = 2131493033;
            
            header = 2131492968;
            hold = 2131492910;
            icon = 2131493021;
            ignore = 2131492901;
            image = 2131493064;
            inflatable_layout_bottom = 2131492950;
            input_boost_seek_bar = 2131492963;
            item = 2131492948;
            jitter = 2131492961;
            join = 2131492914;
            keypad = 2131492909;
            keypad_0 = 2131492946;
            keypad_1 = 2131492936;
            keypad_2 = 2131492937;
            keypad_3 = 2131492938;
            keypad_4 = 2131492939;
            keypad_5 = 2131492940;
            keypad_6 = 2131492941;
            keypad_7 = 2131492942;
            keypad_8 = 2131492943;
            keypad_9 = 2131492944;
            keypad_hash = 2131492947;
            keypad_star = 2131492945;
            label = 2131492917;
            loading = 2131493046;
            log_layout_log_sdcard = 2131493027;
            log_layout_log_sip = 2131493025;
            log_log_sdcard = 2131493028;
            log_log_sip = 2131493026;
            main = 2131492906;
            menu_account_delete = 2131493104;
            menu_account_disable = 2131493106;
            menu_account_enable = 2131493105;
            menu_clear = 2131493120;
            menu_clear_history = 2131493117;
            menu_clear_history_missed = 2131493118;
            menu_contacts = 2131493119;
            menu_delete_contact = 2131493108;
            menu_delete_recording = 2131493116;
            menu_dialer_exit = 2131493112;
            menu_dialer_hide = 2131493113;
            menu_edit = 2131493122;
            menu_edit_contact = 2131493107;
            menu_import_contacts = 2131493111;
            menu_new_contact = 2131493110;
            menu_remove_history = 2131493115;
            menu_remove_icon = 2131493121;
            menu_search = 2131493109;
            menu_settings = 2131493114;
            menu_sip_log_move_to = 2131493123;
            menu_sip_log_save = 2131493124;
            message_caller_id = 2131492893;
            message_text = 2131492894;
            message_title = 2131492892;
            mute = 2131492907;
            name = 2131492919;
            number = 2131492971;
            other_lock_in_call = 2131493032;
            other_reboot_notify = 2131493030;
            other_reboot_start = 2131493029;
            other_use_hardware_lock = 2131493034;
            other_use_proximity_sensor = 2131493035;
            output_boost_seek_bar = 2131492962;
            packet_loss = 2131492960;
            pager = 2131492949;
            photo = 2131492932;
            preferences_advanced = 2131493040;
            preferences_call_recording = 2131493037;
            preferences_call_recording_layout = 2131493036;
            preferences_controls = 2131493045;
            preferences_logging = 2131493042;
            preferences_other = 2131493041;
            preferences_sound = 2131493038;
            preferences_wifi = 2131493039;
            preferences_zrtp = 2131493044;
            preferences_zrtp_layout = 2131493043;
            primary = 2131492973;
            providers_dialog_table = 2131493048;
            quick_dial_caption = 2131493049;
            rate = 2131492972;
            record = 2131492911;
            
            record_all_layout = 2131492955;
            recorded = 2131492927;
            recording = 2131492928;
            recording_copy = 2131493062;
            recording_duration = 2131493057;
            recording_mail = 2131493063;
            recording_open = 2131493061;
            recording_play = 2131493060;
            recording_position = 2131493058;
            recording_seeker = 2131493059;
            reject = 2131492902;
            result = 2131493023;
            retry = 2131492903;
            ringtone = 2131492969;
            save = 2131493051;
            section = 2131492974;
            
            secure_image = 2131492921;
            secure_layout = 2131492920;
            secure_text = 2131492922;
            settings_about = 2131493068;
            settings_addons = 2131493067;
            settings_preferences = 2131493066;
            settings_share = 2131493070;
            settings_sip_accounts = 2131493065;
            settings_sip_log = 2131493072;
            settings_sip_log_layout = 2131493071;
            share_email = 2131493075;
            share_facebook = 2131493073;
            share_review = 2131493074;
            signal = 2131492926;
            sip_accounts_add_new = 2131493076;
            sip_accounts_disabled = 2131493078;
            sip_accounts_enabled = 2131493077;
            sip_accounts_icon_legend_table = 2131493080;
            sip_accounts_icon_legend_text = 2131493079;
            
            
            
            sip_log_clear = 2131493082;
            sip_log_copy_all = 2131493083;
            sip_log_log = 2131493081;
            sip_log_mover_ok = 2131493086;
            sip_log_mover_seek_bar = 2131493085;
            sip_log_send_to_dorvezo = 2131493084;
            sound_settings_aec = 2131493097;
            sound_settings_aec_layout = 2131493096;
            sound_settings_agc = 2131493095;
            sound_settings_bluetooth = 2131493092;
            sound_settings_bluetooth_layout = 2131493091;
            
            sound_settings_bluetooth_text = 2131493093;
            sound_settings_bns = 2131493099;
            sound_settings_input_boost_seek_bar = 2131493090;
            sound_settings_key_beep = 2131493094;
            sound_settings_latency = 2131493098;
            sound_settings_output_boost_seek_bar = 2131493089;
            sound_settings_output_volume_seek_bar = 2131493088;
            sound_settings_remember_audio = 2131493087;
            speaker = 2131492908;
            split = 2131492915;
            state = 2131492925;
            table = 2131493055;
            time = 2131493020;
            title = 2131493047;
            transfer = 2131492912;
            trust = 2131492898;
            type = 2131493019;
            verified = 2131492896;
            wi_fi_type = 2131493100;
            workspace = 2131492964;
            workspace_functions = 2131492966;
            workspace_keypad = 2131492965;
            
            zrtp_clear_cache = 2131493103;
            zrtp_prefer_dh2k = 2131493102;
            zrtp_prefer_two_words = 2131493101;
        }
    }

    public static final class layout {
        public static final int about;
        public static final int addondetails;
        public static final int addons;
        public static final int advanced;
        public static final int back_to_call = 2130903044;
        public static final int buy_with_pc;
        public static final int call_actions = 2130903046;
        public static final int call_functions = 2130903047;
        public static final int call_group_collapsed;
        public static final int call_group_expanded;
        public static final int call_item;
        public static final int call_keypad = 2130903051;
        public static final int call_list;
        public static final int call_recording_settings;
        public static final int call_volume = 2130903054;
        public static final int call_workspace = 2130903055;
        public static final int contact_detail;
        public static final int contact_detail_item;
        public static final int contact_item;
        public static final int contact_list;
        public static final int controls;
        public static final int coupondetails;
        public static final int coupons;
        public static final int dialer;
        public static final int dialpad = 2130903064;
        public static final int facebook_dialog = 2130903065;
        public static final int form_priority_list_dialog = 2130903066;
        public static final int history_detail;
        public static final int history_detail_item;
        public static final int history_item;
        public static final int history_list;
        public static final int list_section;
        public static final int logging;
        public static final int main_tab;
        public static final int other;
        public static final int preferences;
        public static final int provider_item;
        public static final int provider_list;
        public static final int providers_dialog;
        public static final int quick_dial_edit;
        public static final int quick_dial_item = 2130903080;
        public static final int quick_dial_table;
        public static final int recording;
        public static final int remember;
        public static final int remote_view_notification;
        public static final int settings;
        public static final int share_with_friends;
        public static final int sip_accounts;
        public static final int sip_log;
        public static final int sip_log_mover;
        public static final int sound_settings;
        public static final int top_tab_text_view;
        public static final int wifi;
        public static final int zrtp_settings;

        static {
            about = 2130903040;
            addondetails = 2130903041;
            addons = 2130903042;
            advanced = 2130903043;
            buy_with_pc = 2130903045;
            call_group_collapsed = 2130903048;
            call_group_expanded = 2130903049;
            call_item = 2130903050;
            call_list = 2130903052;
            call_recording_settings = 2130903053;
            contact_detail = 2130903056;
            contact_detail_item = 2130903057;
            contact_item = 2130903058;
            contact_list = 2130903059;
            controls = 2130903060;
            coupondetails = 2130903061;
            coupons = 2130903062;
            dialer = 2130903063;
            history_detail = 2130903067;
            history_detail_item = 2130903068;
            history_item = 2130903069;
            history_list = 2130903070;
            list_section = 2130903071;
            logging = 2130903072;
            main_tab = 2130903073;
            other = 2130903074;
            preferences = 2130903075;
            provider_item = 2130903076;
            provider_list = 2130903077;
            providers_dialog = 2130903078;
            quick_dial_edit = 2130903079;
            quick_dial_table = 2130903081;
            recording = 2130903082;
            remember = 2130903083;
            remote_view_notification = 2130903084;
            settings = 2130903085;
            share_with_friends = 2130903086;
            sip_accounts = 2130903087;
            sip_log = 2130903088;
            sip_log_mover = 2130903089;
            
            sound_settings = 2130903090;
            top_tab_text_view = 2130903091;
            wifi = 2130903092;
            zrtp_settings = 2130903093;
        }
    }

    public static final class menu {
        
        public static final int account_menu;
        public static final int account_menu_disabled;
        public static final int account_menu_enabled;
        public static final int contact_detail;
        public static final int contact_list;
        public static final int dialer_menu;
        public static final int history_detail;
        public static final int history_list;
        public static final int quick_dial_edit;
        public static final int quick_dial_table;
        public static final int sip_log_menu;

        static {
            account_menu = 2131427328;
            account_menu_disabled = 2131427329;
            account_menu_enabled = 2131427330;
            contact_detail = 2131427331;
            contact_list = 2131427332;
            dialer_menu = 2131427333;
            history_detail = 2131427334;
            history_list = 2131427335;
            quick_dial_edit = 2131427336;
            quick_dial_table = 2131427337;
            sip_log_menu = 2131427338;
        }
    }

    public static final class raw {
        public static final int accounttemplate;
        public static final int advanced;
        public static final int codec;
        public static final int codec3g;
        public static final int dtmf;
        public static final int editaccount;
        public static final int gsminterruption;
        public static final int newaccount;
        public static final int outboundproxy;
        public static final int ringtone_bb;
        public static final int ringtone_bl;
        public static final int ringtone_br;
        public static final int ringtone_cy;
        public static final int ringtone_dd;
        public static final int ringtone_dm;
        public static final int ringtone_dr;
        public static final int ringtone_hc;
        public static final int ringtone_jz1;
        public static final int ringtone_jz2;
        public static final int ringtone_jz3;
        public static final int ringtone_op;
        public static final int ringtone_ra;
        public static final int ringtone_rp;
        public static final int ringtone_sb;
        public static final int srtp;

        static {
            accounttemplate = 2131034112;
            advanced = 2131034113;
            codec = 2131034114;
            codec3g = 2131034115;
            
            dtmf = 2131034116;
            editaccount = 2131034117;
            gsminterruption = 2131034118;
            newaccount = 2131034119;
            outboundproxy = 2131034120;
            ringtone_bb = 2131034121;
            ringtone_bl = 2131034122;
            ringtone_br = 2131034123;
            ringtone_cy = 2131034124;
            ringtone_dd = 2131034125;
            ringtone_dm = 2131034126;
            ringtone_dr = 2131034127;
            ringtone_hc = 2131034128;
            ringtone_jz1 = 2131034129;
            ringtone_jz2 = 2131034130;
            ringtone_jz3 = 2131034131;
            ringtone_op = 2131034132;
            ringtone_ra = 2131034133;
            ringtone_rp = 2131034134;
            ringtone_sb = 2131034135;
            srtp = 2131034136;
        }
    }

    public static final class string {
        public static final int about = 2131099761;
        public static final int about_help;
        public static final int about_help_link;
        public static final int about_html;
        public static final int about_support;
        public static final int about_support_address;
        public static final int about_support_subject;
        
        public static final int dorvezo_softphone_description = 2131099916;
        
        public static final int dorvezo_softphone_make_call = 2131099917;
        
        public static final int activate;
        
        
        public static final int add_new_provider = 2131099770;
        
        public static final int addon_details = 2131099909;
        public static final int addons = 2131099764;
        
        public static final int advanced = 2131099824;
        public static final int advanced_settings;
        public static final int alert_delete_contact;
        public static final int android_version;
        public static final int answer = 2131099933;
        public static final int app_name;
        public static final int april = 2131099887;
        public static final int are_you_sure;
        public static final int att_transfer_one_call;
        public static final int attended;
        public static final int audio_mode = 2131099825;
        public static final int audio_mode_head = 2131099826;
        public static final int august = 2131099891;
        public static final int auth_username;
        public static final int autodetect;
        
        public static final int automatic_microphone_gain = 2131099837;
        public static final int automatic_microphone_gain_long = 2131099838;
        public static final int back_to_call;
        
        public static final int beep_15 = 2131099873;
        
        public static final int bluetooth_22;
        public static final int build;
        
        public static final int buy = 2131099702;
        public static final int buy_in_browser = 2131100036;
        
        public static final int buy_with_android_browser;
        public static final int buy_with_pc_browser;
        public static final int cache_mismatch;
        public static final int call = 2131100126;
        public static final int call_active;
        
        public static final int call_again;
        public static final int call_back = 2131100037;
        
        public static final int call_back_to = 2131100038;
        public static final int call_history_result_accepted = 2131099649;
        
        public static final int call_history_result_answered = 2131099653;
        public static final int call_history_result_busy = 2131099652;
        public static final int call_history_result_canceled = 2131099655;
        public static final int call_history_result_error = 2131099656;
        public static final int call_history_result_fehler = 2131099659;
        public static final int call_history_result_forwarded = 2131099657;
        public static final int call_history_result_initiated = 2131099658;
        public static final int call_history_result_missed = 2131099650;
        public static final int call_history_result_rejected = 2131099651;
        public static final int call_history_result_unanswered = 2131099654;
        public static final int call_in_progress;
        
        
        public static final int call_number;
        public static final int call_recording = 2131099790;
        
        public static final int call_recording_failed;
        
        public static final int call_screen_locked = 2131099969;
        public static final int call_state_busy = 2131099663;
        public static final int call_state_error = 2131099668;
        
        public static final int call_state_established = 2131099662;
        public static final int call_state_incoming = 2131099664;
        public static final int call_state_missed = 2131099665;
        public static final int call_state_ringing = 2131099661;
        public static final int call_state_terminated = 2131099666;
        public static final int call_state_trying = 2131099660;
        public static final int call_state_unauthorized = 2131099667;
        public static final int call_using;
        
        public static final int caller_id;
        
        public static final int can_not_create_account;
        public static final int can_not_read_providers;
        
        
        public static final int cancel;
        public static final int cancel_transfer;
        public static final int cannot_read;
        
        
        public static final int choose_voip = 2131099757;
        
        
        public static final int clear;
        public static final int clear_zrtp_cache;
        public static final int clears_all_shared = 2131099813;
        public static final int close = 2131099937;
        public static final int code_snippets = 2131099922;
        
        public static final int codecs = 2131099903;
        public static final int codecs_for_3g;
        
        public static final int codecs_for_wifi;
        
        
        public static final int conference;
        public static final int confirm;
        
        public static final int connection_failed;
        public static final int contact = 2131100018;
        
        public static final int contacts;
        public static final int controls = 2131099805;
        
        public static final int copy;
        public static final int copy_all = 2131099777;
        public static final int copyright_dorvezo = 2131099918;
        public static final int coupon_activated;
        public static final int coupon_code;
        public static final int coupon_details = 2131100057;
        public static final int coupon_in_use;
        
        public static final int coupons;
        public static final int credits = 2131099919;
        
        public static final int custom_label;
        public static final int december = 2131099895;
        
        public static final int default_facebook_post;
        public static final int delete;
        public static final int delete_account;
        public static final int delete_account_short;
        public static final int delete_after = 2131099862;
        public static final int delete_all;
        public static final int delete_all_calls;
        public static final int delete_missed;
        public static final int delete_missed_calls;
        public static final int delete_quickdial;
        
        
        public static final int demo_version;
        
        public static final int description;
        
        public static final int design = 2131099921;
        public static final int dialer;
        public static final int dialing_key_beep = 2131099832;
        public static final int dialing_key_beep_long = 2131099833;
        public static final int disable = 2131099686;
        public static final int disabled_accounts = 2131099768;
        public static final int disabled_codecs;
        public static final int disabled_dtmf_modes;
        public static final int discover_global_ip;
        public static final int dismiss = 2131099939;
        public static final int display_name;
        public static final int domain;
        
        
        public static final int dont_trust_pbx = 2131099942;
        public static final int dtmf_mode;
        public static final int duration = 2131100044;
        public static final int echo_cancellation = 2131099839;
        public static final int echo_cancellation_long = 2131099840;
        
        public static final int edit = 2131099684;
        
        public static final int edit_program_settings = 2131099758;
        
        public static final int empty;
        public static final int empty_history = 2131099726;
        
        public static final int enable = 2131099685;
        public static final int enable_prefer_dh2k = 2131099812;
        public static final int enabled_codecs;
        public static final int enabled_dtmf_modes;
        public static final int enrolled_offering_enrollment;
        
        public static final int enter_coupon_code;
        public static final int enter_sip_details;
        public static final int error;
        
        public static final int eula = 2131100055;
        public static final int exit;
        public static final int exit_warning;
        public static final int expires;
        public static final int facebook_authentication_cancelled;
        public static final int facebook_authentication_failed;
        public static final int facebook_post_cancelled;
        public static final int facebook_post_failed;
        public static final int failed_to_dial_vm;
        public static final int february = 2131099885;
        public static final int file_copy_error;
        public static final int file_copy_ok;
        public static final int force_packet_time;
        public static final int friday = 2131099900;
        public static final int g1_account = 2131100131;
        public static final int g729;
        public static final int g729_description;
        public static final int google_voice;
        
        
        public static final int group;
        public static final int gsm_behavior = 2131100068;
        public static final int gsm_do_nothing;
        public static final int gsm_on_hold;
        public static final int gsm_play_message;
        public static final int hangup = 2131099938;
        public static final int hardware_lock = 2131099817;
        public static final int hardware_lock_description = 2131099818;
        public static final int help = 2131099766;
        public static final int hide;
        public static final int higher_packet_times;
        
        public static final int history;
        public static final int hold = 2131099961;
        public static final int hold_on_keys;
        public static final int honor_remote_codecs;
        public static final int honor_remote_codecs_long;
        public static final int icon_legend = 2131099769;
        public static final int if_already_bought = 2131099908;
        public static final int ignore = 2131099934;
        
        public static final int incoming_call;
        public static final int incoming_cals;
        
        public static final int input_boost = 2131099956;
        public static final int invalid_coupon_code;
        public static final int invalid_name;
        public static final int invalid_number;
        
        public static final int is_not_registered;
        
        
        
        
        
        public static final int jitter;
        
        public static final int january = 2131099884;
        
        public static final int join = 2131099963;
        public static final int july = 2131099890;
        public static final int june = 2131099889;
        public static final int keep_forever;
        public static final int key_agreement = 2131099809;
        public static final int key_exchange;
        public static final int keypad = 2131099960;
        public static final int library;
        public static final int license_code;
        public static final int list_sip = 2131099767;
        
        public static final int loading;
        public static final int loading_account_types;
        public static final int lock_admin_explanation;
        public static final int lock_call_screen = 2131099815;
        public static final int lock_call_screen_description = 2131099816;
        
        public static final int log_sdcard = 2131099802;
        public static final int log_sip_traffic = 2131099791;
        public static final int logging = 2131099821;
        
        public static final int login_string;
        
        
        public static final int mail = 2131100049;
        public static final int main = 2131099957;
        public static final int march = 2131099886;
        public static final int may = 2131099888;
        public static final int menu_call_contact;
        
        public static final int menu_clear_history = 2131099727;
        public static final int menu_clear_history_missed = 2131099728;
        public static final int menu_create_contact;
        public static final int menu_delete_contact;
        public static final int menu_delete_recording = 2131099734;
        
        public static final int menu_edit_contact;
        
        public static final int menu_edit_number = 2131099729;
        public static final int menu_import_contacts = 2131099747;
        public static final int menu_make_default_number;
        public static final int menu_new_contact = 2131099746;
        public static final int menu_play_recording;
        public static final int menu_remove_history;
        
        public static final int menu_remove_icon = 2131099720;
        
        public static final int menu_remove_quickdial = 2131099721;
        public static final int menu_search = 2131099745;
        public static final int menu_view_contact;
        public static final int message_written_to_facebook_wall;
        public static final int mode_autodetect_long = 2131099830;
        public static final int mode_in_call_long = 2131099828;
        public static final int mode_in_communication_long = 2131099829;
        public static final int mode_normal_long = 2131099827;
        public static final int model_number;
        public static final int monday = 2131099896;
        
        public static final int month;
        public static final int months24;
        public static final int months5;
        public static final int move_the_dtmf;
        public static final int move_thecodecs;
        public static final int move_to = 2131099778;
        public static final int multichannel = 2131099861;
        public static final int must_buy_softphone;
        
        public static final int mute = 2131099958;
        public static final int name = 2131099715;
        public static final int new_sip_account;
        public static final int no = 2131099680;
        public static final int no_accounts;
        public static final int no_android_market;
        public static final int no_contacts = 2131099742;
        public static final int no_matching_contacts;
        public static final int no_net;
        
        public static final int no_network_connection;
        public static final int no_subactivity;
        
        public static final int no_suitable_calls;
        
        
        public static final int no_wifi;
        public static final int noise_suppression = 2131099841;
        public static final int noise_suppression_long = 2131099842;
        public static final int normal_mode = 2131099800;
        public static final int november = 2131099894;
        public static final int number = 2131099716;
        
        
        public static final int number_calls_formatter;
        public static final int october = 2131099893;
        public static final int off;
        public static final int offering_enrollment;
        public static final int ok;
        public static final int on;
        public static final int on_gsm_call = 2131100067;
        
        public static final int on_hold;
        public static final int only_one_call;
        public static final int open = 2131100047;
        
        
        public static final int other = 2131099822;
        public static final int outgoing_call;
        public static final int output_boost = 2131099955;
        public static final int output_volume = 2131099954;
        public static final int own_track = 2131099871;
        public static final int packet_loss;
        public static final int packet_time;
        public static final int party_name;
        public static final int password;
        public static final int pbx_name;
        public static final int phone_no = 2131100130;
        public static final int phone_number = 2131100129;
        public static final int photo_picker;
        
        public static final int placed_on_hold;
        public static final int play;
        public static final int please_also_send = 2131099788;
        public static final int please_buy;
        public static final int please_compare;
        public static final int please_connect_to_network;
        public static final int please_enter_description;
        public static final int please_enter_filename;
        public static final int please_make_sure_vm;
        public static final int position = 2131100045;
        public static final int post_log_failed = 2131099789;
        public static final int powered_by = 2131099923;
        public static final int prefer_dh2k = 2131099810;
        public static final int prefer_two_words = 2131099808;
        public static final int preferences = 2131099760;
        public static final int press_menu_unlock = 2131099970;
        
        public static final int program_version;
        public static final int programming = 2131099920;
        public static final int protect_from_deleting = 2131100046;
        
        public static final int proxy;
        public static final int proxy_port;
        public static final int question = 2131099688;
        public static final int quick_dial;
        public static final int really_exit;
        public static final int record = 2131099950;
        public static final int record_all = 2131099860;
        public static final int record_small = 2131099962;
        
        public static final int recorded_automatically = 2131099870;
        public static final int recording_email_body = 2131100051;
        public static final int recording_email_subject;
        public static final int registration_period;
        public static final int registration_state_discovering = 2131099669;
        public static final int registration_state_error = 2131099675;
        public static final int registration_state_not_registered = 2131099670;
        public static final int registration_state_registered = 2131099671;
        public static final int registration_state_registering = 2131099672;
        public static final int registration_state_unauthorized = 2131099674;
        public static final int registration_state_unregistering = 2131099673;
        public static final int reject = 2131099935;
        public static final int remember = 2131099755;
        public static final int remember_audio_route = 2131099792;
        public static final int remembers_the_last = 2131099794;
        public static final int request = 2131100066;
        public static final int restore_purchases = 2131099907;
        public static final int result = 2131100061;
        
        public static final int result_two_hundred;
        public static final int retry = 2131099936;
        public static final int ringtone = 2131099843;
        public static final int ringtone_bb;
        public static final int ringtone_bl;
        public static final int ringtone_br;
        public static final int ringtone_cy;
        public static final int ringtone_dd;
        public static final int ringtone_default = 2131099844;
        public static final int ringtone_dm;
        public static final int ringtone_dr;
        public static final int ringtone_hc;
        public static final int ringtone_jz1;
        public static final int ringtone_jz2;
        public static final int ringtone_jz3;
        public static final int ringtone_op;
        public static final int ringtone_ra;
        public static final int ringtone_rp;
        public static final int ringtone_sb;
        
        public static final int rtp_port_end;
        public static final int rtp_port_start;
        
        public static final int sas_type = 2131099807;
        public static final int saturday = 2131099901;
        public static final int save;
        public static final int save_dot = 2131099785;
        public static final int sdcard_log_warning = 2131099803;
        public static final int sdes;
        public static final int sdes_error;
        public static final int sdes_warning;
        public static final int search_contacts = 2131099744;
        public static final int security = 2131099905;
        public static final int security_error;
        public static final int security_warning;
        public static final int select_account = 2131099774;
        public static final int select_cursor = 2131099780;
        public static final int select_label;
        public static final int send;
        public static final int send_all_enabled;
        public static final int send_keepalive_packets;
        public static final int send_keepalives;
        public static final int send_mail;
        public static final int send_to_dorvezo = 2131099775;
        public static final int september = 2131099892;
        public static final int settings = 2131099705;
        
        public static final int share_mail_value;
        public static final int share_on_facebook = 2131099874;
        public static final int share_with_friends = 2131099765;
        public static final int show_globe_button = 2131100072;
        public static final int show_globe_button_long = 2131100073;
        public static final int show_notification = 2131099797;
        public static final int show_notification_long = 2131099798;
        public static final int sip_accounts = 2131099759;
        public static final int sip_incoming = 2131099772;
        
        
        public static final int sip_listening_port;
        public static final int sip_log = 2131099763;
        public static final int sip_outgoing = 2131099771;
        public static final int sip_port;
        public static final int sound = 2131099799;
        public static final int speaker = 2131099959;
        public static final int split = 2131099964;
        public static final int src_advanced_settings;
        public static final int src_auth_username;
        public static final int src_caller_id;
        public static final int src_codecs_for_3g;
        public static final int src_codecs_for_wifi;
        public static final int src_coupons;
        public static final int src_disabled_codecs;
        public static final int src_disabled_dtmf_modes;
        public static final int src_discover_global_ip;
        public static final int src_display_name;
        public static final int src_domain;
        public static final int src_dtmf_mode;
        public static final int src_enabled_codecs;
        public static final int src_enabled_dtmf_modes;
        public static final int src_enter_sip_details;
        public static final int src_expires;
        public static final int src_force_packet_time;
        
        public static final int src_g1_account = 2131100133;
        public static final int src_higher_packet_times;
        public static final int src_honor_remote_codecs;
        public static final int src_honor_remote_codecs_long;
        public static final int src_incoming_cals;
        public static final int src_login_string;
        public static final int src_move_the_dtmf;
        public static final int src_move_thecodecs;
        public static final int src_off;
        public static final int src_on;
        public static final int src_packet_time;
        public static final int src_password;
        public static final int src_phone_no = 2131100132;
        public static final int src_proxy;
        
        public static final int src_proxy_port;
        
        public static final int src_registration_period;
        public static final int src_rtp_port_end;
        public static final int src_rtp_port_start;
        public static final int src_send_all_enabled;
        public static final int src_send_keepalive_packets;
        public static final int src_send_keepalives;
        public static final int src_sip_listening_port;
        public static final int src_sip_port;
        public static final int src_stun_server;
        public static final int src_the_listening_port;
        public static final int src_the_listening_port_leave;
        public static final int src_the_port_range;
        public static final int src_title;
        public static final int src_transport_protocol;
        public static final int src_user_id;
        public static final int src_username;
        public static final int src_when_empty_stun;
        public static final int src_when_turned_on;
        public static final int start_softphone_boot = 2131099795;
        public static final int start_softphone_boot_long = 2131099796;
        public static final int starting_google_voice_call;
        public static final int stop;
        public static final int stun_server;
        
        public static final int sunday = 2131099902;
        
        
        public static final int the_listening_port;
        public static final int the_listening_port_leave;
        
        
        
        
        public static final int the_port_range;
        public static final int thursday = 2131099899;
        public static final int time_to_keep = 2131099872;
        
        public static final int title;
        
        public static final int transport_protocol;
        public static final int troubleshooting = 2131099762;
        public static final int trust_pbx = 2131099941;
        public static final int tuesday = 2131099897;
        
        
        
        public static final int unknown_error;
        public static final int unknown_party;
        
        public static final int url = 2131100034;
        public static final int use_bluetooth = 2131099834;
        public static final int use_bluetooth_long = 2131099835;
        public static final int use_normal_mode = 2131099801;
        public static final int use_proximity_sensor = 2131099819;
        public static final int use_proximity_sensor_description = 2131099820;
        public static final int user_id;
        public static final int username;
        public static final int validation_error;
        public static final int verified = 2131099940;
        public static final int volume_settings = 2131099953;
        public static final int warning_beep = 2131099863;
        public static final int wednesday = 2131099898;
        
        public static final int week;
        public static final int weeks24;
        public static final int when_empty_stun;
        public static final int when_turned_on;
        public static final int wi_fi_settings = 2131099823;
        
        public static final int will_not_work;
        public static final int write_review = 2131099875;
        public static final int writes_log_of = 2131099793;
        public static final int yes = 2131099679;
        public static final int yesterday = 2131099648;
        public static final int you_can_select = 2131099811;
        public static final int your_code = 2131100035;
        public static final int zrtp;
        public static final int zrtp_description;
        public static final int zrtp_for_outgoing_calls;

        static {
            about_help = 2131099925;
            about_help_link = 2131099927;
            about_html = 2131099924;
            about_support = 2131099926;
            about_support_address = 2131099928;
            about_support_subject = 2131099929;
            activate = 2131100058;
            advanced_settings = 2131099995;
            alert_delete_contact = 2131099752;
            android_version = 2131099913;
            app_name = 2131099676;
            are_you_sure = 2131099814;
            att_transfer_one_call = 2131099976;
            attended = 2131099967;
            auth_username = 2131099998;
            autodetect = 2131099831;
            back_to_call = 2131099694;
            bluetooth_22 = 2131099836;
            build = 2131099931;
            buy_with_android_browser = 2131100032;
            buy_with_pc_browser = 2131100033;
            cache_mismatch = 2131099948;
            call_active = 2131099696;
            call_again = 2131099737;
            call_in_progress = 2131099712;
            call_number = 2131099753;
            call_recording_failed = 2131099978;
            call_using = 2131099754;
            caller_id = 2131099999;
            can_not_create_account = 2131099773;
            can_not_read_providers = 2131099979;
            cancel = 2131099782;
            cancel_transfer = 2131099695;
            cannot_read = 2131100054;
            clear = 2131099776;
            clear_zrtp_cache = 2131099806;
            codecs_for_3g = 2131100001;
            codecs_for_wifi = 2131100000;
            conference = 2131099966;
            confirm = 2131099973;
            connection_failed = 2131099708;
            contacts = 2131099741;
            copy = 2131100048;
            coupon_activated = 2131100065;
            coupon_code = 2131100059;
            coupon_in_use = 2131100064;
            coupons = 2131100056;
            custom_label = 2131099718;
            default_facebook_post = 2131099878;
            delete = 2131099681;
            delete_account = 2131099982;
            delete_account_short = 2131099981;
            delete_all = 2131099682;
            delete_all_calls = 2131099739;
            delete_missed = 2131099683;
            delete_missed_calls = 2131099740;
            delete_quickdial = 2131099724;
            demo_version = 2131099698;
            description = 2131099783;
            dialer = 2131099690;
            disabled_codecs = 2131100025;
            disabled_dtmf_modes = 2131100020;
            discover_global_ip = 2131099997;
            display_name = 2131099990;
            domain = 2131099989;
            dtmf_mode = 2131099996;
            empty = 2131099714;
            enabled_codecs = 2131100024;
            enabled_dtmf_modes = 2131100019;
            enrolled_offering_enrollment = 2131099946;
            enter_coupon_code = 2131100060;
            enter_sip_details = 2131099984;
            error = 2131099687;
            exit = 2131099703;
            exit_warning = 2131099707;
            expires = 2131100014;
            facebook_authentication_cancelled = 2131099880;
            facebook_authentication_failed = 2131099879;
            facebook_post_cancelled = 2131099882;
            facebook_post_failed = 2131099883;
            failed_to_dial_vm = 2131099710;
            file_copy_error = 2131100053;
            file_copy_ok = 2131100052;
            force_packet_time = 2131100029;
            g729 = 2131099904;
            g729_description = 2131099910;
            google_voice = 2131100039;
            group = 2131099965;
            gsm_do_nothing = 2131100069;
            gsm_on_hold = 2131100070;
            gsm_play_message = 2131100071;
            hide = 2131099704;
            higher_packet_times = 2131100027;
            history = 2131099725;
            hold_on_keys = 2131099944;
            honor_remote_codecs = 2131100030;
            honor_remote_codecs_long = 2131100031;
            incoming_call = 2131099735;
            incoming_cals = 2131099991;
            invalid_coupon_code = 2131100062;
            invalid_name = 2131099722;
            invalid_number = 2131099723;
            is_not_registered = 2131099709;
            jitter = 2131099975;
            keep_forever = 2131099864;
            key_exchange = 2131099943;
            library = 2131099930;
            license_code = 2131099915;
            loading = 2131099689;
            loading_account_types = 2131099980;
            lock_admin_explanation = 2131099968;
            login_string = 2131099994;
            menu_call_contact = 2131099750;
            menu_create_contact = 2131099731;
            menu_delete_contact = 2131099749;
            menu_edit_contact = 2131099748;
            menu_make_default_number = 2131099751;
            menu_play_recording = 2131099733;
            menu_remove_history = 2131099732;
            menu_view_contact = 2131099730;
            message_written_to_facebook_wall = 2131099881;
            model_number = 2131099914;
            month = 2131099867;
            months24 = 2131099868;
            months5 = 2131099869;
            move_the_dtmf = 2131100021;
            move_thecodecs = 2131100026;
            must_buy_softphone = 2131099701;
            new_sip_account = 2131099756;
            no_accounts = 2131099693;
            no_android_market = 2131099876;
            no_matching_contacts = 2131099743;
            no_net = 2131099691;
            no_network_connection = 2131100127;
            no_subactivity = 2131099983;
            no_suitable_calls = 2131099977;
            no_wifi = 2131099692;
            number_calls_formatter = 2131099738;
            off = 2131099993;
            offering_enrollment = 2131099945;
            ok = 2131099677;
            on = 2131099992;
            on_hold = 2131099951;
            only_one_call = 2131099697;
            outgoing_call = 2131099736;
            packet_loss = 2131099974;
            packet_time = 2131100028;
            party_name = 2131099972;
            password = 2131099988;
            pbx_name = 2131099971;
            photo_picker = 2131099719;
            placed_on_hold = 2131099952;
            play = 2131100042;
            please_buy = 2131099700;
            please_compare = 2131099949;
            please_connect_to_network = 2131100128;
            please_enter_description = 2131099784;
            please_enter_filename = 2131099786;
            please_make_sure_vm = 2131099711;
            program_version = 2131099912;
            proxy = 2131100004;
            proxy_port = 2131100005;
            quick_dial = 2131099713;
            really_exit = 2131099706;
            recording_email_subject = 2131100050;
            registration_period = 2131100013;
            result_two_hundred = 2131099787;
            ringtone_bb = 2131099849;
            ringtone_bl = 2131099859;
            ringtone_br = 2131099858;
            ringtone_cy = 2131099854;
            ringtone_dd = 2131099846;
            ringtone_dm = 2131099847;
            ringtone_dr = 2131099852;
            ringtone_hc = 2131099853;
            ringtone_jz1 = 2131099855;
            ringtone_jz2 = 2131099856;
            ringtone_jz3 = 2131099857;
            ringtone_op = 2131099851;
            ringtone_ra = 2131099848;
            ringtone_rp = 2131099845;
            ringtone_sb = 2131099850;
            rtp_port_end = 2131100011;
            rtp_port_start = 2131100010;
            save = 2131099678;
            sdes = 2131099932;
            sdes_error = 2131100075;
            sdes_warning = 2131100074;
            security_error = 2131100077;
            security_warning = 2131100076;
            select_label = 2131099717;
            send = 2131099781;
            send_all_enabled = 2131100023;
            send_keepalive_packets = 2131100015;
            send_keepalives = 2131100016;
            send_mail = 2131099779;
            share_mail_value = 2131099877;
            sip_listening_port = 2131100017;
            sip_port = 2131100008;
            src_advanced_settings = 2131100089;
            src_auth_username = 2131100092;
            src_caller_id = 2131100093;
            src_codecs_for_3g = 2131100095;
            src_codecs_for_wifi = 2131100094;
            src_coupons = 2131100125;
            src_disabled_codecs = 2131100118;
            src_disabled_dtmf_modes = 2131100113;
            src_discover_global_ip = 2131100091;
            src_display_name = 2131100084;
            src_domain = 2131100083;
            src_dtmf_mode = 2131100090;
            src_enabled_codecs = 2131100117;
            src_enabled_dtmf_modes = 2131100112;
            src_enter_sip_details = 2131100078;
            src_expires = 2131100108;
            src_force_packet_time = 2131100122;
            src_higher_packet_times = 2131100120;
            src_honor_remote_codecs = 2131100123;
            src_honor_remote_codecs_long = 2131100124;
            src_incoming_cals = 2131100085;
            src_login_string = 2131100088;
            src_move_the_dtmf = 2131100114;
            src_move_thecodecs = 2131100119;
            src_off = 2131100087;
            src_on = 2131100086;
            src_packet_time = 2131100121;
            src_password = 2131100082;
            src_proxy = 2131100098;
            src_proxy_port = 2131100099;
            src_registration_period = 2131100107;
            src_rtp_port_end = 2131100105;
            src_rtp_port_start = 2131100104;
            src_send_all_enabled = 2131100116;
            src_send_keepalive_packets = 2131100109;
            src_send_keepalives = 2131100110;
            src_sip_listening_port = 2131100111;
            src_sip_port = 2131100102;
            src_stun_server = 2131100097;
            src_the_listening_port = 2131100101;
            src_the_listening_port_leave = 2131100106;
            src_the_port_range = 2131100103;
            src_title = 2131100079;
            src_transport_protocol = 2131100100;
            src_user_id = 2131100081;
            src_username = 2131100080;
            src_when_empty_stun = 2131100096;
            src_when_turned_on = 2131100115;
            starting_google_voice_call = 2131100040;
            stop = 2131100043;
            stun_server = 2131100003;
            the_listening_port = 2131100007;
            the_listening_port_leave = 2131100012;
            the_port_range = 2131100009;
            title = 2131099985;
            transport_protocol = 2131100006;
            unknown_error = 2131100063;
            unknown_party = 2131099947;
            user_id = 2131099987;
            username = 2131099986;
            validation_error = 2131100041;
            week = 2131099865;
            weeks24 = 2131099866;
            when_empty_stun = 2131100002;
            when_turned_on = 2131100022;
            will_not_work = 2131099699;
            zrtp = 2131099804;
            zrtp_description = 2131099911;
            zrtp_for_outgoing_calls = 2131099906;
        }
    }

    public static final class style {
        public static final int CallAction = 2131361805;
        public static final int CallButton = 2131361806;
        public static final int DialingStateTextField = 2131361808;
        public static final int Forms = 2131361796;
        public static final int KeypadButton = 2131361807;
        public static final int QuickDialEdit = 2131361809;
        public static final int Settings = 2131361795;
        public static final int Settings_Caption = 2131361799;
        public static final int Settings_Checkbox = 2131361798;
        public static final int Settings_Dark = 2131361802;
        public static final int Settings_Light = 2131361803;
        public static final int Settings_MainWindow = 2131361797;
        public static final int Settings_SeekBar = 2131361800;
        public static final int Settings_SubCaption = 2131361801;
        public static final int Theme = 2131361792;
        public static final int Theme_Fullscreen = 2131361793;
        public static final int Theme_Light = 2131361794;
        public static final int TopTabText = 2131361804;
    }

    public static final class styleable {
        public static final int[] OpenWebButton = new int[] { 2130771968 };
        public static final int OpenWebButton_url = 0;
    }

    public static final class xml {
        public static final int contacts = 2130968576;
        public static final int device_admin = 2130968577;
    }
}
