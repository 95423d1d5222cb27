/*
 * Gathers integer resource IDs into one nested class per kind of resource (strings, integers, raw
 * files, layouts, drawables, colours and view ids), so other code can name them instead of writing
 * hexadecimal literals. There are no methods and no mutable state: every field is a public static
 * final int set to a literal, so javac copies each value into any class that reads it. Within one
 * nested class all values share the same upper sixteen bits and differ only in the lower sixteen.
 * The numbers must match the resource table the application is packaged with, and nothing here
 * checks that they do.
 */
package com.drarano.solsalix.resources;

/**
 * Concentration of all resource IDs in the APP project
 * Including: <BR>
 * Strings<BR>
 * Layout id (Layouts)<BR>
 * Widget id (Ids)<BR>
 */
public final class Resources2
{
	/**
	 * String resource IDs
	 * Include all UI string resource id
	 */
	public static final class Strings
	{
		/**
		 * A value reads as two halves: 0x7f08 is shared by the whole Strings class, and the low
		 * half 0x0021 (33) picks out this entry, giving 2131230720 + 33 = 2131230753 in decimal.
		 * The top byte 0x7f keeps every value below 0x80000000, so each is a positive Java int.
		 * Because the initializer is a constant expression, callers hold the literal rather than a
		 * reference to this field, so after changing a number here every class that uses it must
		 * be recompiled or it keeps the old ID.
		 */
		public static final int ALERT_FULFULL_EMAIL_SETTING = 0x7f080021;
		/**
		 * The numbers are not consecutive: this entry is 0x7f080022 and the next is 0x7f080024, so
		 * no name here has 0x7f080023. An ID cannot be reached by adding one to a neighbour's
		 * value; each one has to be named.
		 */
		public static final int AccountIsEmpty = 0x7f080022;
		public static final int Auto = 0x7f080024;
		/**
		 * BindDeviceFailedMessage (0x0025) and BindingFailed (0x0026) are separate entries from
		 * bind_device_failed_title (0x0133) and bind_device_failed_content (0x0132). Which
		 * constant a caller passes decides the text shown, and editing one of these strings leaves
		 * the others as they were.
		 */
		public static final int BindDeviceFailedMessage = 0x7f080025;
		public static final int BindingFailed = 0x7f080026;
		public static final int Blocked_list = 0x7f080027;
		public static final int CAPACITY_ALERT_MSG = 0x7f080028;
		public static final int CHANGE_APPLY_BTN = 0x7f080029;
		public static final int CHANGE_EMAIL = 0x7f08002a;
		/**
		 * MSG1 and MSG2 sit on adjacent numbers (0x002b, 0x002c), but given the gaps elsewhere in
		 * this class, code that needs both has to name both rather than derive the second from the
		 * first.
		 */
		public static final int CHANGE_EMAIL_CONFIRM_MSG1 = 0x7f08002b;
		public static final int CHANGE_EMAIL_CONFIRM_MSG2 = 0x7f08002c;
		public static final int CHANGE_PASSWORD = 0x7f08002d;
		/**
		 * From here down to CNVR_TRIM_START the low halves run without a break from 0x002e to
		 * 0x0090: 0x0090 − 0x002e = 0x62 = 98, which matches the 99 declarations in that stretch.
		 */
		public static final int CNVR_DOWNLOAD_CENTER_TITLE = 0x7f08002e;
		public static final int CNVR_DOWNLOAD_STATUS_FAILED = 0x7f08002f;
		public static final int CNVR_DOWNLOAD_STATUS_PENDING = 0x7f080030;
		public static final int CNVR_EVENTHISTORY_NO_RECORDING = 0x7f080031;
		public static final int CNVR_EVENTHISTORY_SEARCH = 0x7f080032;
		public static final int CNVR_EVENTHISTORY_SEARCH_RESULTS = 0x7f080033;
		public static final int CNVR_EVENT_TRIGGER_SELECT_CAMERA = 0x7f080034;
		public static final int CNVR_FIRMWARE_NOT_SUPPORT = 0x7f080035;
		public static final int CNVR_INTRO_TITLE = 0x7f080036;
		/**
		 * Each subscription action comes as a trio (label, _MESSAGE, _TITLE) on three consecutive
		 * numbers in the alphabetical order of the names, for example CANCEL_NOW at 0x0037, 0x0038
		 * and 0x0039, and CHANGE_PLAN at 0x003d to 0x003f.
		 */
		public static final int CNVR_MANAGE_SUBSCRIPTION_CANCEL_NOW = 0x7f080037;
		public static final int CNVR_MANAGE_SUBSCRIPTION_CANCEL_NOW_MESSAGE = 0x7f080038;
		public static final int CNVR_MANAGE_SUBSCRIPTION_CANCEL_NOW_TITLE = 0x7f080039;
		public static final int CNVR_MANAGE_SUBSCRIPTION_CHANGE_PAYMENT_INFO = 0x7f08003a;
		public static final int CNVR_MANAGE_SUBSCRIPTION_CHANGE_PAYMENT_INFO_MESSAGE = 0x7f08003b;
		public static final int CNVR_MANAGE_SUBSCRIPTION_CHANGE_PAYMENT_INFO_TITLE = 0x7f08003c;
		public static final int CNVR_MANAGE_SUBSCRIPTION_CHANGE_PLAN = 0x7f08003d;
		public static final int CNVR_MANAGE_SUBSCRIPTION_CHANGE_PLAN_MESSAGE = 0x7f08003e;
		public static final int CNVR_MANAGE_SUBSCRIPTION_CHANGE_PLAN_TITLE = 0x7f08003f;
		public static final int CNVR_MANAGE_SUBSCRIPTION_CHECK_PRICE = 0x7f080040;
		public static final int CNVR_MANAGE_SUBSCRIPTION_EXPIRY_DATE = 0x7f080041;
		public static final int CNVR_MANAGE_SUBSCRIPTION_EXPIRY_MESSAGE = 0x7f080042;
		public static final int CNVR_MANAGE_SUBSCRIPTION_PLAN = 0x7f080043;
		public static final int CNVR_MANAGE_SUBSCRIPTION_RENEWED_DATE = 0x7f080044;
		public static final int CNVR_MANAGE_SUBSCRIPTION_RENEWED_MESSAGE = 0x7f080045;
		public static final int CNVR_MANAGE_SUBSCRIPTION_SUBSCRIBE = 0x7f080046;
		public static final int CNVR_MANAGE_SUBSCRIPTION_UNSUBSCRIBE = 0x7f080047;
		/**
		 * UNSUBSCRIBE_FAILED_MESSAGE and _TITLE (0x0048, 0x0049) sort ahead of UNSUBSCRIBE_MESSAGE
		 * (0x004a) because F comes before M, so the failure pair sits inside the plain UNSUBSCRIBE
		 * trio's numbers rather than after it.
		 */
		public static final int CNVR_MANAGE_SUBSCRIPTION_UNSUBSCRIBE_FAILED_MESSAGE = 0x7f080048;
		public static final int CNVR_MANAGE_SUBSCRIPTION_UNSUBSCRIBE_FAILED_TITLE = 0x7f080049;
		public static final int CNVR_MANAGE_SUBSCRIPTION_UNSUBSCRIBE_MESSAGE = 0x7f08004a;
		public static final int CNVR_MANAGE_SUBSCRIPTION_UNSUBSCRIBE_TITLE = 0x7f08004b;
		public static final int CNVR_MANAGE_SUBSCRIPTION_UPGRADE = 0x7f08004c;
		public static final int CNVR_MANAGE_SUBSCRIPTION_UPGRADE_MESSAGE = 0x7f08004d;
		public static final int CNVR_MANAGE_SUBSCRIPTION_UPGRADE_TITLE = 0x7f08004e;
		public static final int CNVR_MORE_EVENT_TRIGGER_TITLE = 0x7f08004f;
		public static final int CNVR_MORE_MANAGE_SUBSCRIPTION_TITLE = 0x7f080050;
		public static final int CNVR_MORE_NEW_SUBSCRIBE_TITLE = 0x7f080051;
		public static final int CNVR_MYCLIPS_CAPACITY = 0x7f080052;
		public static final int CNVR_MYCLIPS_DELETE_ALERT_MESSAGE = 0x7f080053;
		public static final int CNVR_MYCLIPS_DELETE_ALERT_TITLE = 0x7f080054;
		public static final int CNVR_MYCLIPS_DOWNLOAD_ALERT_MESSAGE = 0x7f080055;
		public static final int CNVR_MYCLIPS_DOWNLOAD_ALERT_MESSAGE_MOMERY_NOT_ENOUGH = 0x7f080056;
		public static final int CNVR_MYCLIPS_DOWNLOAD_ALERT_TITLE = 0x7f080057;
		public static final int CNVR_MYCLIPS_DOWNLOAD_ALERT_TITLE_MOMERY_NOT_ENOUGH = 0x7f080058;
		public static final int CNVR_MYCLIPS_EDIT_TITLE = 0x7f080059;
		/**
		 * Unit labels are kept as separate entries: CNVR_MYCLIPS_MINS (0x005a), CNVR_TRIM_MIN
		 * (0x008b), CNVR_TRIM_SEC (0x008f), min (0x0336), sec (0x04c9) and seconds (0x04ca).
		 * Swapping one for another compiles, because all are plain ints, but shows whatever text
		 * that other entry holds.
		 */
		public static final int CNVR_MYCLIPS_MINS = 0x7f08005a;
		public static final int CNVR_MYCLIPS_REMAINING = 0x7f08005b;
		public static final int CNVR_MYCLIPS_SEARCH = 0x7f08005c;
		public static final int CNVR_MYCLIPS_SEARCH_RESULTS = 0x7f08005d;
		/**
		 * The order-detail labels fill 0x005e to 0x006e, 17 values for 17 names. The period labels
		 * MONTHLY (0x005f), WEEKLY (0x006d) and YEARLY (0x006e) are scattered through that run by
		 * their alphabetical position, so a period-to-label lookup has to list each constant
		 * rather than offset from one.
		 */
		public static final int CNVR_MYORDERS_DETAILS_ITEM = 0x7f08005e;
		public static final int CNVR_MYORDERS_DETAILS_MONTHLY = 0x7f08005f;
		public static final int CNVR_MYORDERS_DETAILS_ORDER_DATE = 0x7f080060;
		public static final int CNVR_MYORDERS_DETAILS_ORDER_INFO = 0x7f080061;
		public static final int CNVR_MYORDERS_DETAILS_ORDER_NUMBER = 0x7f080062;
		public static final int CNVR_MYORDERS_DETAILS_PAYMENT_PERIOD = 0x7f080063;
		public static final int CNVR_MYORDERS_DETAILS_PLAN_PRICE = 0x7f080064;
		public static final int CNVR_MYORDERS_DETAILS_REFUND = 0x7f080065;
		public static final int CNVR_MYORDERS_DETAILS_REST_FEE = 0x7f080066;
		public static final int CNVR_MYORDERS_DETAILS_SERVICE_EXPIRY_DATE = 0x7f080067;
		public static final int CNVR_MYORDERS_DETAILS_SERVICE_PERIOD = 0x7f080068;
		public static final int CNVR_MYORDERS_DETAILS_STATUS = 0x7f080069;
		public static final int CNVR_MYORDERS_DETAILS_TAXES = 0x7f08006a;
		public static final int CNVR_MYORDERS_DETAILS_TITLE = 0x7f08006b;
		public static final int CNVR_MYORDERS_DETAILS_TOTAL_PRICE = 0x7f08006c;
		public static final int CNVR_MYORDERS_DETAILS_WEEKLY = 0x7f08006d;
		public static final int CNVR_MYORDERS_DETAILS_YEARLY = 0x7f08006e;
		public static final int CNVR_MYORDERS_SEARCH_ORDER_NUMBER = 0x7f08006f;
		/**
		 * The six order statuses occupy 0x0070 to 0x0075 in name order (CANCELLED_NOW, FREE_TRIAL,
		 * PLAN_CHANGED, RENEWED, SUBSCRIBED, UNSUBSCRIBED), which is not the order in which a
		 * subscription passes through those states.
		 */
		public static final int CNVR_MYORDERS_STATUS_CANCELLED_NOW = 0x7f080070;
		public static final int CNVR_MYORDERS_STATUS_FREE_TRIAL = 0x7f080071;
		public static final int CNVR_MYORDERS_STATUS_PLAN_CHANGED = 0x7f080072;
		public static final int CNVR_MYORDERS_STATUS_RENEWED = 0x7f080073;
		public static final int CNVR_MYORDERS_STATUS_SUBSCRIBED = 0x7f080074;
		public static final int CNVR_MYORDERS_STATUS_UNSUBSCRIBED = 0x7f080075;
		/**
		 * Here the message is one below its title (0x0076, 0x0077). In contrast,
		 * TITLE_MSI_EVENT_LOGIN_NETWORK_NOT_READY is 0x00e3 and its message
		 * MSI_EVENT_LOGIN_NETWORK_NOT_READY is 0x00b4, 0xe3 − 0xb4 = 47 apart, so message/title
		 * pairs share no fixed offset.
		 */
		public static final int CNVR_PAYMENT_GATEWAY_ERROR_MESSAGE = 0x7f080076;
		public static final int CNVR_PAYMENT_GATEWAY_ERROR_TITLE = 0x7f080077;
		public static final int CNVR_PLAYBACK_ERROR_MESSAGE = 0x7f080078;
		public static final int CNVR_SAVE_CLIP = 0x7f080079;
		public static final int CNVR_SAVE_ERROR_MESSAGE_EXISTING_NAME = 0x7f08007a;
		public static final int CNVR_SAVE_ERROR_MESSAGE_LENGTH_NOT_ENOUGH = 0x7f08007b;
		public static final int CNVR_SAVE_ERROR_MESSAGE_QUOTA_EXCEEDED = 0x7f08007c;
		public static final int CNVR_SAVE_ERROR_TITLE = 0x7f08007d;
		public static final int CNVR_TABBAR_TITLE_CNVR = 0x7f08007e;
		public static final int CNVR_TABBAR_TITLE_EVENTHISTORY = 0x7f08007f;
		public static final int CNVR_TABBAR_TITLE_MORE = 0x7f080080;
		public static final int CNVR_TABBAR_TITLE_MYCLIPS = 0x7f080081;
		public static final int CNVR_TABBAR_TITLE_TIMELINE = 0x7f080082;
		public static final int CNVR_TIMELINE_ALERT_OVERQUOTA = 0x7f080083;
		/**
		 * CNVR_TRIM_END (0x0085) is near the start of the trim run and CNVR_TRIM_START (0x0090)
		 * ends it, since E sorts before S; the start and end labels are 0x0b = 11 entries apart.
		 */
		public static final int CNVR_TRIM = 0x7f080084;
		public static final int CNVR_TRIM_END = 0x7f080085;
		public static final int CNVR_TRIM_LENGTH = 0x7f080086;
		/**
		 * 10MIN (0x0087) comes before 15SEC (0x0088) because names are compared character by
		 * character and '0' is below '5', not because ten minutes is compared with fifteen
		 * seconds; the shared CNVR_TRIM_LENGTH_ALERT_TITLE follows at 0x008a.
		 */
		public static final int CNVR_TRIM_LENGTH_ALERT_10MIN = 0x7f080087;
		public static final int CNVR_TRIM_LENGTH_ALERT_15SEC = 0x7f080088;
		public static final int CNVR_TRIM_LENGTH_ALERT_OVERLOAD = 0x7f080089;
		public static final int CNVR_TRIM_LENGTH_ALERT_TITLE = 0x7f08008a;
		public static final int CNVR_TRIM_MIN = 0x7f08008b;
		public static final int CNVR_TRIM_NAME = 0x7f08008c;
		public static final int CNVR_TRIM_REMAINING_STORAGE = 0x7f08008d;
		public static final int CNVR_TRIM_REQUIRED = 0x7f08008e;
		public static final int CNVR_TRIM_SEC = 0x7f08008f;
		public static final int CNVR_TRIM_START = 0x7f080090;
		/**
		 * This low half, 0x068b (1675), is far above its neighbours 0x0090 and 0x0091.
		 * Declarations in Strings are ordered by name, not by number, so the highest and lowest
		 * IDs can sit anywhere in the list.
		 */
		public static final int CNVR_UPDATING_EVENTLIST = 0x7f08068b;
		/**
		 * Java names are case-sensitive, so CONFIRM_PASSWORD (0x0091) and confirm_password
		 * (0x01ac) are two distinct constants, 0x1ac − 0x91 = 283 entries apart. Picking the wrong
		 * case compiles and silently selects the other string.
		 */
		public static final int CONFIRM_PASSWORD = 0x7f080091;
		public static final int CONVERT_VIDEO_COMPLETE = 0x7f080092;
		public static final int COUNTRY = 0x7f080093;
		/**
		 * CURRENT_FIRMWARE_VERSION (0x0094) and FIRMWARE_VERSION (0x009f) are independent entries;
		 * the words they share do not link their numbers.
		 */
		public static final int CURRENT_FIRMWARE_VERSION = 0x7f080094;
		public static final int CVNR_MORE_MYORDERS_TITLE = 0x7f080095;
		public static final int CVNR_PLAYBACK_ERROR_TITLE = 0x7f080096;
		public static final int DEVICE_MODEL = 0x7f080097;
		public static final int DEVICE_POPULIST_ALL_DEVICES = 0x7f080098;
		public static final int ERR_MSG_TITLE_SNAPSHOT_ERROR = 0x7f08009b;
		public static final int FIRMWARE_INFO_DESC = 0x7f08009c;
		public static final int FIRMWARE_UPGRADE = 0x7f08009d;
		public static final int FIRMWARE_UPGRADE_DESC = 0x7f08009e;
		public static final int FIRMWARE_VERSION = 0x7f08009f;
		/**
		 * FIRST_NAME (0x00a0) has a lowercase twin first_name (0x0254), and LAST_NAME (0x00b1) has
		 * last_name (0x02fe); each pair differs only in case, so code and searches must match the
		 * case exactly.
		 */
		public static final int FIRST_NAME = 0x7f0800a0;
		/**
		 * FirmwareUpgradeSucceedMsg and FirmwareUpgradeSucceedTitle (0x00a2, 0x00a3) are separate
		 * from upgrade_firmware_successfully_msg (0x05c6), even though the names describe similar
		 * text.
		 */
		public static final int FirmwareUpgradeSucceedMsg = 0x7f0800a2;
		public static final int FirmwareUpgradeSucceedTitle = 0x7f0800a3;
		public static final int INDICATOR_FORMATTING = 0x7f0800a4;
		public static final int INVALID_LID_MESSAGE = 0x7f0800a5;
		public static final int INVALID_LID_TITLE = 0x7f0800a6;
		/**
		 * IPCAMLIVEVC_TWOWAY_OCCUPY (0x00a7) and two_way_audio_occupy_fail (0x05af) are unrelated
		 * entries despite naming the same situation.
		 */
		public static final int IPCAMLIVEVC_TWOWAY_OCCUPY = 0x7f0800a7;
		public static final int IPCAMSETMDROOTVC_TITLE_ROW_ENABLE_PIR = 0x7f0800a8;
		public static final int IPCAMSETSDROOTVC_TITLE_ROW_ENABLE = 0x7f0800a9;
		public static final int IPCAMSETTDROOTVC_TITLE_ROW_TD_ENABLE = 0x7f0800aa;
		public static final int IPCAMSETVC_MSG_EVENT_TRIGGER_DETAIL_OFF = 0x7f0800ab;
		public static final int IPCAMSETVC_MSG_EXTENDER_MODE_NOTICE = 0x7f0800ac;
		/**
		 * The simple name InternalError also names the class java.lang.InternalError. Inside
		 * Strings, an expression using the bare name means this int field, while a type position
		 * such as new InternalError() still means the class; outside code stays unambiguous by
		 * writing Resources2.Strings.InternalError.
		 */
		public static final int InternalError = 0x7f0800ad;
		public static final int LABEL_SWITCH_LED = 0x7f0800b0;
		public static final int LAST_NAME = 0x7f0800b1;
		/**
		 * Live_view (0x00b2), live (0x030c) and setting_liveview (0x04e5) are three separate
		 * entries.
		 */
		public static final int Live_view = 0x7f0800b2;
		public static final int MSI_EVENT_CAM_CONFIG_ERROR = 0x7f0800b3;
		public static final int MSI_EVENT_LOGIN_NETWORK_NOT_READY = 0x7f0800b4;
		public static final int MSI_EVENT_NVR_LOGIN_FAIL = 0x7f0800b5;
		public static final int MSI_EVENT_TUNNEL_EXCEED_MAX_CONNS = 0x7f0800b6;
		public static final int NEW_EMAIL = 0x7f0800b9;
		public static final int NEW_PASSWORD = 0x7f0800ba;
		public static final int OVER_RECORDING_ALERT_MSG = 0x7f0800bc;
		public static final int PLAYBACK_SETTING_CELL3_MAIN = 0x7f0800be;
		public static final int PLAYBACK_SETTING_TABLE_FOOTER = 0x7f0800bf;
		public static final int PLAYBACK_TABLE_EMPTY_TITLE = 0x7f0800c0;
		public static final int PLAYBACK_TABLE_EMPTY_TXT = 0x7f0800c1;
		public static final int PLAYBACK_TABLE_SELECT_ALL = 0x7f0800c2;
		public static final int POP_QR_CAM_LOCKED = 0x7f0800c3;
		public static final int PROFILE_INFORMATION = 0x7f0800c4;
		/**
		 * QRCode_access_right, _DENY and _OK sit together at 0x00c5 to 0x00c7. The lowercase
		 * letters after "QRCode" do not move them away from the uppercase names, because the
		 * leading 'Q' already places them between PROFILE_INFORMATION and RECORDING_FAIL_MSG.
		 */
		public static final int QRCode_access_right = 0x7f0800c5;
		public static final int QRCode_access_right_DENY = 0x7f0800c6;
		public static final int QRCode_access_right_OK = 0x7f0800c7;
		/**
		 * RECORDING_FAIL_MSG (0x00c8) and recording_failed_msg (0x0462) differ in case and in one
		 * word, and are unrelated entries.
		 */
		public static final int RECORDING_FAIL_MSG = 0x7f0800c8;
		public static final int RECORDING_SUCCESS_MSG = 0x7f0800c9;
		public static final int REMOVE_DEVICE = 0x7f0800ca;
		public static final int REMOVE_DEVICE_CONFIRM_MSG = 0x7f0800cb;
		public static final int REMOVE_DEVICE_CONFIRM_TITLE = 0x7f0800cc;
		public static final int REMOVE_DEVICE_DESC = 0x7f0800cd;
		public static final int ROUTERSETTINGMAILVC_SECTION_SUBMIT = 0x7f0800ce;
		public static final int ROUTER_REBOOT = 0x7f0800cf;
		public static final int SD_FORMAT_FOOTER_STOP = 0x7f0800d1;
		public static final int SET_NEW_EMAIL_WITH_RELOGIN = 0x7f0800d4;
		public static final int SET_NEW_PASSWORD_WITH_RELOGIN = 0x7f0800d5;
		public static final int SIGNIN_INFORMATION = 0x7f0800d6;
		public static final int SIGNIN_LOADING = 0x7f0800d7;
		/**
		 * SSID (0x00d8) and wifiSsid (0x05f1) are separate entries.
		 */
		public static final int SSID = 0x7f0800d8;
		public static final int STOP_RECORDING_ALERT_MSG = 0x7f0800d9;
		/**
		 * Mixed-case names are ordered by character code, so STOP_RECORDING_ALERT_MSG (0x00d9)
		 * comes before ShortcutSigninAddNew (0x00df): 'T' is 84 and 'h' is 104.
		 */
		public static final int ShortcutSigninAddNew = 0x7f0800df;
		/**
		 * Sign_in (0x00e0), log_in (0x031f) and sign_in_now (0x052b) are distinct entries.
		 */
		public static final int Sign_in = 0x7f0800e0;
		public static final int StreamErrorMsg = 0x7f0800e1;
		public static final int TITLE_MSI_EVENT_CAM_VIDEO_ERROR = 0x7f0800e2;
		public static final int TITLE_MSI_EVENT_LOGIN_NETWORK_NOT_READY = 0x7f0800e3;
		public static final int TITLE_NOTIFICATION_MESSAGE = 0x7f08068d;
		/**
		 * TODAY (0x00e4) and YESTERDAY (0x00eb) are seven entries apart, with unrelated names
		 * between them.
		 */
		public static final int TODAY = 0x7f0800e4;
		public static final int TakeSucceed = 0x7f0800e5;
		/**
		 * TimeOut (0x00e6) is independent of connection_timeout_title (0x01c7) and
		 * login_time_out_errmsg (0x0325).
		 */
		public static final int TimeOut = 0x7f0800e6;
		public static final int UI_BTN_DELETE = 0x7f0800e7;
		public static final int UI_BTN_DOWNLOAD = 0x7f0800e8;
		public static final int UI_BTN_INTRO_SUBSCRIBE = 0x7f0800e9;
		public static final int UPGRADE_NOW = 0x7f0800ea;
		public static final int YESTERDAY = 0x7f0800eb;
		/**
		 * This is 0x7f080000, low half zero, the smallest value in Strings, yet it is declared
		 * after every uppercase name. The list is ordered by character code, where uppercase
		 * letters (65 to 90) come before lowercase ones (97 to 122).
		 */
		public static final int abc_action_bar_home_description = 0x7f080000;
	    public static final int abc_action_bar_home_description_format = 0x7f080001;
	    public static final int abc_action_bar_home_subtitle_description_format = 0x7f080002;
	    public static final int abc_action_bar_up_description = 0x7f080003;
	    public static final int abc_action_menu_overflow_description = 0x7f080004;
	    public static final int abc_action_mode_done = 0x7f080005;
	    public static final int abc_activity_chooser_view_see_all = 0x7f080006;
	    public static final int abc_activitychooserview_choose_application = 0x7f080007;
	    public static final int abc_searchview_description_clear = 0x7f080008;
	    public static final int abc_searchview_description_query = 0x7f080009;
	    public static final int abc_searchview_description_search = 0x7f08000a;
	    public static final int abc_searchview_description_submit = 0x7f08000b;
	    public static final int abc_searchview_description_voice = 0x7f08000c;
	    public static final int abc_shareactionprovider_share_with = 0x7f08000d;
	    public static final int abc_shareactionprovider_share_with_application = 0x7f08000e;
		/**
		 * The numbers resume here at 0x00ec, one past YESTERDAY (0x00eb): the lowercase names
		 * after the abc_ block carry on counting from where the uppercase names stopped.
		 */
		public static final int about = 0x7f0800ec;
		public static final int account_binding_title = 0x7f0800ee;
		public static final int account_info = 0x7f0800ef;
	    /**
	     * Ids also declares action_settings (0x7f0f073f). The nested class in the qualified name
	     * picks which one is meant; static-importing both leaves a bare action_settings ambiguous,
	     * and the compiler rejects any use of it.
	     */
	    public static final int action_settings = 0x7f08068e;
		
