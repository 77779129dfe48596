package com.welvibex.eTool;

public final class R {

    public static final class anim {
        public static final int anim_enter_right = 2130968576;
        public static final int anim_leave_right = 2130968577;
    }

    public static final class array {
        public static final int drop_down_array_values = 2131296256;
    }

    public static final class attr {
        public static final int anchor_index_for_open = 2130771972;
        public static final int anchorsList = 2130771971;

        public static final int behindOffset = 2130771976;
        public static final int behindScrollScale = 2130771978;
        public static final int behindWidth = 2130771977;
        public static final int best_width_from_parent = 2130771968;
        public static final int fadeDegree = 2130771984;
        public static final int fadeEnabled = 2130771983;
        public static final int fixed = 2130771969;
        public static final int mode = 2130771973;
        public static final int need_shadow = 2130771970;
        public static final int selectorDrawable = 2130771986;
        public static final int selectorEnabled = 2130771985;

        public static final int shadowDrawable = 2130771981;
        public static final int shadowWidth = 2130771982;
        public static final int touchModeAbove = 2130771979;
        public static final int touchModeBehind = 2130771980;
        public static final int viewAbove = 2130771974;
        public static final int viewBehind = 2130771975;
    }

    public static final class color {

        public static final int black = 2131099653;
        public static final int businessBackgroundColor = 2131099677;
        public static final int businessFunctionsBackgroundColor = 2131099676;

        public static final int businessTextColor = 2131099678;
        public static final int darkRed = 2131099660;

        public static final int blue = 2131099649;
        public static final int downloadedDocumentNotificationBackground = 2131099696;
        public static final int downloadedDocumentNotificationButtonTextColor = 2131099697;
        public static final int downloadedDocumentNotificationTextColor = 2131099698;

        public static final int editorialButtonSeparator = 2131099692;
        public static final int editorialTabBackground = 2131099693;
        public static final int editorialTabSelectedTextColor = 2131099695;
        public static final int editorialTabTextColor = 2131099694;

        public static final int familyRangeBusinessTextColor = 2131099683;
        public static final int familyRangeFunctionTextColor = 2131099684;
        public static final int familyBackgroundColor = 2131099685;

        public static final int familyRangeBackgroundColor = 2131099682;
        public static final int familyTextColor = 2131099686;
        public static final int fonctionBackgroundColor = 2131099679;

        public static final int fonctionTextColor = 2131099681;
        public static final int gray = 2131099654;

        public static final int green = 2131099651;
        public static final int lightBlue = 2131099650;

        public static final int menuBarBackgroundColor = 2131099670;
        public static final int menuBarItemSeparatorBottomColor = 2131099669;
        public static final int menuBarItemSeparatorTopColor = 2131099668;
        public static final int menuBarItemTitleColor = 2131099667;
        public static final int menuBarSectionSeparatorColor = 2131099663;
        public static final int menuBarSectionTitleBackgroundColor = 2131099661;
        public static final int menuBarSectionTitleColor = 2131099662;
        public static final int menuBarSelectedItemBackgroundBottomColor = 2131099666;
        public static final int menuBarSelectedItemBackgroundTopColor = 2131099665;
        public static final int myDocsFilterByDownloadState = 2131099673;
        public static final int myDocsFilterByDownloadStateSelected = 2131099674;
        public static final int myDocsDownloadAll = 2131099675;

        public static final int pink = 2131099652;
        public static final int rangeDescriptionTextColor = 2131099690;
        public static final int rangeBackgroundColor = 2131099687;
        public static final int rangeViewBackgroundColor = 2131099691;
        public static final int rangeNameTextColor = 2131099689;

        public static final int red = 2131099648;
        public static final int selectedFonctionBackgroundColor = 2131099680;
        public static final int selectedRangeBackgroundColor = 2131099688;
        public static final int spinnerItemColor = 2131099672;
        public static final int spinnerTitleColor = 2131099671;
        public static final int white = 2131099657;


