package com.telnovel.monkeywrench;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int fast_fade_in = 2130771994;
        public static int fast_fade_out = 2130771995;

        private anim() {
        }
    }

    public static final class color {
        public static int basicBlack = 2131034166;
        public static int classicBG = 2131034181;
        public static int colorButtonPackPuzzleBack = 2131034182;
        public static int colorButtonPackPuzzleBackDisabled = 2131034183;
        public static int colorButtonPackPuzzleOutline = 2131034184;
        public static int colorButtonPackPuzzleOutlineDisabled = 2131034185;
        public static int colorButtonPackPuzzleText = 2131034186;
        public static int colorButtonPackPuzzleTextDisabled = 2131034187;
        public static int colorButtonX_Clear = 2131034188;
        public static int colorFontClues = 2131034189;
        public static int colorFontPopupMessage = 2131034190;
        public static int colorFontPopupTitle = 2131034191;
        public static int colorMwBrown = 2131034192;
        public static int colorMwDarkGreen = 2131034193;
        public static int colorMwDimmedBrown = 2131034194;
        public static int colorMwDimmedGreen = 2131034195;
        public static int colorMwDpDimmedBrown = 2131034196;
        public static int colorMwDpDimmedGreen = 2131034197;
        public static int colorMwDpDimmedYellow = 2131034198;
        public static int colorMwDpWhite = 2131034199;
        public static int colorMwGreen = 2131034200;
        public static int colorMwOffWhite = 2131034201;
        public static int colorMwYellow = 2131034202;
        public static int colorTestingFont = 2131034203;
        public static int ic_launcher_background = 2131034269;
        public static int translucent_black = 2131034306;
        public static int translucent_white = 2131034307;
        public static int transparent = 2131034308;

        private color() {
        }
    }

    public static final class drawable {
        public static int ad_image_border = 2131165273;
        public static int button_popup = 2131165335;
        public static int button_x_shape = 2131165336;
        public static int dp_pack_button = 2131165356;
        public static int dp_pack_button_disabled = 2131165357;
        public static int retanagle_border = 2131165473;

        private drawable() {
        }
    }

    public static final class id {
        public static int PuzzleButtonsLayout = 2131230725;
        public static int aboutBackBtn = 2131230744;
        public static int aboutBtn = 2131230745;
        public static int aboutRL = 2131230746;
        public static int aboutTV = 2131230747;
        public static int aboutTitleIV = 2131230748;
        public static int adBackground = 2131230803;
        public static int adImageBorder = 2131230804;
        public static int adImageFrame = 2131230805;
        public static int adTestSuiteBtn = 2131230806;
        public static int allRightsTV = 2131230815;
        public static int blizzardTestingChk = 2131230853;
        public static int blizzardTestingTV = 2131230854;
        public static int bonus_dp_button = 2131230856;
        public static int bonus_dp_button_status = 2131230857;
        public static int bonus_dp_button_sub_title = 2131230858;
        public static int bonus_dp_button_title = 2131230859;
        public static int btnLayout = 2131230866;
        public static int btnScrollview = 2131230867;
        public static int btnTop = 2131230868;
        public static int buttonSpace = 2131230870;
        public static int closeBtn = 2131230875;
        public static int clueView = 2131230877;
        public static int cluesFrame = 2131230878;
        public static int container = 2131230880;
        public static int contents = 2131230884;
        public static int copyRightTV = 2131230885;
        public static int daily_puzzle_button = 2131230888;
        public static int daily_puzzle_button_price = 2131230889;
        public static int daily_puzzle_button_status = 2131230890;
        public static int daily_puzzle_button_title = 2131230891;
        public static int dpBackIV = 2131230900;
        public static int dpBtn = 2131230901;
        public static int dpBtnFrame1 = 2131230902;
        public static int dpBtnFrame2 = 2131230903;
        public static int dpBtnFrame3 = 2131230904;
        public static int dpBtnsLL = 2131230905;
        public static int dpButton = 2131230906;
        public static int dpButtonHeaderTV = 2131230907;
        public static int dpButtonTV = 2131230908;
        public static int dpDayPuzzleBackBtn = 2131230909;
        public static int dpDayPuzzleResetBtn = 2131230910;
        public static int dpDayPuzzleTitleBtn = 2131230911;
        public static int dpDayTitle = 2131230912;
        public static int dpMonkeyIV = 2131230913;
        public static int dpMonthBackBtn = 2131230914;
        public static int dpMonthButtonLayout = 2131230915;
        public static int dpMonthResetBtn = 2131230916;
        public static int dpMonthTitleBtn = 2131230917;
        public static int dpStatusTV = 2131230918;
        public static int fingerLayout = 2131230932;
        public static int fullLayout = 2131230936;
        public static int fullTeamTV = 2131230937;
        public static int gbBackButton = 2131230938;
        public static int gbClearButton = 2131230939;
        public static int gbClearButtonFrame = 2131230940;
        public static int gbHintButton = 2131230941;
        public static int gbHintButtonLayout = 2131230942;
        public static int gbHintCategory = 2131230943;
        public static int gbHintFrame = 2131230944;
        public static int gbHintLastLettersButton = 2131230945;
        public static int gbHintSolutionButton = 2131230946;
        public static int gbHintVowelsButton = 2131230947;
        public static int gbHintWord = 2131230948;
        public static int gbMonkeyButton = 2131230949;
        public static int gbResetButton = 2131230950;
        public static int gb_window = 2131230951;
        public static int goBtn = 2131230952;
        public static int goldBarV = 2131230953;
        public static int gridHexes = 2131230954;
        public static int headerGroup = 2131230956;
        public static int hexGridFrame = 2131230957;
        public static int imageView2 = 2131231008;
        public static int imageView7 = 2131231009;
        public static int imageView8 = 2131231010;
        public static int imageViewMonkey = 2131231011;
        public static int imgHeaderBtm = 2131231013;
        public static int imgHeaderTrees = 2131231014;
        public static int imgPuzzleBack = 2131231015;
        public static int installDateET = 2131231017;
        public static int installDateTV = 2131231018;
        public static int instructionsTV = 2131231025;
        public static int last30BackBtn = 2131231031;
        public static int layoutPageIndicator = 2131231033;
        public static int logoImageButton = 2131231041;
        public static int mainLayout = 2131231042;
        public static int messageTV = 2131231044;
        public static int monkeyIV = 2131231046;
        public static int olderDPPuzzleLayout = 2131231070;
        public static int oneBtn = 2131231072;
        public static int packButtonsLayout = 2131231074;
        public static int packResetBtn = 2131231075;
        public static int packTitleBtn = 2131231076;
        public static int pack_logoIV = 2131231077;
        public static int playNBOTestingChk = 2131231092;
        public static int playNBOTestingTV = 2131231093;
        public static int playgroundPuzzleBtn = 2131231094;
        public static int playgroundPuzzleComplete = 2131231095;
        public static int playgroundPuzzleCount = 2131231096;
        public static int playgroundPuzzleMsg = 2131231097;
        public static int playgroundPuzzleTitle = 2131231098;
        public static int popup_LL = 2131231099;
        public static int popup_midIV = 2131231100;
        public static int popup_topIV = 2131231101;
        public static int privacyBtn = 2131231103;
        public static int privacyRL = 2131231104;
        public static int privacyTV = 2131231105;
        public static int puzzleBackBtn = 2131231111;
        public static int resetPacksBtn = 2131231124;
        public static int scrollView = 2131231133;
        public static int scrollViewHexes = 2131231134;
        public static int settingsButton = 2131231148;
        public static int settings_LL = 2131231149;
        public static int showTestCaseChk = 2131231154;
        public static int showTextCaseTV = 2131231155;
        public static int solveAllButLastChk = 2131231160;
        public static int solveAllButLastTV = 2131231161;
        public static int soundChk = 2131231162;
        public static int soundRL = 2131231163;
        public static int soundTV = 2131231164;
        public static int supportBtn = 2131231175;
        public static int supportCodeBackBtn = 2131231176;
        public static int supportCodeBtn = 2131231177;
        public static int supportCodeRL = 2131231178;
        public static int supportCodeTV = 2131231179;
        public static int supportRL = 2131231180;
        public static int supportTV = 2131231181;
        public static int support_code_edit_txt = 2131231182;
        public static int support_code_submit_btn = 2131231183;
        public static int testBackBtn = 2131231198;
        public static int testCodeField = 2131231199;
        public static int testCodeTV = 2131231200;
        public static int threeBtn = 2131231213;
        public static int titleTV = 2131231217;
        public static int topRL = 2131231221;
        public static int twoBtn = 2131231222;
        public static int txtGuess = 2131231223;
        public static int unlockHintsBtn = 2131231226;
        public static int unlockPacksBtn = 2131231227;
        public static int versionTV = 2131231230;
        public static int visualDesignerTV = 2131231237;
        public static int welldone_popup_bg = 2131231239;
        public static int welldone_popup_frame = 2131231240;
        public static int welldone_popup_label = 2131231241;
        public static int welldone_popup_list_LL = 2131231242;
        public static int welldone_popup_main_LL = 2131231243;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_ad_service = 2131427356;
        public static int bonus_dp_button = 2131427360;
        public static int button_daily_puzzle = 2131427363;
        public static int daily_puzzle_button = 2131427366;
        public static int layout_about = 2131427411;
        public static int layout_daily_puzzle_day = 2131427412;
        public static int layout_daily_puzzle_menu = 2131427413;
        public static int layout_daily_puzzle_month = 2131427414;
        public static int layout_gameboard = 2131427415;
        public static int layout_last_30_days_menu = 2131427416;
        public static int layout_pack = 2131427417;
        public static int layout_popup = 2131427418;
        public static int layout_puzzle = 2131427419;
        public static int layout_settings = 2131427420;
        public static int layout_sszz = 2131427421;
        public static int layout_support_code = 2131427422;
        public static int layout_test = 2131427423;
        public static int layout_title = 2131427424;
        public static int layout_well_done = 2131427425;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int gb_back = 2131558400;
        public static int gb_hand = 2131558401;
        public static int gb_header_btm = 2131558402;
        public static int gb_header_middle = 2131558403;
        public static int gb_header_top = 2131558404;
        public static int gb_header_trees = 2131558405;
        public static int gb_monkey = 2131558406;
        public static int gb_popup_btm = 2131558407;
        public static int gb_popup_mid = 2131558408;
        public static int gb_popup_monkey1 = 2131558409;
        public static int gb_popup_monkey2 = 2131558410;
        public static int gb_popup_monkey3 = 2131558411;
        public static int gb_popup_top = 2131558412;
        public static int gb_puzzleback_2 = 2131558413;
        public static int gb_reset = 2131558414;
        public static int gb_set_hint_bg = 2131558415;
        public static int gb_x = 2131558416;
        public static int ic_launcher = 2131558417;
        public static int ic_launcher_foreground = 2131558418;
        public static int ic_launcher_round = 2131558419;
        public static int mw_aboutback = 2131558420;
        public static int mw_mock = 2131558421;
        public static int mw_puzzleback = 2131558422;
        public static int mw_puzzleback_bluegrn = 2131558423;
        public static int mw_puzzleheader = 2131558424;
        public static int mw_titleback = 2131558425;
        public static int mw_titlelogo = 2131558426;
        public static int pps_bg = 2131558427;
        public static int pps_daily_bk = 2131558428;
        public static int pps_daily_monk = 2131558429;
        public static int pps_logo = 2131558430;
        public static int ps_bg = 2131558431;
        public static int ps_header = 2131558432;
        public static int ps_monkey = 2131558433;
        public static int settings = 2131558434;
        public static int success_align = 2131558435;
        public static int wait_wrench = 2131558436;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int easter_egg_3 = 2131623939;
        public static int level_complete = 2131623944;
        public static int match_found = 2131623945;
        public static int tap = 2131623947;

        private raw() {
        }
    }

    public static final class string {
        public static int about_allRights = 2131689500;
        public static int about_copyRight = 2131689501;
        public static int about_copyRight1 = 2131689502;
        public static int about_copyRight2 = 2131689503;
        public static int about_designers = 2131689504;
        public static int about_fullTeam = 2131689505;
        public static int alert_title = 2131689506;
        public static int app_id_en = 2131689510;
        public static int app_name = 2131689511;
        public static int bonusDailyPuzzleURL = 2131689525;
        public static int button_OK = 2131689526;
        public static int button_again = 2131689527;
        public static int button_no = 2131689528;
        public static int button_signUp = 2131689529;
        public static int button_unlock = 2131689530;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131689538;
        public static int com_google_firebase_crashlytics_version_control_info = 2131689539;
        public static int dailyPuzzleURL = 2131689559;
        public static int default_web_client_id = 2131689560;
        public static int email_hint = 2131689561;
        public static int email_invalid = 2131689562;
        public static int error_title = 2131689563;
        public static int facebook_client_token = 2131689573;
        public static int fb_login_protocol_scheme = 2131689577;
        public static int firebase_database_url = 2131689673;
        public static int gcm_defaultSenderId = 2131689674;
        public static int google_api_key = 2131689675;
        public static int google_app_id = 2131689676;
        public static int google_crash_reporting_api_key = 2131689677;
        public static int google_storage_bucket = 2131689678;
        public static int mfp_title = 2131689692;
        public static int no_internet = 2131689697;
        public static int popup_message = 2131689709;
        public static int popup_title = 2131689710;
        public static int privacyPolicyURL = 2131689711;
        public static int project_id = 2131689712;
        public static int resubmit_instructions = 2131689713;
        public static int settings_about_btn = 2131689722;
        public static int settings_close_btn = 2131689723;
        public static int settings_learn = 2131689724;
        public static int settings_privacy = 2131689725;
        public static int settings_privacy_btn = 2131689726;
        public static int settings_sound = 2131689727;
        public static int settings_supportCode_btn = 2131689728;
        public static int settings_support_btn = 2131689729;
        public static int settings_tech_support = 2131689730;
        public static int settings_tech_supportCode = 2131689731;
        public static int settings_title = 2131689732;
        public static int signUp_message = 2131689733;
        public static int success_title = 2131689738;
        public static int support_code_hint = 2131689739;
        public static int support_code_instructions = 2131689740;
        public static int support_code_invalid_msg1 = 2131689741;
        public static int support_code_invalid_msg2 = 2131689742;
        public static int support_code_message = 2131689743;
        public static int support_code_missing = 2131689744;
        public static int support_code_not_all_unlocked = 2131689745;
        public static int support_code_title = 2131689746;
        public static int support_code_unableToProcess_msg = 2131689747;
        public static int support_code_unlocked_msg = 2131689748;
        public static int testing_blizzard_testing = 2131689750;
        public static int testing_install_date = 2131689751;
        public static int testing_show_test_case = 2131689752;
        public static int testing_solve_all_but_last = 2131689753;
        public static int testing_unlockPacks_btn = 2131689754;
        public static int title_activity_difficulty_popup = 2131689755;
        public static int unlock_error = 2131689756;
        public static int unlock_instructions = 2131689757;
        public static int unlocked_instructions = 2131689758;
        public static int welcome_message = 2131689760;
        public static int welcome_title = 2131689761;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755013;
        public static int ButtonBack = 2131755170;

        private style() {
        }
    }

    public static final class xml {
        public static int data_extraction_rules = 2131886082;
        public static int network_security_config = 2131886084;
        public static int sevenwords_backup_rules = 2131886085;

        private xml() {
        }
    }
}
