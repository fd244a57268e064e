/*
 * Holds integer identifiers grouped by resource type, with one nested holder class each for
 * drawable, string, color, xml and style. Each holder is a static nested class with a private
 * constructor, so code reaches the values only as static fields such as
 * ResourceIds.drawable.app_icon. Within every holder the fields are listed in name order, and
 * their values rise in that same order, though not always by one. Nothing here computes anything:
 * the classes form a table of fixed numbers that other code reads by name.
 */
package nl.briberio.nativeh96;

/**
 * Final with a private constructor, so it can be neither subclassed nor instantiated; it serves
 * only as a namespace for the nested holders.
 */
public final class ResourceIds {
    private ResourceIds() {}

    /**
     * Drawable identifiers, 158 in all, running from app_banner upward in steps of one, with two
     * jumps: from easyvoice_logo to flag_afg, and from home_series to player_audio_tracks. The
     * values skipped at those jumps are not declared in this class.
     */
    public static final class drawable {
        /**
         * Every field is public static but not final, so none of them is a compile-time constant:
         * the value is read from the field at run time instead of being copied into callers, it
         * cannot serve as a case label in a switch, and any code in the program may overwrite it.
         */
        public static int app_banner = 2131034112;
        public static int app_icon = 2131034113;
        public static int category_adult = 2131034114;
        public static int category_default = 2131034115;
        public static int category_language = 2131034116;
        public static int category_radio = 2131034117;
        public static int category_region_africa = 2131034118;
        public static int category_region_americas = 2131034119;
        public static int category_region_asia = 2131034120;
        public static int category_sport = 2131034121;
        public static int category_top = 2131034122;
        public static int category_ultra_hd = 2131034123;
        public static int current_programme_card = 2131034124;
        public static int easyvoice_logo = 2131034125;
        /**
         * The flag_ block holds 109 entries with consecutive values, from flag_afg at 2131034207
         * to flag_za at 2131034315, in the same alphabetical order as the names, so a name's
         * zero-based position in the block equals its value minus the first one.
         */
        public static int flag_afg = 2131034207;
        public static int flag_alb = 2131034208;
        public static int flag_ao = 2131034209;
        public static int flag_ar = 2131034210;
        public static int flag_arm = 2131034211;
        public static int flag_at = 2131034212;
        public static int flag_au = 2131034213;
        public static int flag_az = 2131034214;
        public static int flag_ba = 2131034215;
        public static int flag_bd = 2131034216;
        public static int flag_be = 2131034217;
        public static int flag_bf = 2131034218;
        public static int flag_bg = 2131034219;
        public static int flag_bj = 2131034220;
        public static int flag_bo = 2131034221;
        public static int flag_br = 2131034222;
        public static int flag_by = 2131034223;
        public static int flag_ca = 2131034224;
        public static int flag_cg = 2131034225;
        public static int flag_ch = 2131034226;
        public static int flag_ci = 2131034227;
        public static int flag_cl = 2131034228;
        public static int flag_cm = 2131034229;
        public static int flag_co = 2131034230;
        public static int flag_cr = 2131034231;
        public static int flag_cu = 2131034232;
        public static int flag_cy = 2131034233;
        public static int flag_cz = 2131034234;
        public static int flag_de = 2131034235;
        public static int flag_dk = 2131034236;
        public static int flag_do = 2131034237;
        public static int flag_dz = 2131034238;
        public static int flag_ec = 2131034239;
        public static int flag_eg = 2131034240;
        public static int flag_er = 2131034241;
        public static int flag_es = 2131034242;
        public static int flag_et = 2131034243;
        public static int flag_eu = 2131034244;
        public static int flag_fi = 2131034245;
        public static int flag_fr = 2131034246;
        public static int flag_ga = 2131034247;
        public static int flag_ge = 2131034248;
        public static int flag_gh = 2131034249;
        public static int flag_gm = 2131034250;
        public static int flag_gn = 2131034251;
        public static int flag_gr = 2131034252;
        public static int flag_gt = 2131034253;
        public static int flag_hk = 2131034254;
        public static int flag_hn = 2131034255;
        public static int flag_hr = 2131034256;
        public static int flag_ht = 2131034257;
        public static int flag_hu = 2131034258;
        public static int flag_id = 2131034259;
        public static int flag_ie = 2131034260;
        public static int flag_il = 2131034261;
        public static int flag_in = 2131034262;
        public static int flag_ir = 2131034263;
        public static int flag_it = 2131034264;
        public static int flag_jp = 2131034265;
        public static int flag_ke = 2131034266;
        public static int flag_kr = 2131034267;
        public static int flag_lk = 2131034268;
        public static int flag_lt = 2131034269;
        public static int flag_lu = 2131034270;
        public static int flag_lv = 2131034271;
        public static int flag_ma = 2131034272;
        public static int flag_me = 2131034273;
        public static int flag_mk = 2131034274;
        public static int flag_ml = 2131034275;
        public static int flag_mr = 2131034276;
        public static int flag_mt = 2131034277;
        public static int flag_mx = 2131034278;
        public static int flag_my = 2131034279;
        public static int flag_mz = 2131034280;
        public static int flag_ng = 2131034281;
        public static int flag_ni = 2131034282;
        public static int flag_nl = 2131034283;
        public static int flag_no = 2131034284;
        public static int flag_np = 2131034285;
        public static int flag_nz = 2131034286;
        public static int flag_pa = 2131034287;
        public static int flag_pe = 2131034288;
        public static int flag_ph = 2131034289;
        public static int flag_pk = 2131034290;
        public static int flag_pl = 2131034291;
        public static int flag_pt = 2131034292;
        public static int flag_py = 2131034293;
        public static int flag_ro = 2131034294;
        public static int flag_rs = 2131034295;
        public static int flag_ru = 2131034296;
        public static int flag_rw = 2131034297;
        public static int flag_se = 2131034298;
        public static int flag_si = 2131034299;
        public static int flag_sk = 2131034300;
        public static int flag_sn = 2131034301;
        public static int flag_so = 2131034302;
        public static int flag_sr = 2131034303;
        public static int flag_sv = 2131034304;
        public static int flag_tg = 2131034305;
        public static int flag_tn = 2131034306;
        public static int flag_tr = 2131034307;
        public static int flag_tz = 2131034308;
        public static int flag_ua = 2131034309;
        public static int flag_ug = 2131034310;
        public static int flag_uk = 2131034311;
        public static int flag_us = 2131034312;
        public static int flag_uy = 2131034313;
        public static int flag_vn = 2131034314;
        public static int flag_za = 2131034315;
        /**
         * focus_button through home_series continue the flag run without a gap, from 2131034316 to
         * 2131034331.
         */
        public static int focus_button = 2131034316;
        public static int focus_card = 2131034317;
        public static int guide_row_background = 2131034318;
        public static int home_account = 2131034319;
        public static int home_catchup = 2131034320;
        public static int home_favorites = 2131034321;
        public static int home_guide = 2131034322;
        public static int home_hero_background = 2131034323;
        public static int home_home = 2131034324;
        public static int home_live = 2131034325;
        public static int home_menu = 2131034326;
        public static int home_movies = 2131034327;
        public static int home_radio = 2131034328;
        public static int home_recordings = 2131034329;
        public static int home_search = 2131034330;
        public static int home_series = 2131034331;
        /**
         * The player_ and service_ entries form the last unbroken run, from 2131034351 to
         * 2131034369; the values 2131034332 to 2131034350 are not declared in this class.
         */
        public static int player_audio_tracks = 2131034351;
        public static int player_record = 2131034352;
        public static int player_stop = 2131034353;
        public static int player_subtitles = 2131034354;
        public static int service_appletv = 2131034355;
        public static int service_canalplus = 2131034356;
        public static int service_discoveryplus = 2131034357;
        public static int service_disneyplus = 2131034358;
        public static int service_hbomax = 2131034359;
        public static int service_hulu = 2131034360;
        public static int service_netflix = 2131034361;
        public static int service_nlziet = 2131034362;
        public static int service_paramountplus = 2131034363;
        public static int service_peacock = 2131034364;
        public static int service_primevideo = 2131034365;
        public static int service_skyshowtime = 2131034366;
        public static int service_viaplay = 2131034367;
        public static int service_videoland = 2131034368;
        public static int service_ziggo = 2131034369;