        public static final int darkGray = 2131099656;
        public static final int lightGray = 2131099655;

        public static final int blackButton = 2131099658;
        public static final int grayButton = 2131099659;

        public static final int menuBarUnselectedItemBackgroundColor = 2131099664;
    }

    public static final class dimen {
        public static final int shadow_width = 2131165184;

        public static final int slidingMenu_width = 2131165185;

        public static final int slidingMenu_padding = 2131165186;
        public static final int slidingMenu_sectionTitle_height = 2131165187;

        public static final int slidingMenu_item_height = 2131165188;
        public static final int spinnerTitleDimen = 2131165189;
        public static final int spinnerItemDimen = 2131165190;

        public static final int myDocsFilterByStateDimen = 2131165191;
        public static final int myDocsFilterByStateTitleDimen = 2131165192;
        public static final int myDocsDownloadAllDimen = 2131165193;
        public static final int myDocsDownloadAllTitleDimen = 2131165194;

        public static final int substitutionSuggestionList_width = 2131165195;
    }

    public static final class drawable {
        public static final int bloc_degrade_tab1_repeat = 2130837505;
        public static final int btn_carousel = 2130837506;
        public static final int btn_default_disabled_holo_light = 2130837507;
        public static final int btn_default_normal_holo_light = 2130837508;
        public static final int btn_default_pressed_holo_light = 2130837509;
        public static final int btn_doc_join_default = 2130837510;

        public static final int button_default_normal = 2130837512;
        public static final int button_menu_gauche = 2130837513;
        public static final int dark_list_item_selector = 2130837514;
        public static final int delete_button_bg = 2130837515;

        public static final int download_all_button = 2130837516;
        public static final int download_all_button_bg = 2130837517;
        public static final int download_all_button_bg_dark = 2130837518;
        public static final int editorial_tab_background = 2130837519;
        public static final int editorial_tab_background_divider = 2130837520;
        public static final int editorial_tab_background_selected = 2130837521;
        public static final int editorial_tab_background_selector = 2130837522;
        public static final int empty_product_image = 2130837523;
        public static final int filter_download_state_bg = 2130837524;

        public static final int filter_download_state_bg_dark_green = 2130837525;
        public static final int filter_download_state_bg_green = 2130837526;
        public static final int header_row = 2130837527;
        public static final int icn_basket = 2130837529;

        public static final int icn_catalog = 2130837530;
        public static final int icn_faq = 2130837531;
        public static final int icn_favoris = 2130837532;
        public static final int icn_menu_gauche = 2130837533;

        public static final int icn_menu_gauche_touched = 2130837534;
        public static final int icn_my_docs = 2130837535;
        public static final int icn_product_list = 2130837536;
        public static final int icn_quick_start_guide = 2130837537;

        public static final int icn_search = 2130837538;
        public static final int icn_settings = 2130837539;
        public static final int icn_substitution = 2130837540;
        public static final int icn_trash = 2130837541;
        public static final int icon_bookmark_big_active = 2130837542;
        public static final int icon_bookmark_big_default = 2130837543;
        public static final int icon_bookmark_small_active = 2130837544;
        public static final int icon_bookmark_small_default = 2130837545;
        public static final int icon_info_default = 2130837546;
        public static final int ic_launcher = 2130837528;
        public static final int list_item_selector = 2130837547;
        public static final int menu_bar_item_background = 2130837548;
        public static final int menu_bar_item_color_bg = 2130837549;
        public static final int menu_bar_row_bg = 2130837550;

        public static final int motif_action_bar = 2130837551;
        public static final int motif_action_bar_disconnected = 2130837552;
        public static final int next_off = 2130837553;

        public static final int notif_bg = 2130837554;
        public static final int photo_shadow = 2130837555;
        public static final int bg_list = 2130837504;
        public static final int picto_doc_can_downloaded = 2130837556;