		public static final int active_area_title						=0x7f0800f6;
		public static final int add_wifi 								=0x7f0800f8;
		public static final int address 								=0x7f0800fd;
		public static final int addressed 								=0x7f0800fe;
		public static final int aes 									=0x7f0800ff;
		public static final int alert 									=0x7f080101;
		public static final int alert_btn_retype 						=0x7f080102;
		/**
		 * Dialog button texts exist twice: alert_button_cancel (0x0103), alert_button_done
		 * (0x0104) and alert_button_ok (0x0105) versus cancel (0x018e), done (0x0201) and ok
		 * (0x03ad). They are distinct entries, so changing one text does not change its
		 * counterpart.
		 */
		public static final int alert_button_cancel 					=0x7f080103;
		public static final int alert_button_done 						=0x7f080104;
		public static final int alert_button_ok 						=0x7f080105;
		/**
		 * In this pair the message (0x0106) sorts before the title (0x0107) because "msg" precedes
		 * "title".
		 */
		public static final int alert_msg_verification_required 		=0x7f080106;
		public static final int alert_title_verification_required 		=0x7f080107;
		public static final int allow_push_notification 				=0x7f080109;
		public static final int already_have_account 					=0x7f08010a;
		public static final int announcement_news 						=0x7f08010c;
		public static final int ap_mode 								=0x7f08010d;
		public static final int ap_mode_desc 							=0x7f08010e;
		public static final int ap_mode_info 							=0x7f08010f;
		public static final int ap_only_camera_not_detected_description =0x7f080110;
		public static final int ap_password_reminding 					=0x7f080111;
		public static final int ap_with_Ethernet_camera_not_detected_description=0x7f080112;
		/**
		 * The low half 0x0113 is 275, so the full value is 2131230720 + 275 = 2131230995.
		 */
		public static final int app_name 								=0x7f080113;
		public static final int apply 									=0x7f080116;
		public static final int apply_failed 							=0x7f080117;
		public static final int assigned_wifi 							=0x7f08011f;
		public static final int audio_stream 							=0x7f080120;
		/**
		 * auto_upper (0x0121) and Auto (0x0024) are separate; likewise off_upper (0x03ab) and
		 * on_upper (0x03b0).
		 */
		public static final int auto_upper 								=0x7f080121;
		public static final int autobinding_request_description			=0x7f080122;
		/**
		 * The four setup steps are adjacent, 0x0127 to 0x012a, in the same order as their
		 * suffixes; nothing in this class keeps them that way, so naming each step is the only
		 * arrangement the declarations guarantee.
		 */
		public static final int baby_cam_setup_1 								=0x7f080127;
		public static final int baby_cam_setup_2 								=0x7f080128;
		public static final int baby_cam_setup_3 								=0x7f080129;
		public static final int baby_cam_setup_4 								=0x7f08012a;
		/**
		 * babycam_status_setting_txt (0x012b) follows baby_cam_setup_4 because "baby_" sorts
		 * before "babyc": '_' is 95 and 'c' is 99.
		 */
		public static final int babycam_status_setting_txt 								=0x7f08012b;
		public static final int back 								=0x7f08012c;
		public static final int bind_device_failed_content				=0x7f080132;
		public static final int bind_device_failed_title				=0x7f080133;
		public static final int bit_rate 									=0x7f080135;
		public static final int bitrate_fps 								=0x7f080136;
		/**
		 * blockThisDevice (0x0137) and unblockThisDevice (0x05b5) are unrelated numbers, so
		 * toggling between the two labels needs both constants.
		 */
		public static final int blockThisDevice                         =0x7f080137;
		/**
		 * camera (0x015b) and cameras (0x0188) are different entries; the run jumps from 0x0137 to
		 * 0x015b here, 36 entries with no name in this class.
		 */
		public static final int camera                           		=0x7f08015b;	
		public static final int camera_always_on                        =0x7f08015c;	
		public static final int camera_clear_all    					=0x7f08015d;	
		/**
		 * The camera_email_ labels fill 0x015e to 0x0163 in name order, separate from email
		 * (0x0205) and emailSettings (0x0208).
		 */
		public static final int camera_email_notification                =0x7f08015e;	
		public static final int camera_email_send_from                  =0x7f08015f;	
		public static final int camera_email_send_notification          =0x7f080160;	
		public static final int camera_email_sender_address_txt 		=0x7f080161;	
		public static final int camera_email_smtp_server                =0x7f080162;	
		public static final int camera_email_ssl_hint                =0x7f080163;	
		
		/**
		 * The seven extender-mode strings run 0x0164 to 0x016a. camera_extender_mode_Reset lands
		 * directly after camera_extender_mode at 0x0165 because uppercase 'R' (82) sorts before
		 * every lowercase letter that starts the other suffixes.
		 */
		public static final int camera_extender_mode 					=0x7f080164;	
		public static final int camera_extender_mode_Reset 				=0x7f080165;	
		public static final int camera_extender_mode_retype_password 	=0x7f080166;	
		public static final int camera_extender_mode_security_mode 	=0x7f080167;	
		public static final int camera_extender_mode_tip 				=0x7f080168;	
		public static final int camera_extender_mode_wireless_network 	=0x7f080169;	
		public static final int camera_extender_mode_wireless_password =0x7f08016a;	
		
		
		public static final int camera_more_setting                 	=0x7f08016b;	
		public static final int camera_motion_detection_with_pir        =0x7f08016c;	
		public static final int camera_not_detected_title               =0x7f08016d;	
		public static final int camera_playback_settings_available      =0x7f08016e;	
		/**
		 * The hint sits at 0x068f, far from camera_playback_settings_available (0x016e) and
		 * camera_playback_settings_available_size (0x016f), which are declared on either side of
		 * it.
		 */
		public static final int camera_playback_settings_available_hint=0x7f08068f;	
		public static final int camera_playback_settings_available_size =0x7f08016f;	
		public static final int camera_playback_settings_format_msg     =0x7f080170;	
		public static final int camera_playback_settings_full           =0x7f080171;	
		public static final int camera_playback_settings_full_hint      =0x7f080172;	
		/**
		 * total_size is 0x0690, directly after the hint's 0x068f: the high-numbered entries form a
		 * block of their own, apart from the alphabetical run.
		 */
		public static final int camera_playback_settings_total_size     =0x7f080690;	
		public static final int camera_playback_txt                     =0x7f080173;	
		public static final int camera_rename                           =0x7f080174;
			
		/**
		 * camera_sd_threshold_db (0x0175) and camera_sd_threshold_sec (0x0176) are independent of
		 * sd_active_threshold (0x04c4).
		 */
		public static final int camera_sd_threshold_db 					=0x7f080175;
		public static final int camera_sd_threshold_sec 				=0x7f080176;
		public static final int camera_sensitivity                      =0x7f080177;	
		public static final int camera_setting_general_info				=0x7f080178;	
		public static final int camera_setting_motion_default_txt       =0x7f080179;	
		public static final int camera_setting_motion_detection         =0x7f08017a;	
		public static final int camera_setting_notification             =0x7f08017b;	
		/**
		 * There are three rename texts: camera_rename (0x0174), camera_setting_rename (0x017c) and
		 * rename_title (0x0486).
		 */
		public static final int camera_setting_rename                   =0x7f08017c;
		public static final int camera_setting_schedule_recording       =0x7f08017d;	
		public static final int camera_setting_scheduled_recording      =0x7f08017e;	
		public static final int camera_setting_sd_recording_enable 		=0x7f08017f;	
		public static final int camera_setting_sound_detection          =0x7f080180;	
		public static final int camera_setting_sound_detection_level    =0x7f080181;	
		public static final int camera_setting_tips_emailnotify_off 	=0x7f080182;	
		/**
		 * camera_settings (0x0183) and settings (0x04e9) are distinct; the view id
		 * Ids.camera_setting (0x7f0f00ca) belongs to a different kind of resource.
		 */
		public static final int camera_settings                 		=0x7f080183;
		public static final int camera_settings_remember_me_description =0x7f080184;	
		public static final int camera_settting_repeat_txt              =0x7f080185;	
		public static final int camera_setup                      		=0x7f080186;	
		public static final int camera_view_mode 						=0x7f080187;
		public static final int cameras                         		=0x7f080188;
		public static final int camrea_playback_settings                =0x7f080189;	
		public static final int camrea_setting_active_area 				=0x7f08018a;
		public static final int camrea_setting_record_notification     	=0x7f08018b;	
		public static final int camrea_setting_schedule 				=0x7f08018c;
		public static final int can_not_back_dialog_info                =0x7f08018d;	
		/**
		 * The plain cancel label, 0x018e = 398 past the Strings base.
		 */
		public static final int cancel                                  =0x7f08018e;	
		public static final int cannot_bind_device_msg                  =0x7f08018f;	
		public static final int cannot_connect_to_camera				=0x7f080190;
		public static final int cant_find_camera						=0x7f080191;
		public static final int cant_find_camera_content                =0x7f080192;
		/**
		 * celsius (0x0193) and fahrenheit (0x0234) are 161 entries apart, so a unit switch has to
		 * hold both constants.
		 */
		public static final int celsius            						=0x7f080193;	
		public static final int change_order_title            			=0x7f080194;	
		public static final int check_characters                 		=0x7f080195;	
		public static final int check_support_models                  	=0x7f080198;	
		public static final int chk_create_account_ads                 	=0x7f080199;
		public static final int cipher_type                             =0x7f08019a;
		public static final int clear_all                               =0x7f08019e;
		public static final int comingsoon                              =0x7f0801ab;
		public static final int confirm_password                        =0x7f0801ac;
		/**
		 * conn_eth, conn_plc, conn_wps1, conn_wps2 and conn_wps2_new are consecutive, 0x01ad to
		 * 0x01b1; conn_wps2_new follows conn_wps2 because a longer name with the same prefix sorts
		 * after it.
		 */
		public static final int conn_eth                                =0x7f0801ad;
		public static final int conn_plc                                =0x7f0801ae;
		public static final int conn_wps1                               =0x7f0801af;
		public static final int conn_wps2                               =0x7f0801b0;	
		public static final int conn_wps2_new                           =0x7f0801b1;	
		public static final int connect_device_failed_content        	=0x7f0801b2;	
		public static final int connect_device_failed_title             =0x7f0801b3;	
		public static final int connect_device_to_wifi                  =0x7f0801b4;	
		public static final int connect_device_to_wifi_cgi_error        =0x7f0801b5;
		/**
		 * Declaration order differs from numeric order here: connect_mobile_to_device_title
		 * (0x01b6), connect_new_device_desc (0x01b9), then connect_mobile_to_wifi (0x01b7) and
		 * connect_mobile_to_wifi_info (0x01b8).
		 */
		public static final int connect_mobile_to_device_title          =0x7f0801b6;	
		public static final int connect_new_device_desc                 =0x7f0801b9;	
		public static final int connect_mobile_to_wifi                 	=0x7f0801b7;	
		public static final int connect_mobile_to_wifi_info             =0x7f0801b8;	
		public static final int connect_to_mobile                      	=0x7f0801ba;	
		public static final int connect_to_router                      	=0x7f0801bb;	
		public static final int connect_wifi_error_params               	=0x7f0801bc;	
		public static final int connectedDevices                      	=0x7f0801bd;	
		public static final int connected_cameras                      	=0x7f0801be;	
		public static final int connecting_dot                      	=0x7f0801c1;	
		