        /**
         * Private so the holder cannot be instantiated; the same pattern repeats in every holder
         * below.
         */
        private drawable() {}
    }

    /**
     * Holds a single identifier. Its value lies outside the drawable range, as do the color, xml
     * and style values, and no number appears in two holders, so an identifier from one holder
     * never equals one from another.
     */
    public static final class string {
        public static int app_name = 2131427329;

        private string() {}
    }

    /**
     * Color identifiers rise with the names but skip values: accent is 2130903040 and background
     * is 2130903043, then muted, panel, panel_focused and text end in 053, 056, 057 and 058. The
     * skipped numbers are not declared, so a computed value that falls between them matches no
     * field here.
     */
    public static final class color {
        public static int accent = 2130903040;
        public static int background = 2130903043;
        public static int muted = 2130903053;
        public static int panel = 2130903056;
        public static int panel_focused = 2130903057;
        public static int text = 2130903058;

        private color() {}
    }

    /**
     * The one identifier under xml; like every field here it is a mutable static int, so a change
     * made anywhere is seen by every later reader.
     */
    public static final class xml {
        public static int update_file_paths = 2131623936;

        private xml() {}
    }

    /**
     * The one style identifier, with the same non-final, read-at-run-time behaviour as every field
     * above.
     */
    public static final class style {
        public static int AppTheme = 2131492864;

        private style() {}
    }
}