        public static final int picto_doc_downloaded = 2130837557;
        public static final int picto_redownload = 2130837558;
        public static final int sde_actionbar = 2130837559;
        public static final int sde_actionbar_disconnected = 2130837560;
        public static final int sde_button = 2130837561;

        public static final int tab_niv1 = 2130837569;
        public static final int tab_niv1_selected = 2130837570;
        public static final int search_field_bd = 2130837564;

        public static final int shadow = 2130837565;
        public static final int button_bg = 2130837511;

        public static final int substitution_list_item_selector = 2130837566;
        public static final int substitution_pink_bg = 2130837567;
        public static final int substitution_whitegreen_bg = 2130837568;
        public static final int se_tool_bar_btn_nolabel_dark = 2130837562;

        public static final int se_tool_bar_btn_substitution = 2130837563;
    }

    public static final class id {
        public static final int bottom = 2131034124;

        public static final int businessFunctionsTitre = 2131034133;

        public static final int document_downloadState = 2131034161;

        public static final int faqDetailsMainLL = 2131034178;
        public static final int fullscreen = 2131034128;

        public static final int horizontal_line = 2131034176;
        public static final int itemSeparator = 2131034136;

        public static final int itemTextFrameLayout = 2131034155;
        public static final int left = 2131034125;

        public static final int margin = 2131034129;


        public static final int my_docs_header = 2131034199;


        public static final int rangeHeaderView = 2131034142;

        public static final int rangeTitle = 2131034145;

        public static final int right = 2131034126;

        public static final int selected_view = 2131034113;

        public static final int slidingmenumain = 2131034224;


        public static final int top = 2131034127;



        public static final int document_text_layout = 2131034159;

        public static final int titleTab = 2131034171;
        public static final int faqDetailsId = 2131034181;

        public static final int faqTitle = 2131034185;
        public static final int faqSubTitle = 2131034186;

        public static final int resultCount = 2131034189;
        public static final int resultsLabel = 2131034190;
        public static final int file_name = 2131034192;

        public static final int faqDetailsRL = 2131034179;

        public static final int rangeContentView = 2131034151;

        public static final int productId = 2131034214;

        public static final int quantityTextView = 2131034230;
        public static final int my_documents_download_all_button = 2131034205;

        public static final int container_editorial = 2131034168;
        public static final int relativeContainer = 2131034194;
        public static final int my_docs_modify_button = 2131034200;
        public static final int my_docs_list_view = 2131034207;
        public static final int my_docs_title_header = 2131034201;
        public static final int my_documents_content_view = 2131034206;

        public static final int rangeFavoriteButton = 2131034143;
        public static final int rangeInfoButton = 2131034144;
        public static final int documentsButton = 2131034152;
        public static final int productsButton = 2131034153;
        public static final int documentsOrProductsContentView = 2131034154;

        public static final int video_fullscreen = 2131034170;
        public static final int editButton = 2131034175;
        public static final int openDocumentBtn = 2131034210;