		/**
		 * connection_failed_title (0x01c5) is declared before connection_failed_restart (0x01c3)
		 * and connection_failed_retry (0x01c4); the numbers follow the names, not the lines.
		 */
		public static final int connection_failed_title                 =0x7f0801c5;
		public static final int connection_failed_restart               =0x7f0801c3;	
		public static final int connection_failed_retry                 =0x7f0801c4;
		public static final int connection_timeout_info                 =0x7f0801c6;
		public static final int connection_timeout_title                =0x7f0801c7;
		public static final int continue_and_overwrite                  =0x7f0801c9;	
		public static final int continuous_recording                    =0x7f0801ca;	
		/**
		 * could_not_connect_device_content (0x01cf) and could_not_connect_title (0x01d0) are
		 * adjacent because "d" precedes "t".
		 */
		public static final int could_not_connect_device_content        =0x7f0801cf;	
		public static final int could_not_connect_title                 =0x7f0801d0;	
		public static final int create_account                   	= 0x7f0801d1;
		public static final int create_account_title                	=0x7f0801d2;	
		public static final int create_solsalix_account_title          	=0x7f0801d3;	
		public static final int customize_device_photo_title            =0x7f0801d5;	
		/**
		 * Time-unit labels live far apart: day (0x01d9), hour (0x0278), min (0x0336), sec
		 * (0x04c9).
		 */
		public static final int day											=0x7f0801d9;	
		public static final int dcp_scan_fail_desc							=0x7f0801da;
		public static final int dcp_scan_fail_title							=0x7f0801db;
		public static final int details										=0x7f0801e3;	
		public static final int detection_level_title					=0x7f0801e8;	
		public static final int device_connect_router_desc				=0x7f0801ea;	
		public static final int device_connect_router_title             =0x7f0801eb;	
		public static final int device_fw_version_notice                =0x7f0801ec;	
		public static final int device_fw_version_notice_title          =0x7f0801ed;	
		public static final int device_list_reorder_description         =0x7f0801ee;	
		/**
		 * device_name (0x01f0) and ipcam_info_device_name (0x0288) are separate entries.
		 */
		public static final int device_name                             =0x7f0801f0;
		public static final int device_not_in_list                      =0x7f0801f3;	
		public static final int device_not_in_supporting_list           =0x7f0801f4;	
		public static final int device_setting                          =0x7f0801f6;	
		public static final int devicelist_add_camera                           =0x7f0801f7;	
		public static final int devicelist_no_device                    =0x7f0801f8;	
		public static final int devices                               	=0x7f0801f9;	
		public static final int diff_wifi_info                               	=0x7f0801fa;	
		public static final int direct_option                               	=0x7f0801fb;	
		public static final int direct_option_description               =0x7f0801fc;	
		public static final int disable_wifi_description                =0x7f0801fd;	
		/**
		 * disabled (0x01fe), enable (0x020d) and enabled (0x021a) are three different entries.
		 */
		public static final int disabled                                =0x7f0801fe;
		public static final int do_not_remind                        	=0x7f080200;	
		/**
		 * done (0x0201) and doneSet (0x0202) differ; camelCase names sort straight after their
		 * lowercase stem because the uppercase 'S' (83) is below every lowercase letter.
		 */
		public static final int done                                    =0x7f080201;	
		public static final int doneSet                                 =0x7f080202;
		public static final int downloading                             =0x7f080203;
		public static final int e_mail_service                          =0x7f080204;	
		/**
		 * email, emailAddress, emailNotificationOptions and emailSettings fill 0x0205 to 0x0208;
		 * email_security (0x020b) belongs near them by number but is declared at the end of this
		 * class.
		 */
		public static final int email 									=0x7f080205;
		public static final int emailAddress 							= 0x7f080206;
		public static final int emailNotificationOptions				= 0x7f080207;
		public static final int emailSettings 							= 0x7f080208;
		public static final int empty                                   =0x7f08020c;	
		public static final int enable                                  =0x7f08020d;	
		public static final int enableRemoteHint 						=0x7f08020e;
		public static final int enableWifi 								=0x7f08020f;
		/**
		 * enable_2_4g_wireless (0x0210) precedes enable_5g_wireless (0x0211) because '2' sorts
		 * before '5'.
		 */
		public static final int enable_2_4g_wireless					=0x7f080210;
		public static final int enable_5g_wireless						=0x7f080211;
		public static final int enable_continuous_recording				=0x7f080215;	
		public static final int enable_solsalix                          =0x7f080216;	
		public static final int enable_push_notification                =0x7f080217;	
		public static final int enable_wifi_description                 =0x7f080218;	
		public static final int enable_wireless                         =0x7f080219;	
		public static final int enabled                         		=0x7f08021a;	
		/**
		 * end_time (0x021b) and start_time (0x054b) are 816 entries apart.
		 */
		public static final int end_time                         		=0x7f08021b;	
		public static final int enter_device_password				=0x7f08021c;	
		public static final int enter_network_info					=0x7f08021d;	
		public static final int enter_password							=0x7f08021e;	
		public static final int eth_option							=0x7f080227;	
		public static final int eth_option_description		 		=0x7f080228;	
		public static final int ethernet_port								=0x7f080229;	
		public static final int ethernet_port_info						=0x7f08022a;	
		/**
		 * event_history (0x022b) and CNVR_TABBAR_TITLE_EVENTHISTORY (0x007f) are separate entries.
		 */
		public static final int event_history							=0x7f08022b;	
		public static final int event_notification						=0x7f08022d;	
		public static final int event_trigger							=0x7f08022e;	
		public static final int event_trigger_description				=0x7f08022f;
		public static final int event_trigger_titile					=0x7f080230;
		/**
		 * exit (0x0232) and fahrenheit (0x0234) are declared before exploring (0x0233), so the
		 * file order here differs from both name order and number order.
		 */
		public static final int exit 								   	= 0x7f080232;
		public static final int fahrenheit 						   		= 0x7f080234;
		public static final int exploring								=0x7f080233;	
		/**
		 * failLogin (0x0235), loginFailedTitle (0x0320) and signin_error_login_fail (0x0535) are
		 * three independent entries.
		 */
		public static final int failLogin							=0x7f080235;	
		public static final int fail_to_connect_camera				=0x7f080239;
		public static final int fail_to_connect_solsalix				=0x7f08023a;
		/**
		 * failed (0x023b) and failed_title (0x023c) are adjacent; CNVR_DOWNLOAD_STATUS_FAILED
		 * (0x002f) is unrelated.
		 */
		public static final int failed                               	=0x7f08023b;	
		public static final int failed_title                            =0x7f08023c;
		public static final int failed_to_upgrade_firmware              =0x7f08023d;    
		public static final int failed_to_upgrade_firmware_msg          =0x7f08023e;	
		public static final int faq                          	        =0x7f08023f;	
		public static final int find_ap_ssid                            =0x7f08024d;	
		public static final int find_hw                           	    =0x7f08024e;
		public static final int find_qr                           	    =0x7f08024f;
		public static final int find_qrcode                            	=0x7f080250;	
		public static final int find_qrcode_desc                       	=0x7f080251;	
		public static final int find_wps                            	=0x7f080252;	
		public static final int firmware_upgrade_progressing			=0x7f080253;
		public static final int first_name							=0x7f080254;	
		public static final int forgot_password						=0x7f080255;
		public static final int format								=0x7f080256;
		/**
		 * format_sd_card_confirm (0x025a) and format_sdcard_title (0x025b) spell "sd card"
		 * differently, so a search for one spelling does not find the other.
		 */
		public static final int format_sd_card_confirm						=0x7f08025a;
		public static final int format_sdcard_title						=0x7f08025b;
		public static final int frame_rate						=0x7f08025c;
		/**
		 * The weekday names do not follow the week or any numeric order: monday 0x033e, tuesday
		 * 0x059f, wednesday 0x05de, thursday 0x0588, friday 0x025f, saturday 0x04a8, sunday
		 * 0x0566. A day-index-to-label mapping must list all seven constants.
		 */
		public static final int friday									=0x7f08025f;
		public static final int from									=0x7f080260;
		public static final int full_duplex								=0x7f080261;
		public static final int full_duplex_tip								=0x7f080262;
		/**
		 * Size units are separate: gb (0x0263), mb (0x032d) and less_than_1g (0x0308).
		 */
		public static final int gb											=0x7f080263;
		public static final int general_info							=0x7f080264;
		public static final int get_started									=0x7f080268;
		public static final int go_local_list							=0x7f080269;
		public static final int hardware_version								=0x7f08026e;
		public static final int hd												=0x7f08026f;
		public static final int hd_switch							=0x7f080270;	
		/**
		 * hello_world is 0x069a, inside the high block that starts at 0x068b.
		 */
		public static final int hello_world								=0x7f08069a;
		public static final int hour												=0x7f080278;
		public static final int how_to_upgrade_router_link				=0x7f080279;
		public static final int how_to_use								=0x7f08027a;
		public static final int installing								=0x7f080281;
		public static final int internet								=0x7f080282;	
		public static final int internet_charge_content				=0x7f080283;	
		public static final int invalid_email								=0x7f080285;	
		public static final int ipcam_info_bit_rate						=0x7f080287;	
		public static final int ipcam_info_device_name					=0x7f080288;	
		public static final int ipcam_info_frame_rate					=0x7f080289;	
		public static final int ipcam_info_model							=0x7f08028a;	
		public static final int ipcam_info_solsalix_no					=0x7f08028b;	
		public static final int ipcam_info_resolution					=0x7f08028c;	
		public static final int ipcam_info_type								=0x7f08028d;	
		public static final int ipcamlivevc_relay_limit					=0x7f08028e;	
		/**
		 * join (0x02f6) follows ipcamlivevc_relay_limit (0x028e) with 104 numbers in between that
		 * no name here uses.
		 */
		public static final int join											=0x7f0802f6;	
		public static final int join_device_to_account_content				=0x7f0802f7;	
		public static final int join_device_to_account_title				=0x7f0802f8;	
		public static final int join_to_solsalix						=0x7f0802f9;	
		/**
		 * lan (0x02fa), lanInfo (0x02fb) and lanIp (0x02fc) mirror wanInfo (0x05d8) and wanIp
		 * (0x05d9), but no single offset turns one set into the other.
		 */
		public static final int lan														=0x7f0802fa;	
		public static final int lanInfo														=0x7f0802fb;	
		public static final int lanIp														=0x7f0802fc;	
		public static final int last_name						=0x7f0802fe;			
		public static final int later							=0x7f0802ff;			
		public static final int led_ap_935						=0x7f080300;			
		public static final int led_ap_babycam						=0x7f080301;	
		public static final int led_ap_new						=0x7f080302;	
		public static final int led_ap_old						=0x7f080303;	
		public static final int led_general						=0x7f080304;	
		public static final int led_sub_title						=0x7f080306;	
		public static final int led_wps							=0x7f080307;	
		public static final int less_than_1g						=0x7f080308;	
		/**
		 * live (0x030c) and Live_view (0x00b2) differ in case and wording.
		 */
		public static final int live							=0x7f08030c;
		public static final int local_camera_view				=0x7f080310;
		public static final int local_cameras					=0x7f080311;
		public static final int local_device_password_failed_content	=0x7f080312;
		public static final int local_device_password_failed_title	=0x7f080313;
		public static final int local_list						=0x7f080314;
		public static final int local_mode_password_validation	=0x7f080315;
		public static final int local_recording					=0x7f080316;
		/**
		 * The two disconnect messages, to camera (0x0317) and to router (0x0318), sit together
		 * because "c" precedes "r".
		 */
		public static final int local_recording_disconnect_to_camera	=0x7f080317;
		public static final int local_recording_disconnect_to_router	=0x7f080318;
		public static final int local_recording_pair_model_description	=0x7f080319;
		public static final int local_recording_select_model_description	=0x7f08031a;
		public static final int local_recording_setup_complete	=0x7f08031b;
		public static final int local_recording_upgrade_content	=0x7f08031c;
		public static final int local_scanning_cameras			=0x7f08031d;
		public static final int local_wifi_disconnected_content	=0x7f08031e;
		/**
		 * log_in (0x031f) is followed by loginFailedTitle (0x0320) and login_loading (0x0322): '_'
		 * (95) sorts before 'i', and 'F' (70) sorts before '_'.
		 */
		public static final int log_in							=0x7f08031f;
		public static final int login_loading					=0x7f080322;
		public static final int login_reminding					=0x7f080324;
		public static final int login_time_out_errmsg			=0x7f080325;
		/**
		 * lst_nocamera (0x0326) and lst_nonews (0x069d) are far apart; the latter lies in the high
		 * block.
		 */
		public static final int lst_nocamera					=0x7f080326;
		public static final int main_features					=0x7f080328;
		public static final int manual							=0x7f08032b;
		public static final int manual_setup				   =0x7f08032c;			
		public static final int mb								=0x7f08032d;			
		public static final int memo_create_account_email 		=0x7f08032e;			
		public static final int menu_mapps 						=0x7f080331;
		/**
		 * The four menu option labels run 0x0332 to 0x0335 in the alphabetical order help, news,
		 * quad_view, sound.
		 */
		public static final int menu_option_help_text 					= 0x7f080332;
		public static final int menu_option_news_text 					= 0x7f080333;
		public static final int menu_option_quad_view_text 				= 0x7f080334;
		public static final int menu_option_sound_text 					= 0x7f080335;
		public static final int min 									= 0x7f080336;
		/**
		 * _desc_a, _desc_b and _title take 0x0337 to 0x0339; 'd' sorts before 't', so both
		 * descriptions come before the title.
		 */
		public static final int mobile_connect_device_fail_desc_a		= 0x7f080337;
		public static final int mobile_connect_device_fail_desc_b		= 0x7f080338;
		public static final int mobile_connect_device_fail_title		= 0x7f080339;
		public static final int mobile_connect_router_desc				= 0x7f08033a;
		public static final int model_name								= 0x7f08033b;
		public static final int monday									= 0x7f08033e;
		public static final int more 							=0x7f080340;
		public static final int more_settings_title 			= 0x7f080341;
		/**
		 * Seven motion_ strings run 0x0342 to 0x0348. motion_detection_with_pir is independent of
		 * camera_motion_detection_with_pir (0x016c) and IPCAMSETMDROOTVC_TITLE_ROW_ENABLE_PIR
		 * (0x00a8).
		 */
		public static final int motion_detected					= 0x7f080342;
		public static final int motion_detection				= 0x7f080343;
		public static final int motion_detection_pir_switch		= 0x7f080344;
		public static final int motion_detection_recording		= 0x7f080345;
		public static final int motion_detection_switch			= 0x7f080346;
		public static final int motion_detection_title			= 0x7f080347;
		public static final int motion_detection_with_pir		= 0x7f080348;
		
		public static final int msg											= 0x7f08034b;
		public static final int mute_as_default								= 0x7f080352;
		public static final int my_apps										= 0x7f080353;
		public static final int my_devices_change_order_content				= 0x7f080354;
		public static final int my_profile									= 0x7f080355;
		public static final int solsalix_account								= 0x7f080356;
		public static final int solsalix_apps								= 0x7f080357;
		public static final int solsalix_lite								= 0x7f080358;
		public static final int solsalix_login_view_email					= 0x7f080359;
		public static final int solsalix_login_view_password					= 0x7f08035a;
		public static final int solsalix_login_view_sign_in					= 0x7f08035b;
		public static final int solsalix_no									= 0x7f08035c;
		public static final int solsalix_pad									= 0x7f08035e;
		public static final int solsalix_single_ipcam_view_no_ipcam			= 0x7f08035f;
		
		/**
		 * network_name (0x0378), network_name_24g (0x0379) and network_name_5g (0x037a) are
		 * consecutive; "24g" precedes "5g" because '2' precedes '5'.
		 */
		public static final int network_name                   				= 0x7f080378;
				
		public static final int network_name_24g                   		= 0x7f080379;
		public static final int network_name_5g                   			= 0x7f08037a;
		
		public static final int network_restart								= 0x7f08037b;
		public static final int network_setting_errmsg						= 0x7f08037c;
		
	    /**
	     * Here the content (0x037d) comes before the title (0x037e), following name order.
	     */
	    public static final int	neutral_fw_upgrade_content					= 0x7f08037d;
		public static final int	neutral_fw_upgrade_title					= 0x7f08037e;
		
		/**
		 * newFirmwareAvailable (0x0380) and new_firmware_available (0x0383) differ only in casing
		 * and underscores and are separate entries; the case of each letter decides which text
		 * appears.
		 */
		public static final int newDeviceConnected							= 0x7f08037f;
		public static final int newFirmwareAvailable						= 0x7f080380;
		public static final int new_features								= 0x7f080382;
		public static final int new_firmware_available						= 0x7f080383;
		public static final int new_firmware_available_msg					= 0x7f080384;
		public static final int new_firmware_not_upgrade					= 0x7f080385;
		public static final int new_firmware_upgrade						= 0x7f080387;
				
		/**
		 * lst_nonews (0x069d) and record_notify (0x069f) are declared among the "n" names although
		 * neither name nor number fits there; both belong to the high block.
		 */
		public static final int lst_nonews									= 0x7f08069d;
		public static final int record_notify								= 0x7f08069f;

		/**
		 * Ids.next (0x7f0f0707) shares this name; the nested class in the qualified reference
		 * decides whether a string or a view id is meant.
		 */
		public static final int next 										= 0x7f080389;
		public static final int night_view_mode 							= 0x7f08038b;
		/**
		 * no (0x038c), yes (0x0611) and rating_button_yes (0x0451) are independent, so a yes/no
		 * pair needs two constants from far apart.
		 */
		public static final int no 											= 0x7f08038c;
		public static final int no_babycam_info 							= 0x7f08038f;
		public static final int no_blocked_list 							= 0x7f080390;
		public static final int no_data 									= 0x7f080392;
		public static final int no_history 									= 0x7f080394;

		
		public static final int no_internet_errmsg							= 0x7f080395;
		public static final int no_local_recording_models					= 0x7f080396;
		public static final int no_lr_storage								= 0x7f080397;
		public static final int no_retrieve_videos							= 0x7f080399;
		public static final int no_suspend_list								= 0x7f08039b;
		
		/**
		 * Ids.none (0x7f0f001d) has the same name; only the qualification keeps the two apart.
		 */
		public static final int none = 				 						0x7f08039f;	
		public static final int not_connect_to_camera 						= 0x7f0803a0;
		public static final int not_create_account 							= 0x7f0803a1;
		public static final int not_find_babycam_msg 						= 0x7f0803a2;
		public static final int not_find_babycam_title 						= 0x7f0803a3;
		public static final int notificationSettings 						= 0x7f0803a5;


		/**
		 * notverified (0x03a7) and verified (0x05d2) are unrelated numbers.
		 */
		public static final int notverified 								= 0x7f0803a7;
		public static final int nvr_txt_tip 								= 0x7f0803a9;
		public static final int nvr_version_notsupport_msg 					= 0x7f0803aa;
		/**
		 * main_tab_local (0x0329) and main_tab_remote (0x032a) are declared among the "n" names,
		 * but their numbers fall between main_features (0x0328) and manual (0x032b).
		 */
		public static final int main_tab_local		=0x7f080329;			
		public static final int main_tab_remote		=0x7f08032a;

		/**
		 * off_upper (0x03ab) and on_upper (0x03b0) are five apart, with offline (0x03ac) and ok
		 * (0x03ad) between them.
		 */
		public static final int off_upper 									= 0x7f0803ab;
		public static final int offline 									= 0x7f0803ac;
		/**
		 * ok (0x03ad) and alert_button_ok (0x0105) are different entries.
		 */
		public static final int ok 											= 0x7f0803ad;
		public static final int onUnregistedDeviceNoSolsalixNO 				= 0x7f0803af;
		public static final int on_upper 									= 0x7f0803b0;
		public static final int onecam_btn_resume							= 0x7f0803b2;
		public static final int open 										= 0x7f0803b5;
		public static final int or 											= 0x7f0803b8;
		public static final int other 										= 0x7f0803b9;
		public static final int others	 									= 0x7f0803ba;
		public static final int pair_new_camera 							= 0x7f0803bb;
		public static final int pairing_full 								= 0x7f0803bc;
		public static final int partition_limitation 						= 0x7f0803bd;
		/**
		 * Password-related labels are all separate entries: password (0x03be), enter_password
		 * (0x021e), wifiPassword (0x05ee), wifi_password (0x05f6) and wireless_password (0x0607).
		 */
		public static final int password 									= 0x7f0803be;
		public static final int password_limication 						= 0x7f0803bf;
		public static final int password_rule 								= 0x7f0803c0;
		public static final int password_setting_failed 					= 0x7f0803c1;
		/**
		 * playback_date (0x03c3), playback_date_dialog (0x03c4) and playback_video_date (0x03c6)
		 * are three distinct date labels.
		 */
		public static final int playback_date								= 0x7f0803c3;
		public static final int playback_date_dialog						= 0x7f0803c4;
		public static final int playback_video_date						= 0x7f0803c6;
		public static final int playback_video_no_sdcard					= 0x7f0803c7;
		public static final int playback_video_record_type				=0x7f0803c8;
		public static final int playback_video_time						=0x7f0803c9;
		public static final int plc_sync									=0x7f0803ca;

		public static final int plc_sync_info								=0x7f0803cb;
		/**
		 * The four cable steps are consecutive, 0x03cc to 0x03cf, in suffix order.
		 */
		public static final int plug_in_cable_step1							= 0x7f0803cc;
		public static final int plug_in_cable_step2							= 0x7f0803cd;
		public static final int plug_in_cable_step3							= 0x7f0803ce;
		public static final int plug_in_cable_step4							= 0x7f0803cf;
		/**
		 * poe_bullet, poe_cube and poe_dome (0x03d0 to 0x03d2) parallel the power_ names, but the
		 * power_ set has bullet 0x0423 and cube 0x0425 with 0x0424 unused here, so the two sets do
		 * not line up by offset.
		 */
		public static final int poe_bullet									= 0x7f0803d0;
		public static final int poe_cube									= 0x7f0803d1;
		public static final int poe_dome									= 0x7f0803d2;
		/**
		 * Content (0x03f1) precedes title (0x03f2), matching name order.
		 */
		public static final int pop_msg_hint_max_device_content				= 0x7f0803f1;
		public static final int pop_msg_hint_max_device_title				= 0x7f0803f2;


		public static final int port 									= 0x7f080420;
		public static final int portHint								= 0x7f080421;
		public static final int power_alien							= 0x7f080422;
		public static final int power_bullet						= 0x7f080423;
		public static final int power_cube							= 0x7f080425;
		public static final int power_dome							= 0x7f080426;
		public static final int power_sopher						=0x7f080427;


		/**
		 * accept (0x042a) comes before decline (0x042b) alphabetically.
		 */
		public static final int privacy_policy_accept								= 0x7f08042a;
		public static final int privacy_policy_decline							= 0x7f08042b;
		
		public static final int problem_find_device_content                 	=0x7f08042c;	
		public static final int problem_find_device_title                   	=0x7f08042d;	
		public static final int problem_find_your_device                    	=0x7f08042e;	
		
		public static final int progressLoadSettings                            = 0x7f080430;

		/**
		 * The four instructions are consecutive, 0x0434 to 0x0437.
		 */
		public static final int prompt_plc_device_network_setup_instruction1     =0x7f080434;
		public static final int prompt_plc_device_network_setup_instruction2     =0x7f080435;
		public static final int prompt_plc_device_network_setup_instruction3     =0x7f080436;
		public static final int prompt_plc_device_network_setup_instruction4     =0x7f080437;

		public static final int ptz_move_setting_txt											= 0x7f080438;
		public static final int ptz_move_setting_txt_tip										= 0x7f080439;
		public static final int ptz_preset_center												= 0x7f08043a;

		/**
		 * The push_notification strings declared here (0x043b, 0x043d to 0x043f, 0x0442 to 0x0444,
		 * 0x0447) leave gaps that the names declared near the end of this class fill: agree
		 * 0x043c, error_msg 0x0440, not_agree 0x0441, title 0x0445 and wireframe_title 0x0446.
		 * Together the two groups make up all 13 values from 0x043b to 0x0447.
		 */
		public static final int push_notification                    =0x7f08043b;	
		public static final int push_notification_checkbox           =0x7f08043d;
		public static final int push_notification_checkbox_msg       =0x7f08043e;
		public static final int push_notification_close_notice       =0x7f08043f;
		public static final int push_notification_open_notice        =0x7f080442;
		public static final int push_notification_recording_reminding =0x7f080443;
		public static final int push_notification_sound                    =0x7f080444;
		public static final int push_notifications											= 0x7f080447;
		public static final int qig_failed_content											= 0x7f080449;
		public static final int qr_setup												= 0x7f08044a;
		public static final int quick_find												= 0x7f08044b;
		/**
		 * rating_app, rating_app_content and rating_app_title take 0x044e to 0x0450;
		 * rating_button_yes (0x0451), declared near the end of the class, follows them
		 * numerically.
		 */
		public static final int rating_app													= 0x7f08044e;
		public static final int rating_app_content											= 0x7f08044f;
		public static final int rating_app_title											= 0x7f080450;
		
		public static final int re_enter_password										= 0x7f080452;
		public static final int ready													= 0x7f080453;
		/**
		 * reboot (0x0454) and the entries rebootAlert (0x0455), rebootAlertSuspect (0x0457) and
		 * rebootAlertSuspectAndSetting (0x0458), declared near the end, combine with
		 * rebootAlertChanged (0x0456), rebootIssue (0x0459) and rebooting (0x045a) into an
		 * unbroken run from 0x0454 to 0x045a.
		 */
		public static final int reboot													= 0x7f080454;
		
		public static final int rebootAlertChanged										= 0x7f080456;
		public static final int rebootIssue											= 0x7f080459;
		public static final int rebooting												= 0x7f08045a;
		
		public static final int receive_email_prompt									= 0x7f08045c;
		public static final int reconnect											   = 0x7f08045d;
		public static final int recording_by_md											= 0x7f08045e;
		public static final int recording_by_md_pir										= 0x7f08045f;
		public static final int recording_failed_msg									= 0x7f080462;
		public static final int recording_policy										= 0x7f080463;
		public static final int recording_type											= 0x7f080464;
		public static final int recording_with_notification							= 0x7f080465;
		/**
		 * refresh (0x0474) and refreshing (0x0475) are separate entries.
		 */
		public static final int refresh												= 0x7f080474;
		public static final int refreshing											= 0x7f080475;
		public static final int related_apps										= 0x7f080477;
		public static final int remain_time											= 0x7f080478;
		public static final int remember_me											= 0x7f080479;
		public static final int remember_me_msg											= 0x7f08047a;
		public static final int reminder											= 0x7f08047b;
		public static final int remoteAccess										= 0x7f08047c;
		public static final int remoteManagement										= 0x7f08047d;
		public static final int remote_devices											= 0x7f08047e;
		/**
		 * remove (0x0480) is independent of REMOVE_DEVICE (0x00ca).
		 */
		public static final int remove												= 0x7f080480;
		public static final int removeMesg											= 0x7f080481;
		public static final int remove_clips_message								= 0x7f080482;
		
		public static final int rename_input_tip          					= 0x7f080485;
		public static final int rename_title          					= 0x7f080486;
		/**
		 * reorder_reset_tip (0x0488) and reorder_reset_title (0x0489) are independent of
		 * device_list_reorder_description (0x01ee).
		 */
		public static final int reorder_reset_tip          					= 0x7f080488;
		public static final int reorder_reset_title          					= 0x7f080489;
		public static final int reqnize_fail          					= 0x7f08048a;
		public static final int reqnize_fail_desc          					= 0x7f08048b;
		public static final int required	          					= 0x7f08048c;
		public static final int required_hint	          					= 0x7f08048d;
		public static final int rescan	          					= 0x7f08048e;
		public static final int resend_email	          					= 0x7f08048f;
		/**
		 * reset, resetAlert and reset_camera_description run 0x0490 to 0x0492, and resetAlert
		 * comes second because uppercase 'A' sorts before '_'.
		 */
		public static final int reset	          					= 0x7f080490;
		public static final int resetAlert	          					= 0x7f080491;
		public static final int reset_camera_description	          					= 0x7f080492;
		public static final int resolution	          					= 0x7f080493;
		public static final int restart	          					= 0x7f080494;
		/**
		 * retrieve_mode (0x0495) and retrieve_mode_link (0x0496) are separate from
		 * no_retrieve_videos (0x0399) and unpair_text3_retrieve_videos (0x05bf).
		 */
		public static final int retrieve_mode	 						= 0x7f080495;
		public static final int retrieve_mode_link	 						= 0x7f080496;
		public static final int retry	 						= 0x7f080497;
		/**
		 * retype_password (0x0498), re_enter_password (0x0452),
		 * camera_extender_mode_retype_password (0x0166) and alert_btn_retype (0x0102) are four
		 * separate entries.
		 */
		public static final int retype_password	 						= 0x7f080498;
		public static final int router	 						= 0x7f080499;
		public static final int router_intro_content	 						= 0x7f08049a;
		public static final int router_intro_title	 						= 0x7f08049b;

