package com.dorlalor.business;

public final class R {
	public static final class xml {
        public static final int file_paths = 0x7f060000;
    }
	public static final class string {
		public static final int verify_password_null_tip = 0x7f0a00bf;
		public static final int wifi_only_text_true = 0x7f0a02fb;
		public static final int wifi_only_text_false = 0x7f0a02fc;
		public static final int visit_again = 0x7f0a02a4;
		public static final int verification_code = 0x7f0a009d;
		public static final int vipcard = 0x7f0a00a2;
		public static final int verify = 0x7f0a009f;
		public static final int valid_coupons = 0x7f0a00a5;
        public static final int whether_delete_selected_commodity = 0x7f0a0069;
        public static final int yes = 0x7f0a02c3;
        public static final int ware_factory_text = 0x7f0a01b8;
        public static final int zsth_sub_title_text = 0x7f0a01b2;
	}
	public static final class style {
		public static final int textviewColorBlack = 0x7f0b0011;
		public static final int textviewColorGray = 0x7f0b0010;
		public static final int mypopwindow_anim_style = 0x7f0b000c;
		public static final int mypopaddress_anim_style = 0x7f0b000d;
        public static final int MianDialogActivityStyle = 0x7f0b004d;
        public static final int loading_dialog = 0x7f0b000e;
        public static final int NoticeDetailDialog = 0x7f0b0006;
        public static final int DashboardButton = 0x7f0b000f;
        public static final int Dialog = 0x7f0b0004;
        public static final int AppBaseTheme = 0x7f0b0000;
        public static final int AppTheme = 0x7f0b0001;
        public static final int SF_dialogCustom = 0x7f0b0008;
        public static final int SF_pressDialogCustom = 0x7f0b0009;
        public static final int styleName = 0x7f0b000a;
        public static final int Mydialog = 0x7f0b0007;
        public static final int ChattingUIContent = 0x7f0b003e;
        public static final int ChattingUIFMessageText = 0x7f0b003a;
        public static final int ChattingUIMailSenderText = 0x7f0b003c;
        public static final int ChattingUISenderText = 0x7f0b003d;
        public static final int ChattingUISplit = 0x7f0b0038;
        public static final int ChattingUISystem = 0x7f0b0041;
        public static final int ChattingUIText = 0x7f0b0039;
        public static final int ChattingUIThumbnail = 0x7f0b003f;
        public static final int ChattingUIVoiceLength = 0x7f0b003b;
        public static final int ChattingUIWordCount = 0x7f0b0040;
        public static final int ChoicePreferenceButton = 0x7f0b002d;
        public static final int DataSheetAnimation = 0x7f0b0043;
        public static final int HyperText = 0x7f0b0042;
        public static final int MMBlock = 0x7f0b0018;
        public static final int MMBody = 0x7f0b0016;
        public static final int MMBriefText = 0x7f0b0025;
        public static final int MMButton = 0x7f0b0020;
        public static final int MMCheckBox = 0x7f0b0021;
        public static final int MMDivider = 0x7f0b0029;
        public static final int MMEditText = 0x7f0b001b;
        public static final int MMFontEmptyMsgLarge = 0x7f0b0035;
        public static final int MMFontPreferenceLarge = 0x7f0b0032;
        public static final int MMFontPreferenceProfile = 0x7f0b0031;
        public static final int MMFontPreferenceSmall = 0x7f0b0033;
        public static final int MMFontPreferenceSummary = 0x7f0b0034;
        public static final int MMFontTimeInList = 0x7f0b0030;
        public static final int MMFontTipInList = 0x7f0b002f;
        public static final int MMFontTitleInList = 0x7f0b002e;
        public static final int MMFooter = 0x7f0b0015;
        public static final int MMFriendListItem = 0x7f0b002b;
        public static final int MMLabel = 0x7f0b0026;
        public static final int MMLabelSplit = 0x7f0b001a;
        public static final int MMLine = 0x7f0b001c;
        public static final int MMLineActionButton = 0x7f0b0024;
        public static final int MMLineButton = 0x7f0b0022;
        public static final int MMLineEditPass = 0x7f0b001f;
        public static final int MMLineEditText = 0x7f0b001d;
        public static final int MMLineLabel = 0x7f0b0027;
        public static final int MMListCatalog = 0x7f0b002c;
        public static final int MMListItem = 0x7f0b002a;
        public static final int MMListView = 0x7f0b0058;
        public static final int MMLogin = 0x7f0b0028;
        public static final int MMMultiLineEditText = 0x7f0b001e;
        public static final int MMPreference = 0x7f0b004e;
        public static final int MMPreferenceScreen = 0x7f0b004f;
        public static final int MMPreferenceTextLarge = 0x7f0b0036;
        public static final int MMPreferenceTextSmall = 0x7f0b0037;
        public static final int MMPreference_Catagory = 0x7f0b0052;
        public static final int MMPreference_CheckBoxPreference = 0x7f0b0053;
        public static final int MMPreference_Child = 0x7f0b0050;
        public static final int MMPreference_DialogPreference = 0x7f0b0056;
        public static final int MMPreference_DialogPreference_EditTextPreference = 0x7f0b0057;
        public static final int MMPreference_DialogPreference_YesNoPreference = 0x7f0b0055;
        public static final int MMPreference_Information = 0x7f0b0051;
        public static final int MMPreference_RingtonePreference = 0x7f0b0054;
        public static final int MMScroll = 0x7f0b0017;
        public static final int MMSplit = 0x7f0b0019;
        public static final int MMTheme_Basic = 0x7f0b0059;
        public static final int MMTheme_DataSheet = 0x7f0b005d;
        public static final int MMTheme_Launcher = 0x7f0b005c;
        public static final int MMTheme_Preference = 0x7f0b005a;
        public static final int MMTheme_Search = 0x7f0b005b;
        public static final int MMTitle = 0x7f0b0013;
        public static final int MMTitleButton = 0x7f0b0014;
        public static final int MMToolbarButton = 0x7f0b0023;
        public static final int MyDialogTopRight = 0x7f0b0046;
        public static final int MyToggleButton = 0x7f0b0045;
        public static final int NavPage = 0x7f0b0012;
        public static final int ShareDialog = 0x7f0b0005;
        public static final int SplashTheme = 0x7f0b0002;
        public static final int TitleText = 0x7f0b0044;
        public static final int TranslucentSign = 0x7f0b004c;
        public static final int cartanim_fade = 0x7f0b0048;
        public static final int cartanimation = 0x7f0b0047;
        public static final int commonRatingBar = 0x7f0b004a;
        public static final int dialog_activity_select = 0x7f0b000b;
        public static final int fade = 0x7f0b0049;
        public static final int home_tab_bottom = 0x7f0b0003;
        public static final int noBgFullScreen = 0x7f0b005e;
        public static final int roomRatingBar = 0x7f0b004b;
	}
	public static final class styleable {    
		public static final int[] PowerImageView = {
            0x7f010013
    };
    public static final int PowerImageView_auto_play = 0;
    public static final int[] JazzyViewPager={
		    0x7f010014,0x7f010015,0x7f010016,0x7f010017
		};
		public static final int JazzyViewPager_style = 0;
		public static final int JazzyViewPager_fadeEnabled = 1;
		public static final int JazzyViewPager_outlineEnabled = 2;
		public static final int JazzyViewPager_outlineColor = 3;
		