        public static final int menuBar_catalog_item = 2131034218;
        public static final int menuBar_search_item = 2131034219;
        public static final int menuBar_faq_item = 2131034220;
        public static final int menuBar_substitution_item = 2131034221;
        public static final int menuBar_favorite_item = 2131034222;
        public static final int menuBar_myDocs_item = 2131034223;
        public static final int substitutionDate = 2131034228;
        public static final int substitutionList = 2131034229;
        public static final int fragmentProgressBarContent = 2131034197;
        public static final int fragmentNoContentTextView = 2131034198;
        public static final int itemTextView = 2131034135;
        public static final int mainActivityContainer = 2131034130;
        public static final int itemListView = 2131034134;
        public static final int itemBusinessNameTextView = 2131034137;
        public static final int itemFunctionNameTextView = 2131034138;
        public static final int itemFamilyRangeListView = 2131034139;
        public static final int itemLeftImageView = 2131034140;
        public static final int itemRightImageView = 2131034141;
        public static final int businessAndFunctionHeader = 2131034132;
        public static final int itemTextView1 = 2131034146;
        public static final int itemTextView2 = 2131034147;
        public static final int rangeFilterButton = 2131034148;
        public static final int rangeDetailView = 2131034149;
        public static final int rangeDetailViewImage = 2131034150;
        public static final int rangeHeader = 2131034158;
        public static final int itemDescriptionTextView = 2131034157;
        public static final int confirmDeleteBtn = 2131034188;
        public static final int itemTitleTextView = 2131034156;
        public static final int itemText = 2131034232;
        public static final int closeNofitBtn = 2131034211;
        public static final int item_container = 2131034212;
        public static final int productHeader = 2131034213;
        public static final int productDescription = 2131034215;
        public static final int rangeDescription = 2131034217;
        public static final int rangeName = 2131034216;
        public static final int substitutionReason = 2131034227;
        public static final int substitutionDetailsScrollView = 2131034226;
        public static final int stackLayout = 2131034112;
        public static final int fragmentMyProducts = 2131034114;
        public static final int fragmentMyDocs = 2131034115;
        public static final int fragmentMyFavorites = 2131034116;
        public static final int fragmentCatalog = 2131034117;
        public static final int fragmentSearch = 2131034118;
        public static final int fragmentFaq = 2131034119;
        public static final int consultedFragmentFaq = 2131034120;
        public static final int fragmentSubstitution = 2131034121;
        public static final int fragmentEditorial = 2131034122;
        public static final int fragmentSettings = 2131034123;
        public static final int fragmentContainer = 2131034131;
        public static final int consultedFaqContent = 2131034172;
        public static final int consultedFaqList = 2131034177;
        public static final int consultedFAQBtn = 2131034191;
        public static final int tab_webview_editorial = 2131034169;
        public static final int faqWebView = 2131034183;
        public static final int attachmentsButton = 2131034182;
        public static final int backButton = 2131034180;
        public static final int faqId = 2131034187;
        public static final int searchAndTabContainer = 2131034193;
        public static final int fragmentLinearLayoutContent = 2131034196;
        public static final int fragmentListContent = 2131034195;
        public static final int notificationMessageTextView = 2131034209;

        public static final int my_docs_filter_button = 2131034202;

        public static final int my_documents_download_state_filter_layout = 2131034203;
        public static final int my_documents_download_state_filter_title = 2131034204;

        public static final int searchButton = 2131034173;

        public static final int trashBtn = 2131034184;
        public static final int document_title_tv = 2131034160;


        public static final int document_downloadStateImage = 2131034162;
        public static final int document_downloadStateProgress = 2131034163;
        public static final int document_ref_tv = 2131034164;
        public static final int document_size_tv = 2131034165;
        public static final int document_date_tv = 2131034166;
        public static final int document_favorite_iv = 2131034167;

        public static final int downloadNotification = 2131034208;

        public static final int substitutionSuggestionsList = 2131034233;

        public static final int substitutionInfoBtn = 2131034231;

        public static final int substitutionComments = 2131034225;

        public static final int faqConsultedLabel = 2131034174;
    }

    public static final class layout {
        public static final int catalog_business_functions_layout = 2130903041;
        public static final int catalog_business_listview_row_layout = 2130903042;
        public static final int catalog_families_listview_row_layout = 2130903043;
        public static final int catalog_families_ranges_layout = 2130903044;
        public static final int catalog_functions_listview_row_layout = 2130903045;
        public static final int catalog_range_contentview_layout = 2130903046;

        public static final int document_row_layout = 2130903048;


        public static final int faq_item_lay = 2130903055;
        public static final int faq_results_bar = 2130903056;
        public static final int faq_consulted = 2130903053;
        public static final int faq_details = 2130903054;