		/**
		 * The router_ strings run 0x049c to 0x04a5, unbroken across the declarations here.
		 */
		public static final int router_item_email_notification 				= 0x7f08049c;
		public static final int router_no_connection_list					= 0x7f08049d;
		public static final int router_no_suspect_list					= 0x7f08049e;
		public static final int router_setting_event_notification			= 0x7f08049f;
		public static final int router_setting_others						= 0x7f0804a0;

		public static final int router_settings_basic_settings	 						= 0x7f0804a1;

		public static final int router_time_out_errmsg						= 0x7f0804a2;

		public static final int router_title						= 0x7f0804a3;
		public static final int router_upgrade_reminding						= 0x7f0804a4;
		public static final int router_wireless_network						= 0x7f0804a5;

		public static final int saturday											= 0x7f0804a8;
		/**
		 * save (0x04a9) and saving (0x04ad) are four apart, with the save_ reminders and
		 * save_profile_fail between them.
		 */
		public static final int save											= 0x7f0804a9;
		public static final int save_changes_reminding_text							= 0x7f0804aa;
		public static final int save_changes_reminding_title							= 0x7f0804ab;
		public static final int save_profile_fail									= 0x7f0804ac;
		public static final int saving										= 0x7f0804ad;
		public static final int scan_qrcode									= 0x7f0804ae;		
		public static final int schedule_detection							= 0x7f0804b7;		
		public static final int sd_active_threshold							= 0x7f0804c4;		
		public static final int sd_intro_content							= 0x7f0804c5;		
		public static final int sd_intro_title								= 0x7f0804c6;		
		public static final int search_results								= 0x7f0804c8;		
		public static final int sec											= 0x7f0804c9;		
		public static final int seconds										= 0x7f0804ca;		
		/**
		 * securityType0 and securityType1 are adjacent (0x04cb, 0x04cc), but securityType6 is
		 * 0x04ce rather than 0x04cb + 6 = 0x04d1, so the digit in a name is not an offset from
		 * securityType0.
		 */
		public static final int securityType0								= 0x7f0804cb;		
		public static final int securityType1								= 0x7f0804cc;		
		/**
		 * At 0x06a0 (1696, full value 2131232416), this is the largest value in Strings, even
		 * though it is declared among the securityType entries.
		 */
		public static final int securityType1Hint							= 0x7f0806a0;		
		public static final int securityType246Hint							= 0x7f0804cd;		
		public static final int securityType6								= 0x7f0804ce;		
		public static final int security_mode								= 0x7f0804cf;		
		public static final int select_devices_type							= 0x7f0804d0;		
		public static final int select_volume_description							= 0x7f0804d3;		
		public static final int select_wifi_network							= 0x7f0804d4;		
		public static final int select_wifi_network_info							= 0x7f0804d5;		
		/**
		 * select_timezone_title (0x04d2) is declared after select_wifi_network_info (0x04d5)
		 * although its number is lower.
		 */
		public static final int select_timezone_title							= 0x7f0804d2;		
		public static final int select_wifi_network_no_wifi							= 0x7f0804d6;		
		public static final int select_wifi_prompt									= 0x7f0804d7;		
		public static final int send_verified_mail									= 0x7f0804d9;		
		public static final int sending									= 0x7f0804da;		
		public static final int sensitivity									= 0x7f0804db;	
		public static final int set_password_description									= 0x7f0804dc;	
		public static final int set_password_error_msg									= 0x7f0804dd;	
		/**
		 * set_temp_range_unit (0x04de) and its _tip (0x04df) are adjacent.
		 */
		public static final int set_temp_range_unit									= 0x7f0804de;					
		public static final int set_temp_range_unit_tip									= 0x7f0804df;						
		public static final int setting_default_prompt									= 0x7f0804e1;						
				
		public static final int setting_liveview									= 0x7f0804e5;							
		public static final int settings									= 0x7f0804e9;					
		
		public static final int setup_abort_content									= 0x7f0804ea;					
		public static final int setup_abort_title									= 0x7f0804eb;					
		public static final int setup_already_have_solsalix_account									= 0x7f0804ec;						
		public static final int setup_check_connection_content						= 0x7f0804f0;							
		public static final int setup_check_connection_title						= 0x7f0804f1;							
		
		public static final int setup_confirm_content_hint									= 0x7f0804f3;							
		public static final int setup_connect_device_wireless_hint									= 0x7f0804f5;								
		public static final int setup_connect_device_wireless_title									= 0x7f0804f6;								
		public static final int setup_create_solsalix_account									= 0x7f0804f8;									
		public static final int setup_internet_connection					= 0x7f0804ff;	
		public static final int setup_internet_connection_Failed									= 0x7f080500;								
		
		public static final int setup_not_enable_solsalix									= 0x7f080502;								
		
		public static final int shared_key											= 0x7f08051b;					
		public static final int show_password										= 0x7f08051c;						
		/**
		 * The sign-in e-mail strings come in content/title pairs, not_verified at 0x0527 and
		 * 0x0528 and verify_expired at 0x0529 and 0x052a, with content before title each time.
		 */
		public static final int sign_in_email_not_verified_content														= 0x7f080527;								
		public static final int sign_in_email_not_verified_title														= 0x7f080528;							
		public static final int sign_in_email_verify_expired_content														= 0x7f080529;							
		public static final int sign_in_email_verify_expired_title														= 0x7f08052a;							
		
		public static final int sign_in_now							= 0x7f08052b;	
		/**
		 * signin_wait (0x0538) is declared among the sign_ names but numbered after
		 * signin_network_error_alert_title (0x0537), where "signin" sorts.
		 */
		public static final int signin_wait														= 0x7f080538;							
		public static final int sign_out_solsalix									= 0x7f08052c;									
		public static final int sign_to_solsalix										= 0x7f08052d;				
		public static final int sign_up								= 0x7f08052e;	
		public static final int sign_up_failed_content								= 0x7f080530;	
		public static final int sign_up_failed_title								= 0x7f080531;	
		public static final int signin_error_alert_title								= 0x7f080534;	
		
		public static final int signin_error_login_fail							= 0x7f080535;	
		public static final int signin_error_server_down						= 0x7f080536;
		public static final int signin_network_error_alert_title				= 0x7f080537;
		
		public static final int site_survey_description							= 0x7f08053d;	
		public static final int skip							= 0x7f08053e;	
		public static final int skip_qrcode							= 0x7f08053f;	
		/**
		 * smtp (0x0540) and smtpMailServer (0x0541) are independent of camera_email_smtp_server
		 * (0x0162).
		 */
		public static final int smtp							= 0x7f080540;	
		public static final int smtpMailServer							= 0x7f080541;	
		public static final int snapshot_img								= 0x7f080542;	
		
		/**
		 * sound_detected through sound_detection_title run 0x0544 to 0x0547.
		 */
		public static final int sound_detected											= 0x7f080544;	
		public static final int sound_detection											= 0x7f080545;	
		public static final int sound_detection_switch											= 0x7f080546;	
		public static final int sound_detection_title											= 0x7f080547;	
		public static final int start											= 0x7f080549;	
		public static final int start_btn_ready											= 0x7f08054a;	
		public static final int start_time											= 0x7f08054b;	
		public static final int static_ip_address											= 0x7f08054c;	
		public static final int status											= 0x7f08054d;	
		public static final int stop_recording											= 0x7f08054e;	
		public static final int stop_recording_notify_me											= 0x7f08054f;	
		/**
		 * successful_title (0x0561) and successfully (0x0562) are adjacent because '_' (95) sorts
		 * before 'l'.
		 */
		public static final int successful_title											= 0x7f080561;			
		public static final int successfully											= 0x7f080562;			
		public static final int sunday								= 0x7f080566;				
		public static final int suspect_list								= 0x7f080568;	
		public static final int temp_detection				= 0x7f08056c;
		public static final int temperature_detection_title				= 0x7f08056d;	
		public static final int temperature_range_title				= 0x7f08056e;	
		/**
		 * test, testFailed, testFailedMesg, testSuccess and testSuccessMesg run unbroken from
		 * 0x0570 to 0x0574.
		 */
		public static final int test				= 0x7f080570;
		public static final int testFailed				= 0x7f080571;
		public static final int testFailedMesg				= 0x7f080572;
		public static final int testSuccess				= 0x7f080573;
		public static final int testSuccessMesg				= 0x7f080574;
		public static final int thursday				= 0x7f080588;	
		public static final int time_limit_errmsg				= 0x7f080589;	
		public static final int timeline				= 0x7f08058a;	
		public static final int timezone				= 0x7f08058e;	
		public static final int timezone_succeed				= 0x7f08058f;	
		/**
		 * title1 (0x0591) and title2 (0x0592) are adjacent.
		 */
		public static final int title1				= 0x7f080591;	
		public static final int title2				= 0x7f080592;	
		/**
		 * tkip (0x0596) and aes (0x00ff) are far apart although both name cipher choices.
		 */
		public static final int tkip				= 0x7f080596;	
		public static final int to													= 0x7f080598;
		public static final int toast_connection_failed								= 0x7f080599;
		public static final int toast_failed										= 0x7f08059a;
		public static final int try_again_title										= 0x7f08059c;
		public static final int tuesday												= 0x7f08059f;
		/**
		 * Three two_way_audio strings run 0x05af to 0x05b1.
		 */
		public static final int two_way_audio_occupy_fail							= 0x7f0805af;
		public static final int two_way_audio_speaker_off							= 0x7f0805b0;
		public static final int two_way_audio_stop_talk_notice						= 0x7f0805b1;
		public static final int type												= 0x7f0805b2;
		public static final int unable_access_sdcard_message								   = 0x7f0805b3;
		public static final int unable_access_sdcard_title								   = 0x7f0805b4;
		public static final int unblockThisDevice								   = 0x7f0805b5;
		public static final int understand								   = 0x7f0805b7;
		public static final int unexpected_cost_reminder_content								   = 0x7f0805b8;
		public static final int unexpected_cost_reminder_title								   = 0x7f0805b9;
		public static final int unknown_device								   = 0x7f0805ba;
		/**
		 * unpair and its texts run 0x05bb to 0x05bf, then unplug_the_Ethernet_cable_content at
		 * 0x05c0.
		 */
		public static final int unpair									= 0x7f0805bb;
		public static final int unpair_fail_content						= 0x7f0805bc;
		public static final int unpair_text1							= 0x7f0805bd;
		public static final int unpair_text2							= 0x7f0805be;
		public static final int unpair_text3_retrieve_videos 			= 0x7f0805bf;
		public static final int unplug_the_Ethernet_cable_content 		= 0x7f0805c0;
		/**
		 * upgrade (0x05c4), upgrade_firmware (0x05c5) and upgrading (0x05c8) are separate entries.
		 */
		public static final int upgrade						   = 0x7f0805c4;
		public static final int upgrade_firmware									=0x7f0805c5;
		public static final int upgrade_firmware_successfully_msg					=0x7f0805c6;

		public static final int upgrading						   = 0x7f0805c8;
		public static final int userName								= 0x7f0805ca;

		public static final int verified							= 0x7f0805d2;
		public static final int view_mode							= 0x7f0805d4;

		public static final int view_your_camera_anywhere					=0x7f0805d5;
		public static final int visitedHistory							= 0x7f0805d6;

		public static final int wanInfo							= 0x7f0805d8;
		public static final int wanIp							= 0x7f0805d9;
		public static final int warning										=0x7f0805da;
		public static final int wednesday									=0x7f0805de;



		/**
		 * wep (0x05e2), wpa2_psk (0x060a), wpa_psk (0x060c) and wpa_wpa2_psk (0x060d) are not in
		 * any numeric pattern a mode index could follow.
		 */
		public static final int wep							= 0x7f0805e2;

		public static final int when_storage_full				= 0x7f0805ec;


		/**
		 * wifiPassword, wifiSecurity, wifiSecurityNone and wifiSsid run 0x05ee to 0x05f1;
		 * camelCase names come before the wifi_ names because uppercase letters sort below '_'.
		 */
		public static final int wifiPassword							= 0x7f0805ee;
		public static final int wifiSecurity							= 0x7f0805ef;
		public static final int wifiSecurityNone							= 0x7f0805f0;

		public static final int wifiSsid						= 0x7f0805f1;
		
		public static final int wifi_disconnect_content							= 0x7f0805f2;
		public static final int wifi_disconnect_title							= 0x7f0805f3;
		public static final int wifi_failed							= 0x7f0805f4;
		
		
		public static final int wifi_network							= 0x7f0805f5;
		public static final int wifi_password							= 0x7f0805f6;
		public static final int wifi_saving							= 0x7f0805f7;
		public static final int wifi_setting							= 0x7f0805f8;
		
		/**
		 * wifi_setting_2g (0x05f9) and wifi_setting_5g (0x05fa) are separate from wireless_2_4g
		 * (0x0604) and wireless_5g (0x0605).
		 */
		public static final int wifi_setting_2g					= 0x7f0805f9;
		public static final int wifi_setting_5g					= 0x7f0805fa;
		public static final int wifi_setting_reminding											= 0x7f0805fb;	
		public static final int wifi_setting_switch										= 0x7f0805fc;
		public static final int wifi_setup_check_led_content														= 0x7f0805fd;		
		public static final int wifi_setup_next                     = 0x7f0805fe;
		public static final int wifi_setup_password_reminder		= 0x7f0805ff;		
		public static final int wifi_setup_plugin_in_content        = 0x7f080600;
		public static final int wifi_setup_set_password_title       = 0x7f080601;       		
		public static final int wifi_setup_show_password			= 0x7f080602;
		public static final int wifi_succeed						= 0x7f080603;	
		public static final int wireless_2_4g						= 0x7f080604;
		public static final int wireless_5g                     	= 0x7f080605;
		public static final int wireless_channel                    = 0x7f080606;
		public static final int wireless_password                   = 0x7f080607;




		/**
		 * wpa2_psk (0x060a) comes before wpa_psk (0x060c) because the digit '2' (50) sorts ahead
		 * of '_' (95).
		 */
		public static final int wpa2_psk = 0x7f08060a;





		public static final int wpa_psk = 0x7f08060c;
		public static final int wpa_wpa2_psk = 0x7f08060d;
		public static final int wps_setup = 0x7f08060e;
		/**
		 * wrongPassword is 0x060f, just below yes at 0x0611.
		 */
		public static final int wrongPassword = 0x7f08060f;



		/**
		 * yes at 0x0611 is the last in the alphabetical run; the high block from 0x068b holds
		 * larger values.
		 */
		public static final int yes = 0x7f080611;	

		public static final int rating_button_yes = 0x7f080451;

		/**
		 * close is declared among the late additions, but its number 0x01a0 lies between clear_all
		 * (0x019e) and comingsoon (0x01ab), the range its name sorts into.
		 */
		public static final int close = 0x7f0801a0;
				
		/**
		 * noInternetTitle (0x038d) sorts straight after no (0x038c) because uppercase 'I' (73) is
		 * below '_' (95), which starts no_babycam_info (0x038f).
		 */
		public static final int noInternetTitle = 0x7f08038d;
		/**
		 * loginFailedTitle (0x0320) fits between log_in (0x031f) and login_loading (0x0322) by
		 * name; 'F' (70) sorts before '_'.
		 */
		public static final int loginFailedTitle = 0x7f080320;
		/**
		 * turn_on_push_notification_reminding (0x05a0) follows tuesday (0x059f) since "tue" sorts
		 * before "tur".
		 */
		public static final int turn_on_push_notification_reminding = 0x7f0805a0;
		public static final int push_notification_agree = 0x7f08043c;
		public static final int push_notification_not_agree = 0x7f080441;
		public static final int push_notification_title = 0x7f080445;

		public static final int push_notification_wireframe_title = 0x7f080446;

		/**
		 * RemainingTime (0x00d0) falls between ROUTER_REBOOT (0x00cf) and SD_FORMAT_FOOTER_STOP
		 * (0x00d1): uppercase 'O' (79) sorts before lowercase 'e' (101).
		 */
		public static final int RemainingTime = 0x7f0800d0;

		public static final int push_notification_error_msg = 0x7f080440;
		/**
		 * pop_msg_fwup (0x03ef) and pop_msg_fwup_title (0x03f0) sit just before
		 * pop_msg_hint_max_device_content (0x03f1), since "fwup" sorts before "hint".
		 */
		public static final int pop_msg_fwup = 0x7f0803ef;
		public static final int pop_msg_fwup_title = 0x7f0803f0;
		public static final int rebootAlertSuspectAndSetting = 0x7f080458;
		public static final int rebootAlertSuspect = 0x7f080457;
		public static final int rebootAlert = 0x7f080455;
        /**
         * email_security is 0x020b, between emailSettings (0x0208) and empty (0x020c) by number,
         * although it is declared last; position in the file says nothing about the value.
         */
        public static final int email_security    =0x7f08020b;
	}
	
	/**
	 *	Integer Resource IDs
	 */
	public static final class Integers
	{
		/**
		 * Integers uses the 0x7f0b prefix, so this value is 2131427328 + 6 = 2131427334. These are
		 * IDs of integer resources, not the integers themselves; the value must be looked up
		 * before use.
		 */
		public static final int resolution_rule 			= 0x7f0b0006;
		/**
		 * At 0x7f0b0000, with a low half of zero, this is the smaller of the two integer IDs.
		 */
		public static final int abc_max_action_buttons = 0x7f0b0000;
	}	

	/**
	 * Raw Resource IDs
	 */
	public static final class Raws {
		/**
		 * Raws uses 0x7f07, so this is 2131165184 in decimal; the two raw entries are consecutive.
		 */
		public static final int beep = 0x7f070000;
		/**
		 * 0x7f070001, one above beep.
		 */
		public static final int camera_click = 0x7f070001;
	}
	
	/**
	 * Layout Resource IDs
	 */
	public static final class Layouts {
		/**
		 * Layouts uses 0x7f04, so this is 2130968576 in decimal. The abc_ layouts run from 0x0000
		 * to 0x0016, 23 values for 23 names.
		 */
		public static final int abc_action_bar_title_item = 0x7f040000;
        public static final int abc_action_bar_up_container = 0x7f040001;
        public static final int abc_action_bar_view_list_nav_layout = 0x7f040002;
        public static final int abc_action_menu_item_layout = 0x7f040003;
        public static final int abc_action_menu_layout = 0x7f040004;
        public static final int abc_action_mode_bar = 0x7f040005;
        public static final int abc_action_mode_close_item_material = 0x7f040006;
        public static final int abc_activity_chooser_view = 0x7f040007;
        public static final int abc_activity_chooser_view_include = 0x7f040008;
        public static final int abc_activity_chooser_view_list_item = 0x7f040009;
        public static final int abc_expanded_menu_layout = 0x7f04000a;
        public static final int abc_list_menu_item_checkbox = 0x7f04000b;
        public static final int abc_list_menu_item_icon = 0x7f04000c;
        public static final int abc_list_menu_item_layout = 0x7f04000d;
        public static final int abc_list_menu_item_radio = 0x7f04000e;
        public static final int abc_popup_menu_item_layout = 0x7f04000f;
        public static final int abc_screen_content_include = 0x7f040010;
        public static final int abc_screen_simple = 0x7f040011;
        public static final int abc_screen_simple_overlay_action_mode = 0x7f040012;
        public static final int abc_screen_toolbar = 0x7f040013;
        public static final int abc_search_dropdown_item_icons_2line = 0x7f040014;
        public static final int abc_search_view = 0x7f040015;
        public static final int abc_simple_dropdown_hint = 0x7f040016;
        /**
         * actionbar_base (0x001a), actionbar_tablet (0x001b) and activity_base (0x001c) continue
         * after a gap of three from abc_simple_dropdown_hint (0x0016).
         */
        public static final int actionbar_base = 0x7f04001a;
        public static final int actionbar_tablet = 0x7f04001b;
        public static final int activity_base = 0x7f04001c;
        
        // Live view
        public static final int cam_liveview = 0x7f040025;
        /**
         * The cam_ layouts, from cam_liveview down to cam_wifi_reminding, run without a break from
         * 0x0025 to 0x004a: 0x4a − 0x25 = 37, so 38 values, despite the section comments splitting
         * them up.
         */
        public static final int cam_liveview_info = 0x7f040026;
        public static final int cam_liveview_panel = 0x7f040027;
        public static final int cam_liveview_panel_tablet = 0x7f040028;
        public static final int cam_liveview_player = 0x7f040029;
        public static final int cam_liveview_ptzposition_viewer = 0x7f04002a;
        public static final int cam_liveview_tablet = 0x7f04002b;
        public static final int cam_liveview_tablet_fullscreen = 0x7f04002c;
        public static final int cam_liveview_unify_tablet = 0x7f04002d;
        
        // Camera menu
        public static final int cam_menu = 0x7f04002e;
        public static final int cam_menu_gridview = 0x7f04002f;
        public static final int cam_menu_item = 0x7f040030;
        public static final int cam_motion_activearea = 0x7f040031;
        
        // Multi view
        public static final int cam_multiview = 0x7f040032;
        public static final int cam_multiview_base = 0x7f040033;
        public static final int cam_multiview_panel = 0x7f040034;
        
        // Playback
        public static final int cam_playback_actionbar_tablet = 0x7f040035;
        public static final int cam_playback_format_mode = 0x7f040036;
        public static final int cam_playback_list_item = 0x7f040037;
        public static final int cam_playback_list_item_land = 0x7f040038;
        public static final int cam_playback_main = 0x7f040039;
        public static final int cam_playback_main_landscape = 0x7f04003a;
        public static final int cam_playback_player = 0x7f04003b;
        public static final int cam_playback_video_item = 0x7f04003c;
        public static final int cam_playback_video_item_land = 0x7f04003d;
        
        // Sound detection
        public static final int cam_sound_detectlevel = 0x7f04003e;
        
        // Sub layout
        public static final int cam_sub_common = 0x7f04003f;
        /**
         * The cam_sub_ layouts continue the same unbroken cam_ run, 0x0040 to 0x0048.
         */
        public static final int cam_sub_empty = 0x7f040040;
        public static final int cam_sub_fisheye = 0x7f040041;
        public static final int cam_sub_lullaby = 0x7f040042;
        public static final int cam_sub_nightmode = 0x7f040043;
        public static final int cam_sub_ptzmode = 0x7f040044;
        public static final int cam_sub_ptzpreset_list = 0x7f040045;
        public static final int cam_sub_resolution = 0x7f040046;
        public static final int cam_sub_viewanywhere = 0x7f040047;
        public static final int cam_sub_whitelight = 0x7f040048;
        public static final int cam_temperature = 0x7f040049;
        /**
         * cam_wifi_reminding (0x004a) ends the cam_ run; the next layout here, fragment_base_ex,
         * is 0x008a, 64 numbers later.
         */
        public static final int cam_wifi_reminding = 0x7f04004a;
        