	public static final int[] TopBar = {
            0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a
    };
		public static final int TopBar_barTitle = 1;
    	public static final int TopBar_isHideLeftButton = 0;
    	public static final int TopBar_rightButtonImage = 2;
    	public static final int TopBar_rightButtonText = 3;
    
    public static final int[] PullToRefresh = {
        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
        0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
        0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
        0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
        0x7f010010, 0x7f010011, 0x7f010012
    };
    public static final int PullToRefresh_ptrAdapterViewBackground = 0x00000010;
    public static final int PullToRefresh_ptrAnimationStyle = 0x0000000c;
    public static final int PullToRefresh_ptrDrawable = 0x00000006;
    public static final int PullToRefresh_ptrDrawableBottom = 0x00000012;
    public static final int PullToRefresh_ptrDrawableEnd = 0x00000008;
    public static final int PullToRefresh_ptrDrawableStart = 0x00000007;
    public static final int PullToRefresh_ptrDrawableTop = 0x00000011;
    public static final int PullToRefresh_ptrHeaderBackground = 0x00000001;
    public static final int PullToRefresh_ptrHeaderSubTextColor = 0x00000003;
    public static final int PullToRefresh_ptrHeaderTextAppearance = 0x0000000a;
    public static final int PullToRefresh_ptrHeaderTextColor = 0x00000002;
    public static final int PullToRefresh_ptrListViewExtrasEnabled = 0x0000000e;
    public static final int PullToRefresh_ptrMode = 0x00000004;
    public static final int PullToRefresh_ptrOverScroll = 0x00000009;
    public static final int PullToRefresh_ptrRefreshableViewBackground = 0x00000000;
    public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 0x0000000f;
    public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 0x0000000d;
    public static final int PullToRefresh_ptrShowIndicator = 0x00000005;
    public static final int PullToRefresh_ptrSubHeaderTextAppearance = 0x0000000b;
    
    public static final int[] PagerSlidingTabStrip = {
        0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b,
        0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
        0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
        0x7f010024, 0x7f010025, 0x7f010026
    };
    public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
    public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
    public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
    public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
    public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
    public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
    public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
    public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
    public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
    public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
    public static final int PagerSlidingTabStrip_zmsSelectedTabTextSize = 13;
    public static final int PagerSlidingTabStrip_zmsSelectedTabTextColor = 14;
    public static final int PagerSlidingTabStrip_zmsTabTextColor = 12;
    public static final int PagerSlidingTabStrip_zmsTabTextSize = 11;
    public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
}
}