        public static final int fragment_with_tab = 2130903058;

        public static final int my_docs = 2130903059;

        public static final int notification = 2130903060;
        public static final int file_refs_list_item = 2130903057;


        public static final int product_row_layout = 2130903062;



        public static final int drop_down_item = 2130903049;
        public static final int drop_down_spinner = 2130903050;
        public static final int editorial_tab = 2130903052;
        public static final int activity_etool = 2130903040;
        public static final int slidingmenumain = 2130903065;
        public static final int slide_menu_bar = 2130903064;
        public static final int popup_center = 2130903061;
        public static final int stack_sliding_layout = 2130903066;

        public static final int substitution_search_info_button = 2130903072;
        public static final int substitution_plus = 2130903071;
        public static final int substitution_suggestion_item = 2130903073;
        public static final int substitution_details = 2130903068;
        public static final int range_row_layout = 2130903063;
        public static final int catalog_ranges_listview_row_layout = 2130903047;

        public static final int substitution_disclaimer = 2130903069;
        public static final int substitution_coments = 2130903067;
        public static final int substitution_suggestions_list = 2130903074;
        public static final int substitution_list_item = 2130903070;
        public static final int editorial = 2130903051;
    }

    public static final class string {
        public static final int app_name = 2131230759;
        public static final int database_name = 2131230760;
        public static final int sectionTool = 2131230761;
        public static final int elementDocuments = 2131230824;
        public static final int elementProducts = 2131230825;
        public static final int defaultSearchDate = 2131230730;

        public static final int elementMyProductList = 2131230762;
        public static final int sectionTitle = 2131230765;
        public static final int elementMyDocs = 2131230763;

        public static final int elementMyFavorites = 2131230764;
        public static final int elementCatalog = 2131230766;
        public static final int elementSearch = 2131230768;
        public static final int elementSubstitution = 2131230767;
        public static final int elementFaq = 2131230769;
        public static final int elementQuickStartGuide = 2131230770;
        public static final int elementSetting = 2131230771;
        public static final int default_text = 2131230772;
        public static final int done = 2131230776;
        public static final int edit = 2131230775;
        public static final int consulted_faq = 2131230774;
        public static final int faq_results_label = 2131230773;
        public static final int back = 2131230779;
        public static final int delete = 2131230777;
        public static final int search = 2131230778;
        public static final int loading = 2131230780;
        public static final int faqTimeout = 2131230781;
        public static final int faqAttachments = 2131230782;
        public static final int faqResults = 2131230783;
        public static final int faqError = 2131230784;

        public static final int faqNoResultsPage = 2131230785;
        public static final int urlMatcher = 2131230786;

        public static final int faqNoDataHTML = 2131230787;
        public static final int faqBaseURL = 2131230788;

        public static final int noInternetConnection = 2131230833;

        public static final int substitutionNoResults = 2131230789;

        public static final int substitutionInfo = 2131230790;
        public static final int substitutionDisclaimerTitle = 2131230791;
        public static final int substitutionDisclaimerContent = 2131230792;
        public static final int substitutionDisclaimerBlank = 2131230793;
        public static final int substitutionHelp = 2131230794;
        public static final int substitutionReplacemantInfo = 2131230795;

        public static final int substitutionProductSubsInfo = 2131230796;
        public static final int substitutionProductObsolete = 2131230797;
        public static final int substitutionproductReplaced = 2131230798;
        public static final int substitutionproductCommercialized = 2131230799;
        public static final int substitutionReasonForSubstitution = 2131230800;
        public static final int substitutionUpdatingSubsResults = 2131230801;
        public static final int substitutionSubsDate = 2131230802;
        public static final int substitutionWarning = 2131230803;
        public static final int substitutionQuantity = 2131230804;
        public static final int substitutionPlus = 2131230805;
        public static final int substitutionLoading = 2131230806;
        public static final int myDocsFilterButton = 2131230807;