        // Fragment
        public static final int fragment_base_ex = 0x7f04008a;
        /**
         * The six fragment_base layouts run 0x008a to 0x008f.
         */
        public static final int fragment_base_expand = 0x7f04008b;
        public static final int fragment_base_list = 0x7f04008c;
        public static final int fragment_base_master_detail = 0x7f04008d;
        public static final int fragment_base_section_list = 0x7f04008e;
        public static final int fragment_base_tab = 0x7f04008f;
      
	    //=========== List item============
	    public static final int item_common_input = 0x7f040101;
	    /**
	     * The item_ layouts, together with list_item_single_cam, listview_header and both
	     * loading_dialog views, run unbroken from 0x0101 to 0x0116, 22 values.
	     */
	    public static final int item_common_input_ex = 0x7f040102;
	    public static final int item_common_style1 = 0x7f040103;
	    public static final int item_common_style1_ex = 0x7f040104;
	    public static final int item_description = 0x7f040105;
	    public static final int item_description_ex = 0x7f040106;
	    public static final int item_deviceinfo = 0x7f040107;
	    public static final int item_deviceinfo_ex = 0x7f040108;
	    public static final int item_devices = 0x7f040109;
	    public static final int item_devices_add = 0x7f04010a;
	    
	    public static final int item_illustrator = 0x7f04010b;
	    public static final int item_illustrator_ex = 0x7f04010c;
	    /**
	     * item_playback_setting_land (0x010d) and cam_playback_list_item_land (0x0038) are
	     * separate layouts.
	     */
	    public static final int item_playback_setting_land = 0x7f04010d;
	    public static final int item_progressbar = 0x7f04010e;
	    public static final int item_progressbar_ex = 0x7f04010f;
	    public static final int item_ptzpreset = 0x7f040110;
        public static final int item_section = 0x7f040111;
        public static final int item_section_ex = 0x7f040112;

	    
        public static final int list_item_single_cam = 0x7f040113;
        
        public static final int listview_header = 0x7f040114;
        
        public static final int loading_dialog_view = 0x7f040115;
        public static final int loading_dialog_view2 = 0x7f040116;
        
        /**
         * nvrdevicelistitem, nvrlistview, nvrlistview_landscape and nvrloginview run 0x012a to
         * 0x012d.
         */
        public static final int nvrdevicelistitem = 0x7f04012a;
        public static final int nvrlistview = 0x7f04012b;
        public static final int nvrlistview_landscape = 0x7f04012c;
        public static final int nvrloginview = 0x7f04012d;
        /**
         * player_controller (0x0132) is a layout ID; Ids.playcontroller (0x7f0f0183) names a view
         * and is a different kind of resource.
         */
        public static final int player_controller = 0x7f040132;
        /**
         * The four popup_ layouts run 0x0135 to 0x0138.
         */
        public static final int popup_input = 0x7f040135;
        public static final int popup_selection = 0x7f040136;
        public static final int popup_selectphoto = 0x7f040137;
        public static final int popup_temperaturepicker = 0x7f040138;
        public static final int support_simple_spinner_dropdown_item = 0x7f040144;
        /**
         * At 0x014a (330, full value 2130968906), this is the largest layout value here.
         */
        public static final int view_lullabypanel = 0x7f04014a;
	}

	/**
	 * Drawable Resource IDs
	 */
	public static final class Drawables {
		
		/**
		 * Drawables uses 0x7f02, so this is 2130837504 + 185 = 2130837689. btn_bottombar_bg
		 * (0x00b8) is its neighbour by number, though it is declared far below.
		 */
		public static final int btn_bottombar_fontcolor 	= 0x7f0200b9;			
		/**
		 * The action bar buttons run 0x00b1 to 0x00b6 (info, liveview, multiview, mute, playback,
		 * settings); mute is declared before multiview although its number is higher, and
		 * btn_actionbar_backarrow (0x00b0) is declared much later.
		 */
		public static final int btn_actionbar_info 			= 0x7f0200b1;			
		public static final int btn_actionbar_liveview 		= 0x7f0200b2;			
		public static final int btn_actionbar_mute 			= 0x7f0200b4;			
		public static final int btn_actionbar_multiview 	= 0x7f0200b3;			
		public static final int btn_actionbar_playback 		= 0x7f0200b5;			
		public static final int btn_actionbar_settings 		= 0x7f0200b6;			
		/**
		 * check_off (0x013b) and check_on (0x013c) are separate from all_checkbox_check (0x0093)
		 * and all_checkbox_uncheck (0x0094).
		 */
		public static final int check_off 					= 0x7f02013b;			
		public static final int check_on 					= 0x7f02013c;
		
		public static final int checkbox_bg					= 0x7f02013d;			
		
		public static final int camera_icon 			= 0x7f02011d;			
		public static final int change_snapshot_icon 	= 0x7f020137;			
		
		/**
		 * Names with a double underscore such as camera_playback__delete_button_disabled (0x0120)
		 * take lower numbers (0x011e to 0x0128) than the single-underscore camera_playback_ ones
		 * (0x0129 to 0x0134), since '_' (95) sorts before any lowercase letter.
		 */
		public static final int camera_playback__delete_button_disabled  = 0x7f020120;
		public static final int camera_playback__find_button  = 0x7f020122;
		public static final int camera_playback__calender_popup_bg  = 0x7f02011e;
		public static final int camera_playback__settings_button = 0x7f020128;
		public static final int dialog_titlebar_bg    		 = 0x7f0201c2;	

		public static final int devices_settings_microphone_status    		= 0x7f0201b9;			
		public static final int changeorder_info = 0x7f020138;	

		public static final int devicelist_menu_refresh=0x7f0201b6;
		/**
		 * edittext_newstyle_bg (0x01ca) is below edittext_oldstyle_bg (0x01cb) because 'n'
		 * precedes 'o', although old is declared first.
		 */
		public static final int edittext_oldstyle_bg					= 0x7f0201cb;	
		public static final int edittext_newstyle_bg					= 0x7f0201ca;	
		public static final int filter_action_recording					= 0x7f0201dc;

		/**
		 * ic_launcher (0x0201) and ic_record (0x0202) are adjacent.
		 */
		public static final int ic_launcher    					= 0x7f020201;			
		public static final int item_lstview_bg    					= 0x7f020220;	
		public static final int join_no_registered_btn    					= 0x7f020221;	
		public static final int join_no_registered_btn_pressed    					= 0x7f020222;	
		public static final int live_view_circle    					= 0x7f02022c;			
		public static final int liveview_main_menu=0x7f0202ab;
		public static final int liveview_mask = 0x7f0202b1;

		/**
		 * The four edge hints run 0x02b3 to 0x02b6 as big_transparent, big_white, small_red,
		 * small_white; the declarations list white before the other colour in each size.
		 */
		public static final int liveview_point_button=0x7f0202b2;
		public static final int liveview_pt_edge_hint_big_white=0x7f0202b4;
		public static final int liveview_pt_edge_hint_big_transparent=0x7f0202b3;
		public static final int liveview_pt_edge_hint_small_white=0x7f0202b6;
		public static final int liveview_pt_edge_hint_small_red=0x7f0202b5;
		
		/**
		 * multiview_view_bg (0x034a) and _selected (0x034b) are adjacent.
		 */
		public static final int multiview_view_bg = 0x7f02034a;
		
		public static final int multiview_view_bg_selected = 0x7f02034b;		
		
		/**
		 * player_seekbar, playerbar_bg, playerbar_seek and playerbar_seek_progress run 0x0391 to
		 * 0x0394; "player_" sorts before "playerb" because '_' is below 'b'.
		 */
		public static final int player_seekbar			=	0x7f020391;
		
		public static final int playerbar_bg			=	0x7f020392;		
		
		public static final int playerbar_seek			=	0x7f020393;
		
		public static final int playerbar_seek_progress			=	0x7f020394;
			

		/**
		 * ptzpreset_check_bg (0x03a3) and ptzpreset_item_bg (0x03a4) are adjacent.
		 */
		public static final int ptzpreset_check_bg = 0x7f0203a3;	


		public static final int ptzpreset_item_bg = 0x7f0203a4;	

		/**
		 * switch_on (0x041e) is one above switch_off (0x041d), which is declared far below.
		 */
		public static final int switch_on= 0x7f02041e;			
		
		/**
		 * The temperature drawables run unbroken from 0x0422 to 0x0429 (bg, celsius,
		 * control_button_focus, control_button_normal, fahrenheit, higher_icon, lower_icon,
		 * switch_bg), split between two places in this class.
		 */
		public static final int temperature_celsius	   = 0x7f020423;	
		public static final int temperature_higher_icon	   = 0x7f020427;	
		public static final int temperature_lower_icon	   = 0x7f020428;	
		


		/**
		 * btn_radio (0x00f8) is separate from radio_button_selected (0x03a7) and
		 * radio_button_unselected (0x03a8).
		 */
		public static final int btn_radio    			= 0x7f0200f8;		

		/**
		 * dialog_titlebar_bg (0x01c2) falls between dialog_one_button_selector (0x01c1) and
		 * dialog_two_button_selector (0x01c3), because "ti" sorts before "tw".
		 */
		public static final int dialog_one_button_selector						= 0x7f0201c1;	
		public static final int dialog_two_button_selector						= 0x7f0201c3;	
		/**
		 * sound_detection_point (0x040c) and sound_detection_range_bar (0x040d) are adjacent.
		 */
		public static final int sound_detection_point    			= 0x7f02040c;	
		public static final int sound_detection_range_bar    		= 0x7f02040d;			
		
		/**
		 * popup_button_border_normal, _border_selected and _selector run 0x039f to 0x03a1;
		 * Colors.popup_button_text_blue is a different kind of resource.
		 */
		public static final int popup_button_border_normal 	    = 0x7f02039f;	
		public static final int popup_button_border_selected 	= 0x7f0203a0;	
		public static final int popup_button_selector           = 0x7f0203a1;	
		public static final int radio_button_selected           = 0x7f0203a7;	
		public static final int radio_button_unselected         = 0x7f0203a8;	

		/**
		 * The _o find buttons are numbered focus 0x012d, grayout 0x012e, normal 0x012f, although
		 * grayout is declared first.
		 */
		public static final int	camera_playback_date_button_normal_o		=	0x7f020129;	
		public static final int camera_playback_delete_button_focus		=	0x7f02012a;
		public static final int	camera_playback_delete_button_grayout	=	0x7f02012b;
		public static final int camera_playback_delete_button_normal	=	0x7f02012c;
		
		public static final int camera_playback_find_button_grayout_o = 0x7f02012e; 		
		public static final int camera_playback_find_button_focus_o = 0x7f02012d; 		
		public static final int camera_playback_find_button_normal_o = 0x7f02012f; 		
		
		public static final int	camera_playback_refresh_button_focus	=	0x7f020130;
		public static final int	camera_playback_refresh_button_normal	=	0x7f020131;
		public static final int	camera_playback_sdcard_icon			=	0x7f020132;	
		public static final int	camera_playback_settings_button_focus	=	0x7f020133;
		
		public static final int	camera_playback_settings_button_normal	=	0x7f020134;
		/**
		 * playback_calendar_bg (0x0387), _darkgray (0x0388) and _land (0x0389) are ordered by
		 * suffix letter, while the declarations list _land before _darkgray.
		 */
		public static final int playback_calendar_bg  		= 0x7f020387;
		public static final int playback_calendar_bg_land  	= 0x7f020389;
		public static final int playback_calendar_bg_darkgray= 0x7f020388;
		public static final int playback_deletebutton_bg  	= 0x7f02038a;
		public static final int playback_deletebutton_bg_land  	= 0x7f02038b;
		public static final int playback_refreshbutton_bg_land 	= 0x7f02038d;
		public static final int playback_lowbutton_bg  		= 0x7f02038c;
		public static final int playback_settingbutton_bg  	= 0x7f02038e;
		
		public static final int loading_progress_bg  	= 0x7f020328;	


		/**
		 * The main_viewmode_ drawables run 0x0334 to 0x033f as focus/normal pairs. 1o3r (0x0334)
		 * comes before 1o (0x0336) because '3' (51) sorts below '_' (95).
		 */
		public static final int main_viewmode_1p2r_focus  		= 0x7f020338;	
		public static final int main_viewmode_1p2r_normal  		= 0x7f020339;		

		/**
		 * liveview_lullaby_volume_large_normal (0x02a7) and _small_normal (0x02a8) are adjacent.
		 */
		public static final int liveview_lullaby_volume_large_normal  		= 0x7f0202a7;	

		public static final int liveview_lullaby_volume_small_normal  		= 0x7f0202a8;		
		/**
		 * btn_lullaby (0x00d0) heads a run through btn_lullaby_timer_full (0x00df); the loop,
		 * play, seekbar and timer variants are spread through the declarations.
		 */
		public static final int  btn_lullaby =0x7f0200d0;
		
		public static final int liveview_remote_nodevice =0x7f0202bd;
		public static final int liveview_local_join_pwd =0x7f020287;
	    
		public static final int btn_bindmydlink		     		= 0x7f0200b7;
		public static final int all_listentry_normal		     		= 0x7f020097;
		/**
		 * btn_2wayvoice (0x00ac) and its problem variants run to 0x00af; problem_focus (0x00ae) is
		 * below problem_normal (0x00af) although normal is declared first.
		 */
		public static final int btn_2wayvoice		     		= 0x7f0200ac;
		public static final int btn_2wayvoice_problem		     		= 0x7f0200ad;
		public static final int btn_2wayvoice_problem_normal		     		= 0x7f0200af;
		public static final int btn_2wayvoice_problem_focus		     		= 0x7f0200ae;
		public static final int btn_lullaby_play		     		= 0x7f0200d6;
		public static final int btn_lullaby_stop     		= 0x7f0200da;
		public static final int btn_lullaby_seekbar_progress     		= 0x7f0200d8;
		public static final int btn_lullaby_seekbar_thumb     		= 0x7f0200d9;
		public static final int btn_cam_menu     		= 0x7f0200ba;
		/**
		 * btn_playerbar_knob_normal (0x00ee) is below _pressed (0x00ef).
		 */
		public static final int btn_playerbar_knob_pressed     		= 0x7f0200ef;
		public static final int btn_playerbar_knob_normal     		= 0x7f0200ee;
		public static final int ic_record     		= 0x7f020202;
		
		public static final int main_viewmode_2p_focus  		= 0x7f02033c;
		public static final int main_viewmode_2p_normal  		= 0x7f02033d;
		
		public static final int main_viewmode_1r_focus  		= 0x7f02033a;

		public static final int main_viewmode_1r_normal  		= 0x7f02033b;

		public static final int default_thumbnail  		= 0x7f020198;
		
		/**
		 * The indicators run 0x027c to 0x0282: motion normal and pressed, sound normal and
		 * pressed, then temperature high, low and normal in alphabetical rather than range order.
		 */
		public static final int liveview_indicator_motion_pressed = 0x7f02027d;
		public static final int liveview_indicator_motion_normal = 0x7f02027c;
		public static final int liveview_indicator_sound_pressed = 0x7f02027f;
		public static final int liveview_indicator_sound_normal = 0x7f02027e;
		public static final int liveview_indicator_temperature_normal =0x7f020282;
		public static final int liveview_indicator_temperature_low =0x7f020281;
		public static final int liveview_indicator_temperature_high =0x7f020280;
		
		/**
		 * device_refresh_button_focus (0x01af) is one below _normal (0x01b0); device_offline_icon
		 * (0x01ae) sits just before them.
		 */
		public static final int 	device_refresh_button_normal=0x7f0201b0;
		public static final int 	device_refresh_button_focus=0x7f0201af;
		/**
		 * device_menu_nvr (0x01ac) and device_menu_router (0x01ad) are apart from the
		 * device_menu_camera_ drawables (0x019a to 0x019e) and device_menu_firmware_upgrade
		 * (0x019f).
		 */
		public static final int 	device_menu_nvr=0x7f0201ac;
		public static final int 	device_menu_router=0x7f0201ad;
		public static final int 	device_menu_firmware_upgrade=0x7f02019f;
		public static final int 	device_menu_camera_live_view=0x7f02019b;
		public static final int 	device_menu_camera_playback=0x7f02019d;
		public static final int 	device_menu_camera_notifications=0x7f02019c;
		public static final int 	device_menu_camera_cloudnvr=0x7f02019a;
		public static final int 	device_menu_camera_settings=0x7f02019e;
		/**
		 * In each native-menu pair the _focus value is one below its _normal value (mute
		 * 0x01aa/0x01ab, info 0x01a8/0x01a9, camera_playback 0x01a4/0x01a5), following name order,
		 * since "focus" sorts before "normal".
		 */
		public static final int device_menu_native_multiview_mute_normal 	= 0x7f0201ab;
		public static final int device_menu_native_multiview_mute_focus 	= 0x7f0201aa;
		public static final int device_menu_native_multiview_info_normal 	= 0x7f0201a9;
		public static final int device_menu_native_multiview_info_focus 	= 0x7f0201a8;
		public static final int device_menu_native_camera_multiview_normal 	= 0x7f0201a3;
		public static final int device_menu_native_camera_multiview_focus 	= 0x7f0201a2;
		public static final int device_menu_native_camera_liveview_normal 	= 0x7f0201a1;
		public static final int device_menu_native_camera_liveview_focus 	= 0x7f0201a0;
		public static final int device_menu_native_camera_settings_normal 	= 0x7f0201a7;
		public static final int device_menu_native_camera_settings_focus 	= 0x7f0201a6;
		public static final int device_menu_native_camera_playback_normal 	= 0x7f0201a5;
		public static final int device_menu_native_camera_playback_focus 	= 0x7f0201a4;

		/**
		 * The devicelist_ drawables run 0x01b2 to 0x01b8, with devicelist_menu_refresh (0x01b6)
		 * between the camera_menu_button and refresh_button pairs.
		 */
		public static final int devicelist_camera_menu_button_focus		=	0x7f0201b4;	
		public static final int devicelist_camera_menu_button_normal 	= 	0x7f0201b5;		
		public static final int devicelist_app_menu_back_focus		=	0x7f0201b2;				
		public static final int devicelist_app_menu_back_normal		=	0x7f0201b3;			
		public static final int devicelist_refresh_button_focus		=	0x7f0201b7;		
		public static final int devicelist_refresh_button_normal	=	0x7f0201b8;		

		/**
		 * At 0x0001, this is the lowest drawable value here; with the abc_ entries after it, the
		 * run reaches 0x0034 unbroken, 52 values for 52 names.
		 */
		public static final int a_nvr_nopic_bt = 0x7f020001;
		public static final int abc_ab_share_pack_holo_dark = 0x7f020002;
		public static final int abc_ab_share_pack_holo_light = 0x7f020003;
		public static final int abc_btn_check_material = 0x7f020004;
		public static final int abc_btn_check_to_on_mtrl_000 = 0x7f020005;
		public static final int abc_btn_check_to_on_mtrl_015 = 0x7f020006;
		public static final int abc_btn_radio_material = 0x7f020007;
		public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f020008;
		public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f020009;
		public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f02000a;
		public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f02000b;
		public static final int abc_cab_background_internal_bg = 0x7f02000c;
		public static final int abc_cab_background_top_material = 0x7f02000d;
		public static final int abc_cab_background_top_mtrl_alpha = 0x7f02000e;
		public static final int abc_edit_text_material = 0x7f02000f;
		public static final int abc_ic_ab_back_mtrl_am_alpha = 0x7f020010;
		public static final int abc_ic_clear_mtrl_alpha = 0x7f020011;
		public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f020012;
		public static final int abc_ic_go_search_api_mtrl_alpha = 0x7f020013;
		public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f020014;
		public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f020015;
		public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f020016;
		public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f020017;
		public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f020018;
		public static final int abc_ic_menu_share_mtrl_alpha = 0x7f020019;
		public static final int abc_ic_search_api_mtrl_alpha = 0x7f02001a;
		public static final int abc_ic_voice_search_api_mtrl_alpha = 0x7f02001b;
		public static final int abc_item_background_holo_dark = 0x7f02001c;
		public static final int abc_item_background_holo_light = 0x7f02001d;
		public static final int abc_list_divider_mtrl_alpha = 0x7f02001e;
		public static final int abc_list_focused_holo = 0x7f02001f;
		public static final int abc_list_longpressed_holo = 0x7f020020;
		public static final int abc_list_pressed_holo_dark = 0x7f020021;
		public static final int abc_list_pressed_holo_light = 0x7f020022;
		public static final int abc_list_selector_background_transition_holo_dark = 0x7f020023;
		public static final int abc_list_selector_background_transition_holo_light = 0x7f020024;
		public static final int abc_list_selector_disabled_holo_dark = 0x7f020025;
		public static final int abc_list_selector_disabled_holo_light = 0x7f020026;
		public static final int abc_list_selector_holo_dark = 0x7f020027;
		public static final int abc_list_selector_holo_light = 0x7f020028;
		public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f020029;
		public static final int abc_popup_background_mtrl_mult = 0x7f02002a;
		public static final int abc_spinner_mtrl_am_alpha = 0x7f02002b;
		public static final int abc_switch_thumb_material = 0x7f02002c;
		public static final int abc_switch_track_mtrl_alpha = 0x7f02002d;
		public static final int abc_tab_indicator_material = 0x7f02002e;
		public static final int abc_tab_indicator_mtrl_alpha = 0x7f02002f;
		public static final int abc_textfield_activated_mtrl_alpha = 0x7f020030;
		public static final int abc_textfield_default_mtrl_alpha = 0x7f020031;
		public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f020032;
		public static final int abc_textfield_search_default_mtrl_alpha = 0x7f020033;
		public static final int abc_textfield_search_material = 0x7f020034;
		/**
		 * The all_ drawables jump to 0x0092 to 0x009b after the abc_ run ends at 0x0034.
		 */
		public static final int all_background = 0x7f020092;
		public static final int all_checkbox_check = 0x7f020093;
		public static final int all_checkbox_uncheck = 0x7f020094;
		public static final int all_listentry_left_normal = 0x7f020095;
		public static final int all_listentry_left_selected = 0x7f020096;
		public static final int all_listentry_pressed = 0x7f020098;
		public static final int all_titlebar = 0x7f02009b;
		public static final int btn_actionbar_backarrow = 0x7f0200b0;
		public static final int btn_bottombar_bg = 0x7f0200b8;
		/**
		 * The fisheye buttons run 0x00bd to 0x00cb; 1o3r (0x00be) precedes 1p2r (0x00bf) because
		 * 'o' sorts before 'p'.
		 */
		public static final int btn_fisheye_1o = 0x7f0200bd;
		public static final int btn_fisheye_1o3r = 0x7f0200be;
		public static final int btn_fisheye_1p2r = 0x7f0200bf;
		public static final int btn_fisheye_1r = 0x7f0200c0;
		public static final int btn_fisheye_2p = 0x7f0200c1;
		public static final int btn_fisheye_4r = 0x7f0200c2;
		public static final int btn_fisheye_problem = 0x7f0200c3;
		public static final int btn_fisheye_problem_focus = 0x7f0200c4;
		public static final int btn_fisheye_problem_normal = 0x7f0200c5;
		public static final int btn_fisheye_sub_1o = 0x7f0200c6;
		public static final int btn_fisheye_sub_1o3r = 0x7f0200c7;
		public static final int btn_fisheye_sub_1p2r = 0x7f0200c8;
		public static final int btn_fisheye_sub_1r = 0x7f0200c9;
		public static final int btn_fisheye_sub_2p = 0x7f0200ca;
		public static final int btn_fisheye_sub_4r = 0x7f0200cb;
		public static final int btn_fullscreen_close = 0x7f0200cc;
		public static final int btn_fullscreen_expand = 0x7f0200cd;
		public static final int btn_info = 0x7f0200ce;
		public static final int btn_join_solsalix = 0x7f0200cf;
		public static final int btn_lullaby_loop_all = 0x7f0200d1;
		public static final int btn_lullaby_loop_allonce = 0x7f0200d2;
		public static final int btn_lullaby_loop_single = 0x7f0200d3;
		public static final int btn_lullaby_loop_singleonce = 0x7f0200d4;
		public static final int btn_lullaby_next = 0x7f0200d5;
		public static final int btn_lullaby_previous = 0x7f0200d7;
		/**
		 * The timer drawables 15, 30, 45 and 60 (0x00db to 0x00de) happen to sort in numeric
		 * order, and full (0x00df) follows because 'f' is above every digit.
		 */
		public static final int btn_lullaby_timer_15 = 0x7f0200db;
		public static final int btn_lullaby_timer_30 = 0x7f0200dc;
		public static final int btn_lullaby_timer_45 = 0x7f0200dd;
		public static final int btn_lullaby_timer_60 = 0x7f0200de;
		public static final int btn_lullaby_timer_full = 0x7f0200df;
		public static final int btn_menu = 0x7f0200e0;
		/**
		 * btn_nightmode_auto, _off and _on run 0x00e1 to 0x00e3 in name order, then the problem
		 * and sub variants follow.
		 */
		public static final int btn_nightmode_auto = 0x7f0200e1;
		public static final int btn_nightmode_off = 0x7f0200e2;
		public static final int btn_nightmode_on = 0x7f0200e3;
		public static final int btn_nightmode_problem = 0x7f0200e4;
		public static final int btn_nightmode_problem_focus = 0x7f0200e5;
		public static final int btn_nightmode_problem_normal = 0x7f0200e6;
		public static final int btn_nightmode_sub_auto = 0x7f0200e7;
		public static final int btn_nightmode_sub_off = 0x7f0200e8;
		public static final int btn_nightmode_sub_on = 0x7f0200e9;
		public static final int btn_playbar_pause_normal = 0x7f0200ea;
		public static final int btn_playbar_pause_pressed = 0x7f0200eb;
		public static final int btn_playbar_play_normal = 0x7f0200ec;
		public static final int btn_playbar_play_pressed = 0x7f0200ed;
		public static final int btn_ptzmode_arrow = 0x7f0200f0;
		public static final int btn_ptzmode_gesture = 0x7f0200f1;
		public static final int btn_ptzmode_sub_arrow = 0x7f0200f2;
		public static final int btn_ptzmode_sub_gesture = 0x7f0200f3;
		public static final int btn_ptzpreset = 0x7f0200f4;
		public static final int btn_ptzpreset_problem = 0x7f0200f5;
		public static final int btn_ptzpreset_problem_focus = 0x7f0200f6;
		public static final int btn_ptzpreset_problem_normal = 0x7f0200f7;
		public static final int btn_refresh = 0x7f0200f9;
		public static final int btn_refresh_white = 0x7f0200fa;
		/**
		 * btn_resolution_1080 (0x00fb) comes before 240 (0x00fc), 480 and 720 because '1' sorts
		 * below '2'; a resolution-to-icon mapping has to name each constant.
		 */
		public static final int btn_resolution_1080 = 0x7f0200fb;
		public static final int btn_resolution_240 = 0x7f0200fc;
		public static final int btn_resolution_480 = 0x7f0200fd;
		public static final int btn_resolution_720 = 0x7f0200fe;
		public static final int btn_resolution_clear = 0x7f0200ff;
		public static final int btn_resolution_hd = 0x7f020100;
		public static final int btn_resolution_smooth = 0x7f020101;
		public static final int btn_resolution_sub_1080 = 0x7f020102;
		public static final int btn_resolution_sub_240 = 0x7f020103;
		public static final int btn_resolution_sub_480 = 0x7f020104;
		public static final int btn_resolution_sub_720 = 0x7f020105;
		public static final int btn_resolution_sub_clear = 0x7f020106;
		public static final int btn_resolution_sub_hd = 0x7f020107;
		public static final int btn_resolution_sub_smooth = 0x7f020108;
		public static final int btn_snapshot = 0x7f020109;
		public static final int btn_sound_off = 0x7f02010a;
		public static final int btn_sound_on = 0x7f02010b;
		public static final int btn_whitelight_auto = 0x7f02010c;
		public static final int btn_whitelight_off = 0x7f02010d;
		public static final int btn_whitelight_on = 0x7f02010e;
		public static final int btn_whitelight_problem = 0x7f02010f;
		public static final int btn_whitelight_problem_focus = 0x7f020110;
		public static final int btn_whitelight_problem_normal = 0x7f020111;
		public static final int btn_whitelight_sub_auto = 0x7f020112;
		public static final int btn_whitelight_sub_off = 0x7f020113;
		public static final int btn_whitelight_sub_on = 0x7f020114;
		/**
		 * Colors.button_blue (0x7f0d002b) has the same name. Both are plain ints, so the compiler
		 * accepts either where the other is meant; only the qualifying class shows which resource
		 * kind is used.
		 */
		public static final int button_blue = 0x7f020117;
		public static final int camera_playback__delete_button = 0x7f02011f;
		public static final int camera_playback__empty_icon = 0x7f020121;
		public static final int camera_playback__header_bg = 0x7f020123;
		public static final int camera_playback__high_button = 0x7f020124;
		public static final int camera_playback__high_button_pressed = 0x7f020125;
		public static final int camera_playback__low_button = 0x7f020126;
		public static final int camera_playback__low_button_pressed = 0x7f020127;
		public static final int device_list_bg = 0x7f020199;
		public static final int device_offline_icon = 0x7f0201ae;
		public static final int dot_dark = 0x7f0201c6;
		public static final int dot_white = 0x7f0201c7;
		/**
		 * The liveview_ resolution drawables pair focus and normal on consecutive numbers, for
		 * example 1080p at 0x022d and 0x022e, with 1080p before 240p for the same reason as the
		 * button set.
		 */
		public static final int liveview_1080p_focus = 0x7f02022d;
		public static final int liveview_1080p_normal = 0x7f02022e;
		public static final int liveview_240p_focus = 0x7f02022f;
		public static final int liveview_240p_normal = 0x7f020230;
		public static final int liveview_2way_off_focus = 0x7f020231;
		public static final int liveview_2way_off_normal = 0x7f020232;
		public static final int liveview_2way_on_focus = 0x7f020233;
		public static final int liveview_2way_on_normal = 0x7f020234;
		public static final int liveview_480p_focus = 0x7f020235;
		public static final int liveview_480p_normal = 0x7f020236;
		public static final int liveview_720p_focus = 0x7f020237;
		public static final int liveview_720p_normal = 0x7f020238;
		public static final int liveview_album = 0x7f020239;
		public static final int liveview_album_count = 0x7f02023a;
		public static final int liveview_config = 0x7f02023b;
		public static final int liveview_control_1080p_focus = 0x7f02023c;
		public static final int liveview_control_1080p_normal = 0x7f02023d;
		public static final int liveview_control_240p_focus = 0x7f02023e;
		public static final int liveview_control_240p_normal = 0x7f02023f;
		public static final int liveview_control_2way_focus = 0x7f020240;
		public static final int liveview_control_2way_normal = 0x7f020241;
		public static final int liveview_control_480p_focus = 0x7f020242;
		public static final int liveview_control_480p_normal = 0x7f020243;
		public static final int liveview_control_720p_focus = 0x7f020244;
		public static final int liveview_control_720p_normal = 0x7f020245;
		public static final int liveview_control_fullscreen_close_focus = 0x7f020246;
		public static final int liveview_control_fullscreen_close_normal = 0x7f020247;
		public static final int liveview_control_fullscreen_expand_focus = 0x7f020248;
		public static final int liveview_control_fullscreen_expand_normal = 0x7f020249;
		public static final int liveview_control_hd_focus = 0x7f02024a;
		public static final int liveview_control_hd_normal = 0x7f02024b;
		public static final int liveview_control_info_focus = 0x7f02024c;
		public static final int liveview_control_info_normal = 0x7f02024d;
		public static final int liveview_control_lullaby_normal = 0x7f02024e;
		public static final int liveview_control_lullaby_pressed = 0x7f02024f;
		public static final int liveview_control_nightview_auto_focus = 0x7f020250;
		public static final int liveview_control_nightview_auto_normal = 0x7f020251;
		public static final int liveview_control_nightview_off_focus = 0x7f020252;
		public static final int liveview_control_nightview_off_normal = 0x7f020253;
		public static final int liveview_control_nightview_on_focus = 0x7f020254;
		public static final int liveview_control_nightview_on_normal = 0x7f020255;
		public static final int liveview_control_pt_focus = 0x7f020256;
		public static final int liveview_control_pt_gesture_focus = 0x7f020257;
		public static final int liveview_control_pt_gesture_normal = 0x7f020258;
		public static final int liveview_control_pt_normal = 0x7f020259;
		public static final int liveview_control_pt_preset_focus = 0x7f02025a;
		public static final int liveview_control_pt_preset_normal = 0x7f02025b;
		public static final int liveview_control_resolution_focus = 0x7f02025c;
		public static final int liveview_control_resolution_normal = 0x7f02025d;
		public static final int liveview_control_smooth_focus = 0x7f02025e;
		public static final int liveview_control_smooth_normal = 0x7f02025f;
		public static final int liveview_control_snapshot_focus = 0x7f020260;
		public static final int liveview_control_snapshot_normal = 0x7f020261;
		public static final int liveview_control_sound_off_focus = 0x7f020262;
		public static final int liveview_control_sound_off_normal = 0x7f020263;
		public static final int liveview_control_soundon_focus = 0x7f020264;
		public static final int liveview_control_soundon_normal = 0x7f020265;
		public static final int liveview_control_timeout_icon = 0x7f020266;
		public static final int liveview_control_warning = 0x7f020267;
		public static final int liveview_control_whitelight_off_focus = 0x7f020268;
		public static final int liveview_control_whitelight_off_normal = 0x7f020269;
		public static final int liveview_control_whitelight_on_focus = 0x7f02026a;
		public static final int liveview_control_whitelight_on_normal = 0x7f02026b;
		/**
		 * The direction drawables run 0x026c to 0x0273 in alphabetical order (down, down_left,
		 * down_right, left, right, up, upleft, upright), not in compass order.
		 */
		public static final int liveview_direct_ion_down = 0x7f02026c;
		public static final int liveview_direct_ion_down_left = 0x7f02026d;
		public static final int liveview_direct_ion_down_right = 0x7f02026e;
		public static final int liveview_direct_ion_left = 0x7f02026f;
		public static final int liveview_direct_ion_right = 0x7f020270;
		public static final int liveview_direct_ion_up = 0x7f020271;
		public static final int liveview_direct_ion_upleft = 0x7f020272;
		public static final int liveview_direct_ion_upright = 0x7f020273;
		public static final int liveview_down_arrow_icon = 0x7f020274;
		public static final int liveview_down_arrow_icon_landscape = 0x7f020275;
		public static final int liveview_fullscreen_close_focus = 0x7f020276;
		public static final int liveview_fullscreen_close_normal = 0x7f020277;
		public static final int liveview_fullscreen_expand_focus = 0x7f020278;
		public static final int liveview_fullscreen_expand_normal = 0x7f020279;
		public static final int liveview_hd_focus = 0x7f02027a;
		public static final int liveview_hd_normal = 0x7f02027b;
		public static final int liveview_info_focus = 0x7f020283;
		public static final int liveview_info_normal = 0x7f020284;
		public static final int liveview_landscape_down = 0x7f020285;
		public static final int liveview_landscape_up = 0x7f020286;
		public static final int liveview_lullaby_all_once_normal = 0x7f020288;
		public static final int liveview_lullaby_all_once_pressed = 0x7f020289;
		public static final int liveview_lullaby_control_last_normal = 0x7f02028a;
		public static final int liveview_lullaby_control_last_pressed = 0x7f02028b;
		public static final int liveview_lullaby_control_next_normal = 0x7f02028c;
		public static final int liveview_lullaby_control_next_pressed = 0x7f02028d;
		public static final int liveview_lullaby_control_play_normal = 0x7f02028e;
		public static final int liveview_lullaby_control_play_pressed = 0x7f02028f;
		public static final int liveview_lullaby_control_stop_normal = 0x7f020290;
		public static final int liveview_lullaby_control_stop_pressed = 0x7f020291;
		public static final int liveview_lullaby_control_volume_off = 0x7f020292;
		public static final int liveview_lullaby_control_volume_on = 0x7f020293;
		public static final int liveview_lullaby_focus = 0x7f020294;
		public static final int liveview_lullaby_loop_all_normal = 0x7f020295;
		public static final int liveview_lullaby_loop_all_pressed = 0x7f020296;
		public static final int liveview_lullaby_loop_single_normal = 0x7f020297;
		public static final int liveview_lullaby_loop_single_pressed = 0x7f020298;
		public static final int liveview_lullaby_normal = 0x7f020299;
		/**
		 * The playing-timer pairs run 0x029a to 0x02a3, normal then pressed for 15, 30, 45, 60 and
		 * full.
		 */
		public static final int liveview_lullaby_playing_timer_15_normal = 0x7f02029a;
		public static final int liveview_lullaby_playing_timer_15_pressed = 0x7f02029b;
		public static final int liveview_lullaby_playing_timer_30_normal = 0x7f02029c;
		public static final int liveview_lullaby_playing_timer_30_pressed = 0x7f02029d;
		public static final int liveview_lullaby_playing_timer_45_normal = 0x7f02029e;
		public static final int liveview_lullaby_playing_timer_45_pressed = 0x7f02029f;
		public static final int liveview_lullaby_playing_timer_60_normal = 0x7f0202a0;
		public static final int liveview_lullaby_playing_timer_60_pressed = 0x7f0202a1;
		public static final int liveview_lullaby_playing_timer_full_normal = 0x7f0202a2;
		public static final int liveview_lullaby_playing_timer_full_pressed = 0x7f0202a3;
		public static final int liveview_lullaby_single_once_normal = 0x7f0202a4;
		public static final int liveview_lullaby_single_once_pressed = 0x7f0202a5;
		public static final int liveview_lullaby_sound_track_normal = 0x7f0202a6;
		public static final int liveview_main_audio_off = 0x7f0202a9;
		public static final int liveview_main_audio_on = 0x7f0202aa;
		public static final int liveview_main_recording = 0x7f0202ac;
		public static final int liveview_main_recording_stop = 0x7f0202ad;
		public static final int liveview_main_snapshot = 0x7f0202ae;
		public static final int liveview_main_talk_off = 0x7f0202af;
		public static final int liveview_main_talk_on = 0x7f0202b0;
		public static final int liveview_pt_focus = 0x7f0202b7;
		public static final int liveview_pt_gesture_focus = 0x7f0202b8;
		public static final int liveview_pt_gesture_normal = 0x7f0202b9;
		public static final int liveview_pt_normal = 0x7f0202ba;
		public static final int liveview_pt_preset_focus = 0x7f0202bb;
		public static final int liveview_pt_preset_normal = 0x7f0202bc;
		public static final int liveview_sd_playback = 0x7f0202be;
		public static final int liveview_soundon_off_focus = 0x7f0202bf;
		public static final int liveview_soundon_off_normal = 0x7f0202c0;
		public static final int liveview_soundon_on_focus = 0x7f0202c1;
		public static final int liveview_soundon_on_normal = 0x7f0202c2;
		public static final int liveview_sub_1080p_focus = 0x7f0202c3;
		public static final int liveview_sub_1080p_normal = 0x7f0202c4;
		public static final int liveview_sub_1o3r_focus = 0x7f0202c5;
		public static final int liveview_sub_1o3r_normal = 0x7f0202c6;
		public static final int liveview_sub_1o_focus = 0x7f0202c7;
		public static final int liveview_sub_1o_normal = 0x7f0202c8;
		public static final int liveview_sub_1p2r_focus = 0x7f0202c9;
		public static final int liveview_sub_1p2r_normal = 0x7f0202ca;
		public static final int liveview_sub_1r_focus = 0x7f0202cb;
		public static final int liveview_sub_1r_normal = 0x7f0202cc;
		public static final int liveview_sub_240p_focus = 0x7f0202cd;
		public static final int liveview_sub_240p_normal = 0x7f0202ce;
		public static final int liveview_sub_2p_focus = 0x7f0202cf;
		public static final int liveview_sub_2p_normal = 0x7f0202d0;
		public static final int liveview_sub_2way_off_focus = 0x7f0202d1;
		public static final int liveview_sub_2way_off_normal = 0x7f0202d2;
		public static final int liveview_sub_2way_on_focus = 0x7f0202d3;
		public static final int liveview_sub_2way_on_normal = 0x7f0202d4;
		public static final int liveview_sub_480p_focus = 0x7f0202d5;
		public static final int liveview_sub_480p_normal = 0x7f0202d6;
		public static final int liveview_sub_4r_focus = 0x7f0202d7;
		public static final int liveview_sub_4r_normal = 0x7f0202d8;
		public static final int liveview_sub_720p_focus = 0x7f0202d9;
		public static final int liveview_sub_720p_normal = 0x7f0202da;
		public static final int liveview_sub_fullscreen_close_focus = 0x7f0202db;
		public static final int liveview_sub_fullscreen_close_normal = 0x7f0202dc;
		public static final int liveview_sub_fullscreen_expand_focus = 0x7f0202dd;
		public static final int liveview_sub_fullscreen_expand_normal = 0x7f0202de;
		public static final int liveview_sub_hd_focus = 0x7f0202df;
		public static final int liveview_sub_hd_normal = 0x7f0202e0;
		public static final int liveview_sub_info_focus = 0x7f0202e1;
		public static final int liveview_sub_info_normal = 0x7f0202e2;
		public static final int liveview_sub_lullaby_focus = 0x7f0202e3;
		public static final int liveview_sub_lullaby_normal = 0x7f0202e4;
		public static final int liveview_sub_nightview_auto_focus = 0x7f0202e5;
		public static final int liveview_sub_nightview_auto_normal = 0x7f0202e6;
		public static final int liveview_sub_nightview_day_focus = 0x7f0202e7;
		public static final int liveview_sub_nightview_day_normal = 0x7f0202e8;
		public static final int liveview_sub_nightview_night_focus = 0x7f0202e9;
		public static final int liveview_sub_nightview_night_normal = 0x7f0202ea;
		public static final int liveview_sub_nopreset_focus = 0x7f0202eb;
		public static final int liveview_sub_nopreset_normal = 0x7f0202ec;
		public static final int liveview_sub_preset_focus = 0x7f0202ed;
		public static final int liveview_sub_preset_focus_img = 0x7f0202ee;
		public static final int liveview_sub_preset_home = 0x7f0202ef;
		public static final int liveview_sub_preset_home_focus = 0x7f0202f0;
		public static final int liveview_sub_preset_home_normal = 0x7f0202f1;
		public static final int liveview_sub_preset_normal = 0x7f0202f2;
		public static final int liveview_sub_pt_focus = 0x7f0202f3;
		public static final int liveview_sub_pt_gesture_focus = 0x7f0202f4;
		public static final int liveview_sub_pt_gesture_normal = 0x7f0202f5;
		public static final int liveview_sub_pt_normal = 0x7f0202f6;
		public static final int liveview_sub_pt_preset_focus = 0x7f0202f7;
		public static final int liveview_sub_pt_preset_normal = 0x7f0202f8;
		public static final int liveview_sub_resolution_focus = 0x7f0202f9;
		public static final int liveview_sub_resolution_normal = 0x7f0202fa;
		public static final int liveview_sub_smooth_focus = 0x7f0202fb;
		public static final int liveview_sub_smooth_normal = 0x7f0202fc;
		public static final int liveview_sub_soundon_off_focus = 0x7f0202fd;
		public static final int liveview_sub_soundon_off_normal = 0x7f0202fe;
		public static final int liveview_sub_soundon_on_focus = 0x7f0202ff;
		public static final int liveview_sub_soundon_on_normal = 0x7f020300;
		/**
		 * The liveview_sub_viewmode_ pairs run 0x0301 to 0x030c in the same 1o3r, 1o, 1p2r, 1r,
		 * 2p, 4r order as the main_viewmode set.
		 */
		public static final int liveview_sub_viewmode_1o3r_focus = 0x7f020301;
		public static final int liveview_sub_viewmode_1o3r_normal = 0x7f020302;
		public static final int liveview_sub_viewmode_1o_focus = 0x7f020303;
		public static final int liveview_sub_viewmode_1o_normal = 0x7f020304;
		public static final int liveview_sub_viewmode_1p2r_focus = 0x7f020305;
		public static final int liveview_sub_viewmode_1p2r_normal = 0x7f020306;
		public static final int liveview_sub_viewmode_1r_focus = 0x7f020307;
		public static final int liveview_sub_viewmode_1r_normal = 0x7f020308;
		public static final int liveview_sub_viewmode_2p_focus = 0x7f020309;
		public static final int liveview_sub_viewmode_2p_normal = 0x7f02030a;
		public static final int liveview_sub_viewmode_4r_focus = 0x7f02030b;
		public static final int liveview_sub_viewmode_4r_normal = 0x7f02030c;
		public static final int liveview_sub_whitelight_auto_focus = 0x7f02030d;
		public static final int liveview_sub_whitelight_auto_normal = 0x7f02030e;
		public static final int liveview_sub_whitelight_off_focus = 0x7f02030f;
		public static final int liveview_sub_whitelight_off_normal = 0x7f020310;
		public static final int liveview_sub_whitelight_on_focus = 0x7f020311;
		public static final int liveview_sub_whitelight_on_normal = 0x7f020312;
		public static final int liveview_tick_icon = 0x7f020313;
		public static final int liveview_tick_icon_transparent = 0x7f020314;
		public static final int liveview_tutorial_image = 0x7f020315;
		public static final int liveview_viewmode_1o3r_focus = 0x7f020316;
		public static final int liveview_viewmode_1o3r_normal = 0x7f020317;
		public static final int liveview_viewmode_1o_focus = 0x7f020318;
		public static final int liveview_viewmode_1o_normal = 0x7f020319;
		public static final int liveview_viewmode_1p2r_focus = 0x7f02031a;
		public static final int liveview_viewmode_1p2r_normal = 0x7f02031b;
		public static final int liveview_viewmode_1r_focus = 0x7f02031c;
		public static final int liveview_viewmode_1r_normal = 0x7f02031d;
		public static final int liveview_viewmode_2p_focus = 0x7f02031e;
		public static final int liveview_viewmode_2p_normal = 0x7f02031f;
		public static final int liveview_viewmode_4r_focus = 0x7f020320;
		public static final int liveview_viewmode_4r_normal = 0x7f020321;
		public static final int liveview_whitelight_auto_focus = 0x7f020322;
		public static final int liveview_whitelight_auto_normal = 0x7f020323;
		public static final int liveview_whitelight_off_focus = 0x7f020324;
		public static final int liveview_whitelight_off_normal = 0x7f020325;
		public static final int liveview_whitelight_on_focus = 0x7f020326;
		public static final int liveview_whitelight_on_normal = 0x7f020327;
		/**
		 * lstview (0x032b) is a drawable, unrelated to the view id Ids.lstCameras.
		 */
		public static final int lstview = 0x7f02032b;
		public static final int main_viewmode_1o3r_focus = 0x7f020334;
		public static final int main_viewmode_1o3r_normal = 0x7f020335;
		public static final int main_viewmode_1o_focus = 0x7f020336;
		public static final int main_viewmode_1o_normal = 0x7f020337;
		public static final int main_viewmode_4r_focus = 0x7f02033e;
		public static final int main_viewmode_4r_normal = 0x7f02033f;
		public static final int media_pause = 0x7f020340;
		public static final int media_play = 0x7f020341;
		public static final int media_seekbar_thumb = 0x7f020342;
		public static final int menu_item_border = 0x7f020343;
		public static final int menu_item_border_selected = 0x7f020344;
		public static final int menu_selector = 0x7f020345;
		public static final int mobile_cam_same_wifi_img = 0x7f020347;
		public static final int myapps_ready_for_install = 0x7f02034c;
		public static final int no_wifi_network_img = 0x7f020351;
		/**
		 * nvr_rect_button_selector (0x035d) and round_rect_button_selector (0x03ad) are drawables;
		 * the Colors entries named round_rect_button_ are a separate resource kind.
		 */
		public static final int nvr_rect_button_selector = 0x7f02035d;
		public static final int online_camera_sign_in = 0x7f02036a;
		public static final int online_setup_background = 0x7f02036b;
		public static final int online_setup_down_button = 0x7f02036c;
		public static final int online_setup_next_button = 0x7f02036d;
		public static final int online_setup_prev_button = 0x7f02036e;
		public static final int plug_ethernet_cable_img = 0x7f020395;
		public static final int progressbar_bg = 0x7f0203a2;
		public static final int reorder_tip_bg = 0x7f0203ab;
		public static final int repeat = 0x7f0203ac;
		public static final int round_rect_button_selector = 0x7f0203ad;
		public static final int sd_playback = 0x7f0203c9;
		public static final int spinner_white = 0x7f02040e;
		public static final int ssid_icon = 0x7f02040f;
		public static final int switch_off = 0x7f02041d;
		public static final int tabs_divider = 0x7f020421;
		public static final int temperature_bg = 0x7f020422;
		public static final int temperature_control_button_focus = 0x7f020424;
		public static final int temperature_control_button_normal = 0x7f020425;
		public static final int temperature_fahrenheit = 0x7f020426;
		public static final int temperature_switch_bg = 0x7f020429;
		public static final int textfield_activated_holo_dark = 0x7f02042a;
		public static final int textfield_default = 0x7f02042b;
		public static final int textfield_default_holo_light = 0x7f02042c;
		public static final int textfield_disabled_selected = 0x7f02042d;
		public static final int unplug_ethernet_cable_img = 0x7f020448;
		/**
		 * The wifi signal icons run full 0x0475, low 0x0476, lower 0x0477, medium 0x0478 in
		 * alphabetical order rather than by strength, so a signal level cannot index them by
		 * offset.
		 */
		public static final int wifi_signal_full_icon = 0x7f020475;
		public static final int wifi_signal_low_icon = 0x7f020476;
		public static final int wifi_signal_lower_icon = 0x7f020477;
		/**
		 * At 0x0478 the full value is 2130837504 + 1144 = 2130838648, the largest drawable value
		 * here.
		 */
		public static final int wifi_signal_medium_icon = 0x7f020478;
	}
	