        public static final int myDocsChooseFilterDialogTitle = 2131230808;
        public static final int myDocsSelectAllFilterType = 2131230809;
        public static final int myDocsTitle = 2131230810;
        public static final int myDocsModifyButton = 2131230811;

        public static final int myDocsFinishButton = 2131230812;

        public static final int myDocsShowDownloadPendingStateTitleSingle = 2131230813;
        public static final int myDocsShowDownloadPendingStateTitlePlural = 2131230814;
        public static final int myDocsHideDownloadPendingStateTitleSingle = 2131230815;
        public static final int myDocsHideDownloadPendingStateTitlePlural = 2131230816;


        public static final int myDocsDownloadAll = 2131230817;

        public static final int myDocsErrorDownload = 2131230818;
        public static final int business_title = 2131230822;
        public static final int business_sort_button = 2131230823;

        public static final int familyName = 2131230826;
        public static final int rangeName = 2131230827;
        public static final int rangeFilterButton = 2131230828;
        public static final int chooseTypeDialogTitle = 2131230829;
        public static final int selectAllFilterType = 2131230830;
        public static final int startedDownload = 2131230831;
        public static final int downloadPending = 2131230832;
        public static final int downloadedDocumentMessage = 2131230839;
        public static final int notificationDownloadFinished = 2131230838;
        public static final int closeNotifBtn = 2131230841;

        public static final int openDocBtn = 2131230840;
        public static final int error_no_data_found = 2131230842;



        public static final int discover_offer = 2131230843;
        public static final int your_application = 2131230844;

        public static final int drop_down_title = 2131230845;
        public static final int contentLengthProperties = 2131230757;
        public static final int contentTypeProperties = 2131230753;
        public static final int drop_down_menu_discover_offer = 2131230846;
        public static final int drop_down_menu_your_application = 2131230847;
        public static final int tab_concept = 2131230848;
        public static final int tab_offre = 2131230849;
        public static final int tab_warehouse = 2131230851;
        public static final int tab_avantage = 2131230850;
        public static final int tab_data_center = 2131230852;
        public static final int tab_office = 2131230853;
        public static final int tab_atelier = 2131230854;
        public static final int tab_retail = 2131230855;
        public static final int tab_document = 2131230856;
        public static final int tab_range = 2131230857;
        public static final int tab_product = 2131230858;
        public static final int documentHeaderName = 2131230859;
        public static final int rangeHeaderName = 2131230860;
        public static final int productHeaderName = 2131230861;
        public static final int no_result_found = 2131230863;
        public static final int tab_all = 2131230862;
        public static final int urlSuffixDocUrlV001 = 2131230870;
        public static final int urlSuffixFaqUrl = 2131230871;
        public static final int urlSuffixRangeIncrementalUrl = 2131230872;
        public static final int urlSuffixDocIncrementalUrl = 2131230873;
        public static final int urlSuffixCatIncrementalUrl = 2131230874;
        public static final int urlPrefixProduct = 2131230875;
        public static final int urlPrefixProd = 2131230865;
        public static final int urlPrefixDev = 2131230866;
        public static final int urlPrefixMock = 2131230867;
        public static final int urlSuffixBaseData = 2131230868;
        public static final int urlSuffixBinarydataUrl = 2131230869;
        public static final int urlSuffixProduct = 2131230876;
        public static final int urlPrefixFAQ = 2131230879;
        public static final int keepAliveProperties = 2131230758;
        public static final int urlSuffixSubstProduct = 2131230877;
        public static final int urlPrefixSubstitution = 2131230878;
        public static final int urlPrefix = 2131230864;
        public static final int messagePopupBeforeOpenDocument = 2131230834;
        public static final int openBtn = 2131230835;
        public static final int saveBtn = 2131230836;
        public static final int titlePopup = 2131230837;
        public static final int connexionProperties = 2131230755;
        public static final int connexionPropertiesValue = 2131230756;
        public static final int contentTypePropertiesValue = 2131230754;