	/**
	 *	Color Resource IDs
	 */
	public static final class Colors {
		/**
		 * Colors uses 0x7f0d, so this value is 2131558400 + 7 = 2131558407. These are colour
		 * resource IDs, not ARGB colour values, and have to be resolved before being used as a
		 * colour.
		 */
		public static final int actionbar_background_color = 0x7f0d0007;
		public static final int actionbar_text_color = 0x7f0d000c;
		
		
		/**
		 * addressed_selector (0x00c5) is a colour resource, separate from Strings.addressed.
		 */
		public static final int addressed_selector = 0x7f0d00c5;
		public static final int settings_selector = 0x7f0d00c9;
		public static final int txt_selector = 0x7f0d00cb;
		public static final int txt_clearall = 0x7f0d00ca;

		/**
		 * The left and right button text colours (0x000a, 0x000b) sit between
		 * actionbar_background_color (0x0007) and actionbar_text_color (0x000c).
		 */
		public static final int actionbar_buttonleft_text_color = 0x7f0d000a;
		public static final int actionbar_buttonright_text_color = 0x7f0d000b;
		public static final int tab_gray = 0x7f0d00a9;

		public static final int popup_button_text_blue = 0x7f0d007d;
		

		public static final int button_gray = 0x7f0d002c;
		/**
		 * button_gray (0x002c) is one above button_blue (0x002b), which is declared after it.
		 */
		public static final int button_blue = 0x7f0d002b;
		public static final int gray = 0x7f0d0063;
		public static final int dlink_blue = 0x7f0d005e;
		/**
		 * colorAccent (0x003c) is numbered below colorPrimary (0x003d) and colorPrimaryDark
		 * (0x003e) although it is declared last.
		 */
		public static final int colorPrimary = 0x7f0d003d;
		public static final int colorPrimaryDark = 0x7f0d003e;
		public static final int colorAccent = 0x7f0d003c;
		/**
		 * darkgray (0x0052) and dkgray (0x005d) are separate colour entries despite similar names.
		 */
		public static final int darkgray = 0x7f0d0052;
		public static final int dkgray = 0x7f0d005d;
		public static final int darkgray_20 = 0x7f0d0053;
		public static final int darkgray_3B = 0x7f0d0054;
		public static final int darkgray_translucent = 0x7f0d0055;
		public static final int lightgray = 0x7f0d006d;
		public static final int lightgray_D0 = 0x7f0d006e;
	    public static final int lightgray_F7 = 0x7f0d006f;
	    public static final int steelblue = 0x7f0d00a1;
	    public static final int lightblue = 0x7f0d006b;
	    public static final int lightblue_EC = 0x7f0d006c;
	    public static final int white = 0x7f0d00b5;
	    public static final int black = 0x7f0d0014;
	    /**
	     * translucent (0x00ac) and its suffixed variants run _10 0x00ad, _70 0x00ae, _90 0x00af;
	     * _10 is declared last but numbered first, and transparent follows at 0x00b0.
	     */
	    public static final int translucent = 0x7f0d00ac;
	    public static final int translucent_70 = 0x7f0d00ae;
	    public static final int translucent_90 = 0x7f0d00af;
	    public static final int translucent_10 = 0x7f0d00ad;
	    public static final int txtGray = 0x7f0d00b1;
	    public static final int transparent = 0x7f0d00b0;
	    public static final int seekbar_bg = 0x7f0d0097;
		
        /**
         * From 0x00bc upward the colour values begin a second alphabetical run (the abc_
         * selectors, addressed_selector, settings_selector, txt_clearall, txt_selector), so abc_
         * names appear both near 0x0001 and near 0x00bc.
         */
        public static final int abc_background_cache_hint_selector_material_dark = 0x7f0d00bc;
        public static final int abc_background_cache_hint_selector_material_light = 0x7f0d00bd;
        /**
         * At 0x0001 this is the lowest colour value here.
         */
        public static final int abc_input_method_navigation_guard = 0x7f0d0001;
        public static final int abc_primary_text_disable_only_material_dark = 0x7f0d00be;
        public static final int abc_primary_text_disable_only_material_light = 0x7f0d00bf;
        public static final int abc_primary_text_material_dark = 0x7f0d00c0;
        public static final int abc_primary_text_material_light = 0x7f0d00c1;
        public static final int abc_search_url_text = 0x7f0d00c2;
        public static final int abc_search_url_text_normal = 0x7f0d0002;
        public static final int abc_search_url_text_pressed = 0x7f0d0003;
        public static final int abc_search_url_text_selected = 0x7f0d0004;
        public static final int abc_secondary_text_material_dark = 0x7f0d00c3;
        public static final int abc_secondary_text_material_light = 0x7f0d00c4;
        public static final int accent_material_dark = 0x7f0d0005;
        public static final int accent_material_light = 0x7f0d0006;
        public static final int background_floating_material_dark = 0x7f0d000f;
        public static final int background_floating_material_light = 0x7f0d0010;
        public static final int background_material_dark = 0x7f0d0011;
        public static final int background_material_light = 0x7f0d0012;
        public static final int bright_foreground_disabled_material_dark = 0x7f0d001f;
        public static final int bright_foreground_disabled_material_light = 0x7f0d0020;
        public static final int bright_foreground_inverse_material_dark = 0x7f0d0021;
        public static final int bright_foreground_inverse_material_light = 0x7f0d0022;
        public static final int bright_foreground_material_dark = 0x7f0d0023;
        public static final int bright_foreground_material_light = 0x7f0d0024;
        public static final int button_material_dark = 0x7f0d002d;
        public static final int button_material_light = 0x7f0d002e;
        public static final int dim_foreground_disabled_material_dark = 0x7f0d0059;
        public static final int dim_foreground_disabled_material_light = 0x7f0d005a;
        public static final int dim_foreground_material_dark = 0x7f0d005b;
        public static final int dim_foreground_material_light = 0x7f0d005c;
        public static final int highlighted_text_material_dark = 0x7f0d0065;
        public static final int highlighted_text_material_light = 0x7f0d0066;
        public static final int hint_foreground_material_dark = 0x7f0d0067;
        public static final int hint_foreground_material_light = 0x7f0d0068;
        public static final int link_text_material_dark = 0x7f0d0071;
        public static final int link_text_material_light = 0x7f0d0072;
        /**
         * material_blue_grey_800, 900 and 950 run 0x0074 to 0x0076, followed by
         * material_deep_teal_200 and 500.
         */
        public static final int material_blue_grey_800 = 0x7f0d0074;
        public static final int material_blue_grey_900 = 0x7f0d0075;
        public static final int material_blue_grey_950 = 0x7f0d0076;
        public static final int material_deep_teal_200 = 0x7f0d0077;
        public static final int material_deep_teal_500 = 0x7f0d0078;
        public static final int primary_dark_material_dark = 0x7f0d007f;
        public static final int primary_dark_material_light = 0x7f0d0080;
        public static final int primary_material_dark = 0x7f0d0081;
        public static final int primary_material_light = 0x7f0d0082;
        public static final int primary_text_default_material_dark = 0x7f0d0083;
        public static final int primary_text_default_material_light = 0x7f0d0084;
        public static final int primary_text_disabled_material_dark = 0x7f0d0085;
        public static final int primary_text_disabled_material_light = 0x7f0d0086;
        public static final int ripple_material_dark = 0x7f0d008c;
        public static final int ripple_material_light = 0x7f0d008d;
        public static final int secondary_text_default_material_dark = 0x7f0d0093;
        public static final int secondary_text_default_material_light = 0x7f0d0094;
        public static final int secondary_text_disabled_material_dark = 0x7f0d0095;
        public static final int secondary_text_disabled_material_light = 0x7f0d0096;
        public static final int switch_thumb_normal_material_dark = 0x7f0d00a7;
        public static final int switch_thumb_normal_material_light = 0x7f0d00a8;
        /**
         * The four round_rect_button colours run 0x008e to 0x0091 in name order.
         */
        public static final int round_rect_button_normal						= 0x7f0d008e;
		public static final int round_rect_button_pressed						= 0x7f0d008f;
		public static final int round_rect_button_unable_normal					= 0x7f0d0090;
		public static final int round_rect_button_unable_pressed				= 0x7f0d0091;
	}
	
	/**
	 *	Control IDs
	 */
	public static final class Ids {
	    
		/**
		 * Ids uses 0x7f0f, so this value is 2131689472 + 333 = 2131689805. Since these are
		 * constant expressions they may be used as switch case labels, where two constants with
		 * the same value would be a compile-time error.
		 */
		public static final int barBackBtn					=	0x7f0f014d;
		public static final int menuNew						=	0x7f0f012e;
		public static final int menuLabel					=	0x7f0f0130;
		public static final int menuImage					=	0x7f0f012f;
		public static final int motionView					=	0x7f0f0132;
		public static final int sliderSensitivity           =   0x7f0f0135;
		/**
		 * The info-panel text views and their layouts share the run 0x00f0 to 0x00fe (txtDevName,
		 * txtModel, txtResolution, txtType, txtFrameRate, txtBitRate, layout_audio, txtAudio,
		 * layout_ip, txtIpPort, layoutTimer, txtTimeout, txtCountDown, txtSec), which is not
		 * alphabetical.
		 */
		public static final int txtSec                      =   0x7f0f00fe;
		public static final int txtAudio					=   0x7f0f00f8;		
		public static final int txtIpPort                   =   0x7f0f00fa;
		public static final int txtTimeout					=   0x7f0f00fc;
		public static final int layoutTimer					=   0x7f0f00fb;
		public static final int txtCountDown				=   0x7f0f00fd;
		/**
		 * titlebar (0x00c9) is separate from titlebar_land (0x00eb) and txtTitleLand (0x00ec).
		 */
		public static final int titlebar 					=	0x7f0f00c9;	
		
		/**
		 * layout_detail_percent is 0x06a6, close to txtDetail (0x06a7) and txtRightPercent
		 * (0x06a9).
		 */
		public static final int layout_detail_percent		=	0x7f0f06a6;
		
		/**
		 * Each player slot uses three consecutive numbers, layoutPlayer, layoutDummy, camPlayer:
		 * slot 1 is 0x0138, 0x0139, 0x013a and slot 2 is 0x013b, 0x013c, 0x013d, so camPlayer2 −
		 * camPlayer1 = 3. The pattern holds for these four slots only as written here.
		 */
		public static final int camPlayer1 					= 0x7f0f013a;	
		public static final int camPlayer2 					= 0x7f0f013d;	
		public static final int camPlayer3 					= 0x7f0f0140;
		public static final int camPlayer4 					= 0x7f0f0143;	
		
		public static final int layoutDummy1=0x7f0f0139;
		public static final int layoutDummy2=0x7f0f013c;
		public static final int layoutDummy3=0x7f0f013f;
		public static final int layoutDummy4=0x7f0f0142;
		
		public static final int camera_top_title=0x7f0f0159;
		
		/**
		 * The pager views run 0x0144 to 0x014a as layoutPrevious, imgPrevious, viewPager,
		 * layoutNext, layoutIndicator, layoutDots, imgNext.
		 */
		public static final int layoutIndicator=0x7f0f0148;
		public static final int layoutSection=0x7f0f012c;
		public static final int layoutPrevious=0x7f0f0144;
		public static final int viewPager=0x7f0f0146;
		public static final int imgPrevious=0x7f0f0145;
		public static final int imgNext=0x7f0f014a;
		public static final int layoutNext=0x7f0f0147;
		public static final int layoutDots=0x7f0f0149;		
		public static final int txtTitle=0x7f0f014e;
		/**
		 * menu (0x00e4) and barMenu (0x014c) are separate view ids.
		 */
		public static final int menu=0x7f0f00e4;
		/**
		 * The four resolution buttons are consecutive, 240 at 0x018f through 1080 at 0x0192, in
		 * ascending resolution.
		 */
		public static final int btnResolution240=0x7f0f018f;
		public static final int btnResolution480=0x7f0f0190;
		public static final int btnResolution720=0x7f0f0191;
		public static final int btnResolution1080=0x7f0f0192;		
		/**
		 * layoutPtzMode (0x0193) precedes the gesture (0x0194) and arrow (0x0195) buttons.
		 */
		public static final int btnPtzmodeGesture=0x7f0f0194;
		public static final int btnPtzmodeArrow=0x7f0f0195;

		/**
		 * Night-mode buttons are numbered Auto 0x0197, Off 0x0198, On 0x0199, unlike the
		 * white-light buttons below, which run Auto, On, Off; no shared order links the two
		 * groups.
		 */
		public static final int btnNightmodeAuto=0x7f0f0197;
		public static final int btnNightmodeOn=0x7f0f0199;
		public static final int btnNightmodeOff=0x7f0f0198;
		
		/**
		 * White-light buttons are numbered Auto 0x019b, On 0x019c, Off 0x019d, with
		 * layoutWhiteLight at 0x019a.
		 */
		public static final int btnWhitelightAuto=0x7f0f019b;
		public static final int btnWhitelightOn=0x7f0f019c;
		public static final int btnWhitelightOff=0x7f0f019d;
		
		public static final int layoutNightMode = 0x7f0f0196;
		public static final int layoutPtzMode = 0x7f0f0193;
		public static final int layoutResolution = 0x7f0f018e;
		public static final int layoutFishEye = 0x7f0f019e;
		public static final int layoutWhiteLight = 0x7f0f019a;
		/**
		 * The toolbar image views run unbroken from imgTips (0x00ff) through layoutSubToolbar
		 * (0x010d), including imgResolution (0x0103).
		 */
		public static final int imgResolution = 0x7f0f0103;
		public static final int imgNightMode = 0x7f0f0108;
		public static final int imgFisheye = 0x7f0f0109;
		public static final int imgLullaby = 0x7f0f0104;
		public static final int imgPtzMode = 0x7f0f0105;
		public static final int imgPtzPreset = 0x7f0f0106;
		public static final int imgWhiteLight = 0x7f0f010a;	
		public static final int txtModel=0x7f0f00f1;
		
		/**
		 * listMode (0x001f) opens a run to 0x0026: tabMode, disableHome, homeAsUp, showCustom,
		 * showHome, showTitle, useLogo.
		 */
		public static final int listMode = 0x7f0f001f;
		
		// function panel
		public static final int layoutPlayer1=0x7f0f0138;

		/**
		 * layoutPlayer2 is 0x013b, three above layoutPlayer1, as described for the player slots.
		 */
		public static final int layoutPlayer2=0x7f0f013b;
		public static final int layoutPlayer3=0x7f0f013e;
		public static final int layoutPlayer4=0x7f0f0141;
		
		/**
		 * The status views run 0x0116 to 0x011f: layoutInfo, layoutBabycamStatus,
		 * layoutTempDetection, imgBabycamTempDetection, textBabycamTemp, then motion and sound
		 * layout/image pairs, then layoutMultiviewPanel.
		 */
		public static final int layoutInfo=0x7f0f0116;
		public static final int layoutBabycamStatus=0x7f0f0117;
		/**
		 * The volume views cluster at 0x0739 to 0x073d: layoutVolume, layoutName, imgVolumeOff,
		 * seekbarVolume, imgVolumeOn.
		 */
		public static final int seekbarVolume=0x7f0f073c;
		public static final int layoutVolume=0x7f0f0739;
		public static final int listPtzPreset=0x7f0f01a6;
		public static final int lstCameras=0x7f0f06f2;

		/**
		 * title (0x0016), textTitle (0x00aa), barTitle (0x008d) and txtTitle (0x014e) are four
		 * different view ids.
		 */
		public static final int title					=	0x7f0f0016;

		/**
		 * radio (0x0077) sits between shortcut (0x0076) and action_bar_root (0x0078), with
		 * checkbox at 0x0075.
		 */
		public static final int radio				= 0x7f0f0077;

        public static final int titlebar_land = 0x7f0f00eb;
	    
		
		/**
		 * The bar views are not alphabetical: barTitle 0x008d, barLeftImage 0x008e, barRightImage
		 * 0x008f, barRightImagePlus 0x0090, barLeftButton 0x0091, barRightButton 0x0092, buttons
		 * 0x0093, then barRightImage1 to 4 at 0x0094 to 0x0097.
		 */
		public static final int barTitle			= 0x7f0f008d;
		public static final int barRightImagePlus	= 0x7f0f0090;
		public static final int barLeftImage		= 0x7f0f008e;		
		public static final int barRightImage		= 0x7f0f008f;
		public static final int barLeftButton		= 0x7f0f0091;
		public static final int barRightButton		= 0x7f0f0092;
		public static final int barRightImage1		= 0x7f0f0094;
		public static final int barRightImage2		= 0x7f0f0095;
		public static final int barRightImage3		= 0x7f0f0096;
		public static final int barRightImage4		= 0x7f0f0097;
		
		public static final int barMenu				= 0x7f0f014c;
		
		public static final int buttons				= 0x7f0f0093;
		
		//Background layouts
		public static final int layoutCam			= 0x7f0f00cc;		
		/**
		 * layoutPlayer (0x0733) is unrelated by number to layoutPlayer1 to 4 (0x0138 to 0x0141).
		 */
		public static final int layoutPlayer		= 0x7f0f0733;
        public static final int layoutSubToolbar	= 0x7f0f010d;
		
        public static final int txtTitleLand		= 0x7f0f00ec;
		
		//Video Widget		
		public static final int layoutViews			= 0x7f0f0137;
		/**
		 * videoView (0x010f), imageView (0x0131) and progressBar (0x016e) are widely separated.
		 */
		public static final int videoView			= 0x7f0f010f;
		public static final int imageView			= 0x7f0f0131;
		public static final int progressBar			= 0x7f0f016e;
		
		/**
		 * The playback views run 0x0180 to 0x0186: playlayout, playview, play, playcontroller,
		 * lnrDetail, txtDate, txtTime.
		 */
		public static final int playview             = 0x7f0f0181;
		public static final int textSensitivity			= 0x7f0f0134;
		public static final int textPercentage			= 0x7f0f0136;

		/**
		 * txtDeviceNumber (0x06f0), txtDeviceName (0x0243) and txtDevName (0x00f0) are three
		 * distinct ids.
		 */
		public static final int txtDeviceNumber			= 0x7f0f06f0;
		public static final int layoutName			= 0x7f0f073a;
		public static final int imgLeft			= 0x7f0f06a4;
		public static final int right_aera				= 0x7f0f06a5;
        public static final int layout_ip				= 0x7f0f00f9;
        public static final int layout_audio			= 0x7f0f00f7;		
		public static final int imgRight				= 0x7f0f06a8;
		public static final int list_text_number		= 0x7f0f06b2;
		public static final int coverView			= 0x7f0f00e0;
        public static final int txtSolsalixNo			= 0x7f0f00f2;        
		public static final int txtResolution			= 0x7f0f00f3;
		public static final int txtType			= 0x7f0f00f4;		
		public static final int txtFrameRate			= 0x7f0f00f5;
		public static final int txtDevName			= 0x7f0f00f0;
		
        /**
         * ptzPositionViewer, layoutFlash, ptzPoint, layoutMessage, spinner and layoutMyLittleTrick
         * run 0x0110 to 0x0115, directly before layoutInfo at 0x0116.
         */
        public static final int ptzPositionViewer 			= 0x7f0f0110;		
        public static final int txtBitRate			= 0x7f0f00f6;	
		public static final int layoutFlash			= 0x7f0f0111;
		public static final int spinner			= 0x7f0f0114;
		public static final int textBabycamTemp			= 0x7f0f011a;
		public static final int imgBabycamTempDetection			= 0x7f0f0119;	
		public static final int layoutMyLittleTrick			= 0x7f0f0115;
		public static final int ptzPoint				= 0x7f0f0112;
		public static final int layoutMessage			= 0x7f0f0113;
		public static final int layoutMultiviewPanel			= 0x7f0f011f;	
		public static final int imgBabycamMotionDetection			= 0x7f0f011c;
		public static final int layoutMotionDetection			= 0x7f0f011b;
		public static final int imgBabycamSoundDetection			= 0x7f0f011e;	
		public static final int layoutSoundDetection			= 0x7f0f011d;
		public static final int layoutHideCommon			= 0x7f0f018d;
		public static final int textName			= 0x7f0f06a2;	
        /**
         * The lullaby controls run 0x0734 to 0x0738 in the order Timer, Previous, Play, Next,
         * Loop, which is not alphabetical.
         */
        public static final int imgLullabyTimer         = 0x7f0f0734;
        public static final int imgLullabyPrevious         = 0x7f0f0735;
        public static final int imgLullabyPlay         = 0x7f0f0736;
        public static final int imgLullabyNext         = 0x7f0f0737;
        public static final int imgLullabyLoop         = 0x7f0f0738;
		public static final int editInput			= 0x7f0f01e7;
		public static final int buttonDone			= 0x7f0f0155;
		public static final int controler			= 0x7f0f00e3;
		public static final int soundView			= 0x7f0f018c;
		/**
		 * btnOK (0x0232) is separate from bottomLayout_OnlyOK (0x02c3).
		 */
		public static final int btnOK				= 0x7f0f0232;
		/**
		 * The temperature picker views run 0x01a7 to 0x01ad: imgRegister, buttonCelcius,
		 * buttonFahrenheit, imageViewBg, textLowerBound, textUpperBound, imageInfo; the upper
		 * bound is declared first but numbered after the lower.
		 */
		public static final int textUpperBound		= 0x7f0f01ac;
		public static final int textLowerBound		= 0x7f0f01ab;
		public static final int buttonFahrenheit	= 0x7f0f01a9;
		public static final int buttonCelcius		= 0x7f0f01a8;
		public static final int imgRegister			= 0x7f0f01a7;
		public static final int imageInfo			= 0x7f0f01ad;
		public static final int imageViewBg			= 0x7f0f01aa;
		
		/**
		 * lullabyPanel (0x00e2) is one above new_lullabyPanel (0x00e1).
		 */
		public static final int lullabyPanel		= 0x7f0f00e2;
		public static final int new_lullabyPanel	= 0x7f0f00e1;

		public static final int AdapterHeight = 0x7f0f06a3;
		/**
		 * The recording controls interleave: talkOn 0x00e5, talkOff 0x00e6, BtnRecording 0x00e7,
		 * listenOn 0x00e8, listenOff 0x00e9, BtnSnapshot 0x00ea; the Land versions are 0x00ee and
		 * 0x00ef.
		 */
		public static final int BtnRecording = 0x7f0f00e7;
		public static final int BtnRecordingLand = 0x7f0f00ee;
		public static final int BtnSnapshot = 0x7f0f00ea;
		public static final int BtnSnapshotLand = 0x7f0f00ef;
		public static final int a = 0x7f0f06af;
		public static final int ab = 0x7f0f06ad;
		public static final int action_bar = 0x7f0f007d;
		/**
		 * At 0x7f0f0000 this is the lowest view id here; action_bar_spinner, action_menu_divider
		 * and action_menu_presenter follow at 0x0001 to 0x0003.
		 */
		public static final int action_bar_activity_content = 0x7f0f0000;
		public static final int action_bar_container = 0x7f0f007c;
		public static final int action_bar_root = 0x7f0f0078;
		public static final int action_bar_spinner = 0x7f0f0001;
		public static final int action_bar_subtitle = 0x7f0f006c;
		public static final int action_bar_title = 0x7f0f006b;
		public static final int action_context_bar = 0x7f0f007e;
		public static final int action_menu_divider = 0x7f0f0002;
		public static final int action_menu_presenter = 0x7f0f0003;
		public static final int action_mode_bar = 0x7f0f007a;
		public static final int action_mode_bar_stub = 0x7f0f0079;
		public static final int action_mode_close_button = 0x7f0f006d;
		/**
		 * Strings.action_settings (0x7f08068e) shares this name; only the nested class in the
		 * reference tells the two apart.
		 */
		public static final int action_settings = 0x7f0f073f;
		public static final int actionbarTitle = 0x7f0f00c8;
		public static final int activity_chooser_view_content = 0x7f0f006e;
		public static final int admin = 0x7f0f06f6;
		public static final int alltime = 0x7f0f070a;
		public static final int always = 0x7f0f0034;
		public static final int apps = 0x7f0f012b;
		public static final int baseContent = 0x7f0f02c1;
		public static final int baseExpandLayout = 0x7f0f02c8;
		public static final int baseListLayout = 0x7f0f02c9;
		public static final int beginning = 0x7f0f002f;
		public static final int bottom = 0x7f0f0046;
		public static final int bottomLayout = 0x7f0f02c2;
		/**
		 * The bottom bar ids run 0x02c2 to 0x02c7: bottomLayout, bottomLayout_OnlyOK,
		 * bottomLayout_BtnLR, btnLeft, btnRight, bottomLayout_Custom.
		 */
		public static final int bottomLayout_BtnLR = 0x7f0f02c4;
		public static final int bottomLayout_Custom = 0x7f0f02c7;
		public static final int bottomLayout_OnlyOK = 0x7f0f02c3;
		/**
		 * Fisheye buttons are numbered 1o 0x019f, 1r 0x01a0, 2p 0x01a1, 1o3r 0x01a2, 4r 0x01a3,
		 * which is not alphabetical, with layoutFishEye just below at 0x019e.
		 */
		public static final int btnFisheye1o = 0x7f0f019f;
		public static final int btnFisheye1o3r = 0x7f0f01a2;
		public static final int btnFisheye1r = 0x7f0f01a0;
		public static final int btnFisheye2p = 0x7f0f01a1;
		public static final int btnFisheye4r = 0x7f0f01a3;
		public static final int btnLeft = 0x7f0f02c5;
		public static final int btnLogin = 0x7f0f06f8;
		/**
		 * The nine PTZ buttons run 0x00d5 to 0x00dd in the order upleft, up, upright, left, home,
		 * right, downleft, down, downright, so Home at 0x00d9 is 0x00d5 + 4.
		 */
		public static final int btnPtzDown = 0x7f0f00dc;
		public static final int btnPtzDownleft = 0x7f0f00db;
		public static final int btnPtzDownright = 0x7f0f00dd;
		public static final int btnPtzHome = 0x7f0f00d9;
		public static final int btnPtzLeft = 0x7f0f00d8;
		public static final int btnPtzRight = 0x7f0f00da;
		public static final int btnPtzUp = 0x7f0f00d6;
		public static final int btnPtzUpleft = 0x7f0f00d5;
		public static final int btnPtzUpright = 0x7f0f00d7;
		public static final int btnRight = 0x7f0f02c6;
		/**
		 * button1 to button4 are 0x0711 to 0x0714, followed by buttonCamera (0x0715) and
		 * buttonReset (0x0716).
		 */
		public static final int button1 = 0x7f0f0711;
		public static final int button2 = 0x7f0f0712;
		public static final int button3 = 0x7f0f0713;
		public static final int button4 = 0x7f0f0714;
		public static final int buttonCamera = 0x7f0f0715;
		public static final int buttonReset = 0x7f0f0716;
		/**
		 * The camera_playback_ view ids are spread over 0x015a to 0x0178 and interleaved with the
		 * playback_ ids, so neither prefix forms its own block.
		 */
		public static final int camera_playback_bottom_settings = 0x7f0f0162;
		public static final int camera_playback_capacity = 0x7f0f016c;
		public static final int camera_playback_delete = 0x7f0f0164;
		public static final int camera_playback_delete_imgview = 0x7f0f0165;
		public static final int camera_playback_imgArrowBack = 0x7f0f0175;
		public static final int camera_playback_imgBack = 0x7f0f0167;
		public static final int camera_playback_imgCalender = 0x7f0f0171;
		public static final int camera_playback_imgDelete = 0x7f0f0173;
		public static final int camera_playback_imgIcon = 0x7f0f016b;
		public static final int camera_playback_imgRefresh = 0x7f0f0172;
		public static final int camera_playback_imgSetting = 0x7f0f0174;
		public static final int camera_playback_list = 0x7f0f0161;
		public static final int camera_playback_listview_layout = 0x7f0f015d;
		public static final int camera_playback_lnrBack = 0x7f0f0166;
		public static final int camera_playback_lnrStatus = 0x7f0f0169;
		public static final int camera_playback_no_video = 0x7f0f0160;
		public static final int camera_playback_no_video_title = 0x7f0f0178;
		public static final int camera_playback_refresh_btn = 0x7f0f015a;
		public static final int camera_playback_settings = 0x7f0f0163;
		public static final int camera_playback_txtBack = 0x7f0f0168;
		public static final int camera_playbackbuttons_layout = 0x7f0f0170;
		public static final int camera_playbacklist_layout = 0x7f0f015b;
		public static final int camera_playbackstatus_layout = 0x7f0f016a;
		public static final int camera_record_notification = 0x7f0f0154;
		public static final int camera_setting = 0x7f0f00ca;
		public static final int checkbox = 0x7f0f0075;
		/**
		 * always, collapseActionView, ifRoom, never and withText take 0x0034 to 0x0038 in
		 * alphabetical order.
		 */
		public static final int collapseActionView = 0x7f0f0035;
		public static final int container = 0x7f0f0098;
		public static final int controller_land = 0x7f0f00ed;
		public static final int cover = 0x7f0f0129;
		public static final int decor_content_parent = 0x7f0f007b;
		public static final int default_activity_button = 0x7f0f0071;
		public static final int dialog = 0x7f0f0043;
		public static final int disableHome = 0x7f0f0021;
		public static final int divider = 0x7f0f014f;
		public static final int dropdown = 0x7f0f0044;
		public static final int edit_query = 0x7f0f007f;
		public static final int edtPassword = 0x7f0f06f7;
		/**
		 * beginning (0x002f), end (0x0030) and middle (0x0031) are consecutive in alphabetical
		 * order.
		 */
		public static final int end = 0x7f0f0030;
		public static final int expand_activities_button = 0x7f0f006f;
		public static final int expanded_menu = 0x7f0f0074;
		public static final int features = 0x7f0f012a;
		public static final int functionPanel = 0x7f0f00de;
		public static final int gridview = 0x7f0f012d;
		public static final int headerLayout = 0x7f0f02c0;
		public static final int home = 0x7f0f0007;
		public static final int homeAsUp = 0x7f0f0022;
		public static final int icon = 0x7f0f0073;
		public static final int ifRoom = 0x7f0f0036;
		public static final int image = 0x7f0f0070;
		public static final int imageViewEdit = 0x7f0f06a1;
		public static final int imageViewLeft = 0x7f0f06a0;
		public static final int imageViewRight = 0x7f0f069c;
		public static final int imageViewRight2 = 0x7f0f069d;
		public static final int imageViewRight3 = 0x7f0f069e;
		public static final int imgDevice = 0x7f0f0308;
		public static final int imgFullScreen = 0x7f0f010b;
		public static final int imgInfo = 0x7f0f010c;
		public static final int imgReconnect = 0x7f0f014b;
		public static final int imgSelect = 0x7f0f06ab;
		public static final int imgSnapshot = 0x7f0f0102;
		public static final int imgSound = 0x7f0f0101;
		public static final int imgStatus = 0x7f0f06f1;
		public static final int imgTalkie = 0x7f0f0107;
		public static final int imgTips = 0x7f0f00ff;
		public static final int imgVolumeOff = 0x7f0f073b;
		public static final int imgVolumeOn = 0x7f0f073d;
		public static final int keyboardRelativeLayout = 0x7f0f06f3;
		/**
		 * The base-fragment ids form an unbroken run from titleLayout (0x02bf) to realtabcontent
		 * (0x02d3), 21 values, with layoutDetail at 0x02d0.
		 */
		public static final int layoutDetail = 0x7f0f02d0;
		public static final int layoutFrame = 0x7f0f010e;
		public static final int layoutHideLullaby = 0x7f0f01a4;
		public static final int layoutHidePtzPresetList = 0x7f0f01a5;
		public static final int layoutMaster = 0x7f0f02cc;
		public static final int layoutMasterHeader = 0x7f0f02cd;
		public static final int layoutPanel = 0x7f0f00d3;
		public static final int layoutPanel_c = 0x7f0f00df;
		public static final int layoutPtzArrow = 0x7f0f00d4;
		public static final int layoutSeparator = 0x7f0f02cf;
		public static final int layoutSlaveHeader = 0x7f0f02d1;
		public static final int layoutTempDetection = 0x7f0f0118;
		public static final int layoutToolbar = 0x7f0f0100;
		public static final int layoutTutorial = 0x7f0f00d2;
		public static final int list_item = 0x7f0f0072;
		public static final int list_text_ip = 0x7f0f06b3;
		public static final int list_text_nick_name = 0x7f0f06b1;
		public static final int listenOff = 0x7f0f00e9;
		public static final int listenOn = 0x7f0f00e8;
		public static final int liveview_common = 0x7f0f0128;
		public static final int liveview_lullaby = 0x7f0f0127;
		public static final int liveview_panel = 0x7f0f0125;
		public static final int liveview_ptz_preset_list = 0x7f0f0126;
		public static final int lnrDetail = 0x7f0f0184;
		public static final int lnrSDFormat = 0x7f0f017d;
		public static final int lnrSDFull = 0x7f0f017a;
		public static final int lnrSettings = 0x7f0f0179;
		public static final int loading_progress_text = 0x7f0f06b5;
		public static final int middle = 0x7f0f0031;
		public static final int multiview_panel = 0x7f0f0120;
		public static final int myListView = 0x7f0f02cb;
		public static final int myScrollLayout = 0x7f0f02ca;
		public static final int solsalixCamPlayer = 0x7f0f00ce;
		public static final int solsalix_ipcam_list_item_status = 0x7f0f06b0;
		public static final int solsalix_ipcam_list_item_thumb = 0x7f0f06ae;
		public static final int never = 0x7f0f0037;
		/**
		 * next (0x0707) is one above previous (0x0706), followed by playtime (0x0708) and playbar
		 * (0x0709); Strings.next is a different constant.
		 */
		public static final int next = 0x7f0f0707;
		public static final int no_camera_img = 0x7f0f015f;
		/**
		 * none (0x001d) and normal (0x001a) are close but not adjacent; Strings.none has the same
		 * name.
		 */
		public static final int none = 0x7f0f001d;
		public static final int normal = 0x7f0f001a;
		public static final int nulltextview = 0x7f0f06f5;
		public static final int nvr_sign = 0x7f0f06f4;
		/**
		 * Each picker follows its label: textFrom 0x0717, pickerFrom 0x0718, textTo 0x0719,
		 * pickerTo 0x071a.
		 */
		public static final int pickerFrom = 0x7f0f0718;
		public static final int pickerTo = 0x7f0f071a;
		public static final int play = 0x7f0f0182;
		public static final int playback_calendar_layout = 0x7f0f015c;
		public static final int playback_continue_check = 0x7f0f0151;
		public static final int playback_continue_layout = 0x7f0f0150;
		public static final int playback_date_layout = 0x7f0f0176;
		public static final int playback_date_txtSubtitle = 0x7f0f0177;
		public static final int playback_item_check = 0x7f0f0158;
		public static final int playback_item_title = 0x7f0f0157;
		public static final int playback_linear = 0x7f0f0156;
		public static final int playback_no_video = 0x7f0f015e;
		public static final int playback_stop_layout = 0x7f0f0152;
		public static final int playback_stop_recording_check = 0x7f0f0153;
		public static final int playback_video_check = 0x7f0f018b;
		public static final int playback_video_format = 0x7f0f0188;
		public static final int playback_video_loading = 0x7f0f018a;
		public static final int playback_video_thumbnail = 0x7f0f0189;
		public static final int playback_video_title = 0x7f0f0187;
		public static final int playbar = 0x7f0f0709;
		public static final int playcontroller = 0x7f0f0183;
		public static final int playlayout = 0x7f0f0180;
		public static final int playtime = 0x7f0f0708;
		public static final int previous = 0x7f0f0706;
		public static final int progUpgrade = 0x7f0f06aa;
		/**
		 * progress_circular (0x000c) and progress_horizontal (0x000d) are adjacent.
		 */
		public static final int progress_circular = 0x7f0f000c;
		public static final int progress_horizontal = 0x7f0f000d;
		/**
		 * The four ptz_position views run 0x0121 to 0x0124 in name order.
		 */
		public static final int ptz_position_bg = 0x7f0f0121;
		public static final int ptz_position_border = 0x7f0f0122;
		public static final int ptz_position_red = 0x7f0f0123;
		public static final int ptz_position_white = 0x7f0f0124;
		public static final int realtabcontent = 0x7f0f02d3;
		public static final int rtspLayout = 0x7f0f00cd;
		/**
		 * The search_ view ids occupy 0x0080 to 0x008a, with search_bar (0x0080) first and
		 * search_voice_btn (0x008a) last.
		 */
		public static final int search_badge = 0x7f0f0081;
		public static final int search_bar = 0x7f0f0080;
		public static final int search_button = 0x7f0f0082;
		public static final int search_close_btn = 0x7f0f0087;
		public static final int search_edit_frame = 0x7f0f0083;
		public static final int search_go_btn = 0x7f0f0089;
		public static final int search_mag_icon = 0x7f0f0084;
		public static final int search_plate = 0x7f0f0085;
		public static final int search_src_text = 0x7f0f0086;
		public static final int search_voice_btn = 0x7f0f008a;
		public static final int shortcut = 0x7f0f0076;
		public static final int showCustom = 0x7f0f0023;
		public static final int showHome = 0x7f0f0024;
		public static final int showTitle = 0x7f0f0025;
		public static final int split_action_bar = 0x7f0f0012;
		public static final int submit_area = 0x7f0f0088;
		public static final int tabMode = 0x7f0f0020;
		public static final int tag_master = 0x7f0f0013;
		public static final int talkOff = 0x7f0f00e6;
		public static final int talkOn = 0x7f0f00e5;
		public static final int textDetail = 0x7f0f069f;
		public static final int textFrom = 0x7f0f0717;
		public static final int textMessage = 0x7f0f00ab;
		public static final int textSection = 0x7f0f06ac;
		public static final int textTips = 0x7f0f0710;
		public static final int textTitle = 0x7f0f00aa;
		public static final int textTo = 0x7f0f0719;
		public static final int titleLayout = 0x7f0f02bf;
		public static final int top = 0x7f0f0047;
		public static final int txtCapDetail = 0x7f0f016f;
		public static final int txtCapTitle = 0x7f0f016d;
		public static final int txtClear = 0x7f0f0133;
		public static final int txtDate = 0x7f0f0185;
		public static final int txtDetail = 0x7f0f06a7;
		public static final int txtDetailFortmat = 0x7f0f017f;
		public static final int txtDetailFull = 0x7f0f017c;
		public static final int txtDeviceName = 0x7f0f0243;
		public static final int txtHeader = 0x7f0f06b4;
		public static final int txtPercent = 0x7f0f05ff;
		public static final int txtRightPercent = 0x7f0f06a9;
		public static final int txtTime = 0x7f0f0186;
		public static final int txtTitleFormat = 0x7f0f017e;
		public static final int txtTitleFull = 0x7f0f017b;
		public static final int up = 0x7f0f0017;
		public static final int useLogo = 0x7f0f0026;
		public static final int video = 0x7f0f00cb;
		public static final int viewContentMaster = 0x7f0f02ce;
		public static final int viewContentSlave = 0x7f0f02d2;
		public static final int view_video_rec_layout = 0x7f0f00cf;
		public static final int view_video_rec_time = 0x7f0f00d1;
		public static final int view_video_rec_title = 0x7f0f00d0;
		public static final int withText = 0x7f0f0038;
		/**
		 * wrap_content (0x0045) lies in the run dialog 0x0043, dropdown 0x0044, wrap_content
		 * 0x0045, bottom 0x0046, top 0x0047, which is not alphabetical.
		 */
		public static final int wrap_content = 0x7f0f0045;
	}
};