        public static final int document_ref = 2131230819;
        public static final int document_catalog_ref = 2131230820;
        public static final int document_certificat_ref = 2131230821;
        public static final int externalRootDirectory = 2131230720;
        public static final int imageDirectory = 2131230722;
        public static final int pdfDirectory = 2131230721;

        public static final int imageLocalDirectory = 2131230724;
        public static final int videoDirectory = 2131230723;
        public static final int rangeImageWebview = 2131230726;
        public static final int xmlFileProducts = 2131230725;
        public static final int htmlType = 2131230727;
        public static final int htmlTypeUTF8 = 2131230728;
        public static final int noDataWebview = 2131230729;

        public static final int isoLanguage = 2131230738;
        public static final int soapScopeLocale = 2131230739;
        public static final int soapSubstitutionSuggestionScope = 2131230741;
        public static final int soapGetRangesOfCat = 2131230745;
        public static final int soapFaqLocale = 2131230740;
        public static final int soapImageDownload = 2131230742;
        public static final int soapGetUpdatedRanges = 2131230747;
        public static final int soapFileDownload = 2131230743;
        public static final int soapUpdatedCategories = 2131230744;
        public static final int soapGetCatAndSubcatList = 2131230746;
        public static final int project = 2131230736;
        public static final int countryDocs = 2131230735;
        public static final int country = 2131230734;
        public static final int channel = 2131230733;
        public static final int brandDocs = 2131230732;
        public static final int brand = 2131230731;
        public static final int isoCountry = 2131230737;
        public static final int soapSubstitutionSuggestion = 2131230751;
        public static final int soapSubstitutionDetails = 2131230752;
        public static final int soapSearchFaq = 2131230749;
        public static final int soapGetFaqContent = 2131230750;
        public static final int soapGetUpdatedDocs = 2131230748;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int eToolActionBar = 2131361794;

        public static final int eToolActionBarDisconnected = 2131361795;

        public static final int eToolActionBarTitleText = 2131361796;
        public static final int eToolActionBarDropDownItemStyle = 2131361797;
        public static final int DropDownSpinnerTitle = 2131361798;
        public static final int DropDownSpinnerItem = 2131361799;

        public static final int MenuBarSection = 2131361800;
        public static final int MenuBarElement = 2131361801;
        public static final int MenuBarSectionSeparator = 2131361802;

        public static final int MenuBarElementTopSeparator = 2131361803;
        public static final int MenuBarElementBottomSeparator = 2131361804;

        public static final int MyDocsButtonStyle = 2131361805;
        public static final int MyDocsDowloadStateFilterLayout = 2131361806;
        public static final int MyDocsDowloadStateFilterTitle = 2131361807;
        public static final int MyDocsDowloadAllButton = 2131361808;
        public static final int faqTitle = 2131361809;

        public static final int faqResultBarLabels = 2131361810;
        public static final int faqSubTitle = 2131361811;
        public static final int faqId = 2131361812;
        public static final int faqButtonText = 2131361813;
        public static final int faqConsButtonText = 2131361814;
        public static final int rowHeader = 2131361815;
        public static final int titleInRow = 2131361816;
        public static final int SubTitleInRow = 2131361817;
        public static final int textInRow = 2131361818;
    }

    public static final class styleable {
        public static final int SlidingMenu_behindOffset = 3;

        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;

        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;

        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int StackLayoutParams_anchor_index_for_open = 4;
        public static final int StackLayoutParams_anchorsList = 3;
        public static final int StackLayoutParams_best_width_from_parent = 0;
        public static final int StackLayoutParams_fixed = 1;
        public static final int StackLayoutParams_need_shadow = 2;
        public static final int[] SlidingMenu = {2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986};
        public static final int[] StackLayoutParams = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972};
    }
}
