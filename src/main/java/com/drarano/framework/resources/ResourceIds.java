/*
 * Gathers fixed int identifiers into nested classes by kind, for views, layouts, styles,
 * animations and colors, with no methods and no mutable state. Every field is static, final and
 * set from an int literal, so each one is a compile-time constant: javac copies the value into any
 * class that reads it instead of loading this class at run time. A caller compiled against an
 * older value keeps that old value until the caller itself is recompiled. Nothing here checks the
 * literals against anything else, and no call order applies because there are no calls.
 */
package com.drarano.framework.resources;

/**
 * Callers reach each constant through a nested class, as in ResourceIds.ViewIds.normal. The nested
 * classes are static, so they need no outer instance, and the outer class holds no fields of its
 * own.
 */
public final class ResourceIds {
	/**
	 * The fields in this block follow neither name order nor value order. Before giving a new
	 * field a value, search the whole class for that literal rather than scanning nearby lines. A
	 * duplicate compiles without complaint, but it fails as soon as both constants appear as case
	 * labels in one switch.
	 */
	public final static class ViewIds
	{
		/**
		 * This shows the inlining rule with a real value. A class compiled with a read of
		 * ViewIds.normal stores 2131689498 in its own bytecode. If this literal changes, that
		 * class still uses 2131689498 until it is rebuilt, so changing a value means recompiling
		 * every class that uses it.
		 */
		public static final int normal = 2131689498;
		public static final int split_action_bar = 2131689490;
		public static final int imgLeft = 2131691172;
		public static final int container = 2131689624;
		public static final int layout_detail_percent = 2131691174;
		public static final int baseListLayout = 2131690185;
		public static final int titleLayout = 2131690175;
		public static final int loading_progress_text = 2131691189;
		public static final int bottomLayout = 2131690178;
		public static final int wrap_content = 2131689541;
		public static final int default_activity_button = 2131689585;
		public static final int headerLayout = 2131690176;
		public static final int txtHeader = 2131691188;
		public static final int layoutMasterHeader = 2131690189;
		public static final int layoutMaster = 2131690188;
		public static final int image = 2131689584;
		public static final int layoutDetail = 2131690192;
		public static final int txtDetail = 2131691175;
		public static final int txtPercent = 2131691007;
		public static final int action_menu_presenter = 2131689475;
		public static final int txtRightPercent = 2131691177;
		public static final int barRightImagePlus = 2131689616;
		public static final int expand_activities_button = 2131689583;
		public static final int layoutSeparator = 2131690191;
		public static final int search_go_btn = 2131689609;
		public static final int layoutSlaveHeader = 2131690193;
		public static final int search_edit_frame = 2131689603;
		public static final int txtTitle = 2131689806;
		public static final int barRightButton = 2131689618;
		public static final int btnRight = 2131690182;
		public static final int barLeftImage = 2131689614;
		public static final int action_menu_divider = 2131689474;
		public static final int never = 2131689527;
		public static final int action_bar_root = 2131689592;
		public static final int action_bar = 2131689597;
		public static final int search_voice_btn = 2131689610;
		public static final int action_bar_spinner = 2131689473;
		public static final int dropdown = 2131689540;
		public static final int barRightImage = 2131689615;
		public static final int bottomLayout_BtnLR = 2131690180;
		public static final int action_bar_activity_content = 2131689472;
		public static final int disableHome = 2131689505;
		public static final int edit_query = 2131689599;
		public static final int barLeftButton = 2131689617;
		public static final int barTitle = 2131689613;
		public static final int action_settings = 2131691327;
		public static final int expanded_menu = 2131689588;
		public static final int baseContent = 2131690177;
		public static final int btnLeft = 2131690181;
		public static final int btnOK = 2131690034;
		public static final int myScrollLayout = 2131690186;
		public static final int bottomLayout_Custom = 2131690183;
		public static final int bottomLayout_OnlyOK = 2131690179;
		public static final int myListView = 2131690187;
		public static final int action_bar_container = 2131689596;
		public static final int action_mode_close_button = 2131689581;
		public static final int progUpgrade = 2131691178;
		public static final int action_mode_bar = 2131689594;

		/**
		 * The modifier order switches here from static final to final static. Java treats both
		 * orders the same, so these fields are compile-time constants exactly like the ones above.
		 */
		public final static int baseExpandLayout = 2131690184;
		public final static int listMode = 2131689503;
		public final static int showCustom = 2131689507;
		public final static int home = 2131689479;
		public final static int useLogo = 2131689510;
		public final static int middle = 2131689521;
		public final static int beginning = 2131689519;
		public final static int homeAsUp = 2131689506;
		public final static int search_plate = 2131689605;
		public final static int showTitle = 2131689509;
		public final static int submit_area = 2131689608;

		/**
		 * Callers refer to a field only by its Java name. Renaming any field here, including this
		 * one, means changing every class that refers to it, or those classes fail to compile.
		 */
		public final static int AdapterHeight = 2131691171;

		public final static int viewContentMaster = 2131690190;
		public final static int viewContentSlave = 2131690194;

		/**
		 * From here to the end of the class, names are in alphabetical order, ignoring case, from
		 * action_bar_subtitle to withText. A new entry in this run can be placed by name, but its
		 * value still has to be checked against the unsorted block above.
		 */
		public static final int action_bar_subtitle = 2131689580;
		public static final int action_bar_title = 2131689579;
		public static final int action_context_bar = 2131689598;
		public static final int action_mode_bar_stub = 2131689593;
		public static final int activity_chooser_view_content = 2131689582;
		public static final int always = 2131689524;
		public static final int bottom = 2131689542;
		public static final int checkbox = 2131689589;
		public static final int collapseActionView = 2131689525;
		public static final int decor_content_parent = 2131689595;
		public static final int dialog = 2131689539;
		public static final int end = 2131689520;
		public static final int icon = 2131689587;
		public static final int ifRoom = 2131689526;
		public static final int imgRight = 2131691176;
		public static final int list_item = 2131689586;
		public static final int none = 2131689501;
		public static final int progress_circular = 2131689484;
		public static final int progress_horizontal = 2131689485;
		public static final int radio = 2131689591;
		public static final int realtabcontent = 2131690195;
		public static final int right_aera = 2131691173;
		public static final int search_badge = 2131689601;
		public static final int search_bar = 2131689600;
		public static final int search_button = 2131689602;
		public static final int search_close_btn = 2131689607;
		public static final int search_mag_icon = 2131689604;
		public static final int search_src_text = 2131689606;
		public static final int shortcut = 2131689590;
		public static final int showHome = 2131689508;
		public static final int tabMode = 2131689504;
		public static final int tag_master = 2131689491;
		public static final int title = 2131689494;
		public static final int top = 2131689543;
		public static final int up = 2131689495;
		public static final int withText = 2131689528;
	}
	/**
	 * This class follows the same pattern as the view class: int literals only, read by name, and
	 * inlined into callers when they are compiled.
	 */
	public final static class LayoutIds
	{
		/**
		 * Through abc_simple_dropdown_hint, the entries are in name order and their values rise by
		 * exactly one, from 2130968576 to 2130968598. The entries after this run keep neither
		 * order. Never compute one layout constant by adding to another; always read the field you
		 * need.
		 */
		public final static int abc_action_bar_title_item = 2130968576;
		public final static int abc_action_bar_up_container = 2130968577;
		public final static int abc_action_bar_view_list_nav_layout = 2130968578;
		public final static int abc_action_menu_item_layout = 2130968579;
		public final static int abc_action_menu_layout = 2130968580;
		public final static int abc_action_mode_bar = 2130968581;
		public final static int abc_action_mode_close_item_material = 2130968582;
		public final static int abc_activity_chooser_view = 2130968583;
		public final static int abc_activity_chooser_view_include = 2130968584;
		public final static int abc_activity_chooser_view_list_item = 2130968585;
		public final static int abc_expanded_menu_layout = 2130968586;
		public final static int abc_list_menu_item_checkbox = 2130968587;
		public final static int abc_list_menu_item_icon = 2130968588;
		public final static int abc_list_menu_item_layout = 2130968589;
		public final static int abc_list_menu_item_radio = 2130968590;
		public final static int abc_popup_menu_item_layout = 2130968591;
		public final static int abc_screen_content_include = 2130968592;
		public final static int abc_screen_simple = 2130968593;
		public final static int abc_screen_simple_overlay_action_mode = 2130968594;
		public final static int abc_screen_toolbar = 2130968595;
		public final static int abc_search_dropdown_item_icons_2line = 2130968596;
		public final static int abc_search_view = 2130968597;
		public final static int abc_simple_dropdown_hint = 2130968598;

		/**
		 * Past the consecutive run, values jump. This one is 2130968602, four more than 2130968598
		 * above, and activity_base is 2130968604. The gaps are only literals; the code gives them
		 * no meaning.
		 */
		public final static int actionbar_base = 2130968602;

		public final static int activity_base = 2130968604;
		
		/**
		 * These entries are not in value order. fragment_base_ex is 2130968714, fragment_base_list
		 * is 2130968716, and fragment_base_expand below takes 2130968715, which lies between them.
		 * Declaration order says nothing about which value comes next.
		 */
		public final static int fragment_base_ex = 2130968714;
		public final static int fragment_base_list = 2130968716;
		public final static int listview_header = 2130968852;
		
		public final static int fragment_base_expand = 2130968715;
		public final static int fragment_base_master_detail = 2130968717;
		public final static int fragment_base_section_list = 2130968718;
		public final static int fragment_base_tab = 2130968719;

		/**
		 * These two values are adjacent, 2130968841 and 2130968842. They are the only pair in this
		 * tail of the class with consecutive literals in declaration order.
		 */
		public static final int item_devices = 2130968841;
		public static final int item_devices_add = 2130968842;

		public static final int support_simple_spinner_dropdown_item = 2130968900;
		public static final int loading_dialog_view2 = 2130968854;
	}
	/**
	 * Each field name is one flat Java identifier, and the underscores carry no structure the
	 * language sees. Base_Theme_AppCompat (2131492871) and Theme_AppCompat (2131493065) are
	 * unrelated constants with separate values, and changing one leaves the other as it is.
	 */
	public final static class StyleIds
	{
		/**
		 * These two entries sit apart from the long run below, and their values, 2131492866 and
		 * 2131492977, are not next to each other. Look each one up on its own line.
		 */
		public static final int AppBaseTheme = 2131492866;
		public static final int AppTheme = 2131492977;

		/**
		 * Values in this run are out of declaration order. For example,
		 * Base_TextAppearance_AppCompat_Inverse is 2131492867, while its neighbours are near
		 * 2131492910. The largest value already used cannot be read off the last line of a group.
		 */
		public final static int Base_TextAppearance_AppCompat = 2131492902;
		public final static int Base_TextAppearance_AppCompat_Body1 = 2131492903;
		public final static int Base_TextAppearance_AppCompat_Body2 = 2131492904;
		public final static int Base_TextAppearance_AppCompat_Button = 2131492905;
		public final static int Base_TextAppearance_AppCompat_Caption = 2131492906;
		public final static int Base_TextAppearance_AppCompat_Display1 = 2131492907;
		public final static int Base_TextAppearance_AppCompat_Display2 = 2131492908;
		public final static int Base_TextAppearance_AppCompat_Display3 = 2131492909;
		public final static int Base_TextAppearance_AppCompat_Display4 = 2131492910;
		public final static int Base_TextAppearance_AppCompat_Headline = 2131492911;
		public final static int Base_TextAppearance_AppCompat_Inverse = 2131492867;
		public final static int Base_TextAppearance_AppCompat_Large = 2131492912;
		public final static int Base_TextAppearance_AppCompat_Large_Inverse = 2131492868;
		public final static int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131492913;
		public final static int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131492914;
		public final static int Base_TextAppearance_AppCompat_Medium = 2131492915;
		public final static int Base_TextAppearance_AppCompat_Medium_Inverse = 2131492869;
		public final static int Base_TextAppearance_AppCompat_Menu = 2131492916;
		public final static int Base_TextAppearance_AppCompat_SearchResult = 2131492978;
		public final static int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131492917;
		public final static int Base_TextAppearance_AppCompat_SearchResult_Title = 2131492918;
		public final static int Base_TextAppearance_AppCompat_Small = 2131492919;
		public final static int Base_TextAppearance_AppCompat_Small_Inverse = 2131492870;
		public final static int Base_TextAppearance_AppCompat_Subhead = 2131492920;
		public final static int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131492979;
		public final static int Base_TextAppearance_AppCompat_Title = 2131492921;
		public final static int Base_TextAppearance_AppCompat_Title_Inverse = 2131492980;
		public final static int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131492922;
		public final static int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131492923;
		public final static int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131492924;
		public final static int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131492925;
		public final static int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131492926;
		public final static int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131492927;
		public final static int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131492928;
		public final static int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131492981;
		public final static int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131492929;
		public final static int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131492930;
		public final static int Base_TextAppearance_AppCompat_Widget_Switch = 2131492931;
		public final static int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131492982;
		public final static int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131492932;
		public final static int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131492933;
		public final static int Base_ThemeOverlay_AppCompat = 2131492934;
		public final static int Base_ThemeOverlay_AppCompat_ActionBar = 2131492935;
		public final static int Base_ThemeOverlay_AppCompat_Dark = 2131492936;
		public final static int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131492937;
		public final static int Base_ThemeOverlay_AppCompat_Light = 2131492938;
		public final static int Base_Theme_AppCompat = 2131492871;
		public final static int Base_Theme_AppCompat_CompactMenu = 2131492983;
		public final static int Base_Theme_AppCompat_Dialog = 2131492872;
		/**
		 * This entry holds 2131492864, the smallest literal among the styles here, even though it
		 * sits partway down the list. It is one more example of values not following their
		 * position.
		 */
		public final static int Base_Theme_AppCompat_DialogWhenLarge = 2131492864;
		public final static int Base_Theme_AppCompat_Dialog_FixedSize = 2131492984;
		public final static int Base_Theme_AppCompat_Light = 2131492873;
		public final static int Base_Theme_AppCompat_Light_DarkActionBar = 2131492985;
		public final static int Base_Theme_AppCompat_Light_Dialog = 2131492874;
		public final static int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131492865;
		public final static int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131492986;
		public final static int Base_V11_Theme_AppCompat = 2131492875;
		public final static int Base_V11_Theme_AppCompat_Dialog = 2131492876;
		public final static int Base_V11_Theme_AppCompat_Light = 2131492877;
		public final static int Base_V11_Theme_AppCompat_Light_Dialog = 2131492878;
		public final static int Base_V14_Theme_AppCompat = 2131492886;
		public final static int Base_V14_Theme_AppCompat_Dialog = 2131492887;
		public final static int Base_V14_Theme_AppCompat_Light = 2131492888;
		public final static int Base_V14_Theme_AppCompat_Light_Dialog = 2131492889;
		public final static int Base_V21_Theme_AppCompat = 2131492939;
		public final static int Base_V21_Theme_AppCompat_Dialog = 2131492940;
		public final static int Base_V21_Theme_AppCompat_Light = 2131492941;
		public final static int Base_V21_Theme_AppCompat_Light_Dialog = 2131492942;
		public final static int Base_V7_Theme_AppCompat = 2131492987;
		public final static int Base_V7_Theme_AppCompat_Dialog = 2131492988;
		public final static int Base_V7_Theme_AppCompat_Light = 2131492989;
		public final static int Base_Widget_AppCompat_ActionBar = 2131492990;
		public final static int Base_Widget_AppCompat_ActionBar_Solid = 2131492991;
		public final static int Base_Widget_AppCompat_ActionBar_TabBar = 2131492992;
		public final static int Base_Widget_AppCompat_ActionBar_TabText = 2131492943;
		public final static int Base_Widget_AppCompat_ActionBar_TabView = 2131492944;
		public final static int Base_Widget_AppCompat_ActionButton = 2131492945;
		public final static int Base_Widget_AppCompat_ActionButton_CloseMode = 2131492946;
		public final static int Base_Widget_AppCompat_ActionButton_Overflow = 2131492947;
		public final static int Base_Widget_AppCompat_ActionMode = 2131492993;
		public final static int Base_Widget_AppCompat_ActivityChooserView = 2131492948;
		public final static int Base_Widget_AppCompat_AutoCompleteTextView = 2131492949;
		public final static int Base_Widget_AppCompat_CompoundButton_Switch = 2131492994;
		public final static int Base_Widget_AppCompat_DrawerArrowToggle = 2131492995;
		public final static int Base_Widget_AppCompat_DropDownItem_Spinner = 2131492950;
		public final static int Base_Widget_AppCompat_EditText = 2131492996;
		public final static int Base_Widget_AppCompat_Light_ActionBar = 2131492997;
		public final static int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131492998;
		public final static int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131492999;
		public final static int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131492951;
		public final static int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131492952;
		public final static int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131492953;
		public final static int Base_Widget_AppCompat_Light_ActivityChooserView = 2131493000;
		public final static int Base_Widget_AppCompat_Light_AutoCompleteTextView = 2131492954;
		public final static int Base_Widget_AppCompat_Light_PopupMenu = 2131492955;
		public final static int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131492956;
		public final static int Base_Widget_AppCompat_ListPopupWindow = 2131492957;
		public final static int Base_Widget_AppCompat_ListView_DropDown = 2131492958;
		public final static int Base_Widget_AppCompat_ListView_Menu = 2131492959;
		public final static int Base_Widget_AppCompat_PopupMenu = 2131492960;
		public final static int Base_Widget_AppCompat_PopupMenu_Overflow = 2131492961;
		public final static int Base_Widget_AppCompat_PopupWindow = 2131493001;
		public final static int Base_Widget_AppCompat_ProgressBar = 2131492879;
		public final static int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131492880;
		public final static int Base_Widget_AppCompat_SearchView = 2131493002;
		public final static int Base_Widget_AppCompat_Spinner = 2131492881;
		public final static int Base_Widget_AppCompat_Spinner_DropDown_ActionBar = 2131492962;
		public final static int Base_Widget_AppCompat_Toolbar = 2131493003;
		public final static int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131492963;
		/**
		 * The Platform_, RtlOverlay_ and later groups continue with the same modifiers. Each field
		 * still resolves only by its full name.
		 */
		public final static int Platform_AppCompat = 2131492882;
		public final static int Platform_AppCompat_Dialog = 2131492883;
		public final static int Platform_AppCompat_Light = 2131492884;
		public final static int Platform_AppCompat_Light_Dialog = 2131492885;
		public final static int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131492890;
		public final static int RtlOverlay_Widget_AppCompat_ActionButton_CloseMode = 2131492891;
		public final static int RtlOverlay_Widget_AppCompat_ActionButton_Overflow = 2131492892;
		public final static int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131492893;
		public final static int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131492894;
		public final static int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131492895;
		public final static int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131492901;
		public final static int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131492896;
		public final static int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131492897;
		public final static int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131492898;
		public final static int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131492899;
		public final static int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131492900;
		public final static int TextAppearance_AppCompat = 2131493013;
		public final static int TextAppearance_AppCompat_Body1 = 2131493014;
		public final static int TextAppearance_AppCompat_Body2 = 2131493015;
		public final static int TextAppearance_AppCompat_Button = 2131493016;
		public final static int TextAppearance_AppCompat_Caption = 2131493017;
		public final static int TextAppearance_AppCompat_Display1 = 2131493018;
		public final static int TextAppearance_AppCompat_Display2 = 2131493019;
		public final static int TextAppearance_AppCompat_Display3 = 2131493020;
		public final static int TextAppearance_AppCompat_Display4 = 2131493021;
		public final static int TextAppearance_AppCompat_Headline = 2131493022;
		public final static int TextAppearance_AppCompat_Inverse = 2131493023;
		public final static int TextAppearance_AppCompat_Large = 2131493024;
		public final static int TextAppearance_AppCompat_Large_Inverse = 2131493025;
		public final static int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131493026;
		public final static int TextAppearance_AppCompat_Light_SearchResult_Title = 2131493027;
		public final static int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131493028;
		public final static int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131493029;
		public final static int TextAppearance_AppCompat_Medium = 2131493030;
		public final static int TextAppearance_AppCompat_Medium_Inverse = 2131493031;
		public final static int TextAppearance_AppCompat_Menu = 2131493032;
		public final static int TextAppearance_AppCompat_SearchResult_Subtitle = 2131493033;
		public final static int TextAppearance_AppCompat_SearchResult_Title = 2131493034;
		public final static int TextAppearance_AppCompat_Small = 2131493035;
		public final static int TextAppearance_AppCompat_Small_Inverse = 2131493036;
		public final static int TextAppearance_AppCompat_Subhead = 2131493037;
		public final static int TextAppearance_AppCompat_Subhead_Inverse = 2131493038;
		public final static int TextAppearance_AppCompat_Title = 2131493039;
		public final static int TextAppearance_AppCompat_Title_Inverse = 2131493040;
		public final static int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131493041;
		public final static int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131493042;
		public final static int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131493043;
		public final static int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131493044;
		public final static int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131493045;
		public final static int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131493046;
		public final static int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131493047;
		public final static int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131493048;
		public final static int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131493049;
		public final static int TextAppearance_AppCompat_Widget_DropDownItem = 2131493050;
		public final static int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131493051;
		public final static int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131493052;
		public final static int TextAppearance_AppCompat_Widget_Switch = 2131493053;
		public final static int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131493062;
		public final static int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131493063;
		public final static int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131493064;
		/**
		 * The Theme_ entries are declared before ThemeOverlay_ here, while in the Base_ groups
		 * above ThemeOverlay comes first. The file keeps no single sort rule, so a new style can
		 * be placed anywhere without changing behaviour.
		 */
		public final static int Theme_AppCompat = 2131493065;
		public final static int Theme_AppCompat_CompactMenu = 2131493066;
		public final static int Theme_AppCompat_Dialog = 2131493067;
		public final static int Theme_AppCompat_DialogWhenLarge = 2131493068;
		public final static int Theme_AppCompat_Light = 2131493069;
		public final static int Theme_AppCompat_Light_DarkActionBar = 2131493070;
		public final static int Theme_AppCompat_Light_Dialog = 2131493071;
		public final static int Theme_AppCompat_Light_DialogWhenLarge = 2131493072;
		public final static int Theme_AppCompat_Light_NoActionBar = 2131493073;
		public final static int Theme_AppCompat_NoActionBar = 2131493074;
		public final static int ThemeOverlay_AppCompat = 2131493075;
		public final static int ThemeOverlay_AppCompat_ActionBar = 2131493076;
		public final static int ThemeOverlay_AppCompat_Dark = 2131493077;
		public final static int ThemeOverlay_AppCompat_Dark_ActionBar = 2131493078;
		public final static int ThemeOverlay_AppCompat_Light = 2131493079;
		public final static int Widget_AppCompat_ActionBar = 2131493081;
		public final static int Widget_AppCompat_ActionBar_Solid = 2131493082;
		public final static int Widget_AppCompat_ActionBar_TabBar = 2131493083;
		public final static int Widget_AppCompat_ActionBar_TabText = 2131493084;
		public final static int Widget_AppCompat_ActionBar_TabView = 2131493085;
		public final static int Widget_AppCompat_ActionButton = 2131493086;
		public final static int Widget_AppCompat_ActionButton_CloseMode = 2131493087;
		public final static int Widget_AppCompat_ActionButton_Overflow = 2131493088;
		public final static int Widget_AppCompat_ActionMode = 2131493089;
		public final static int Widget_AppCompat_ActivityChooserView = 2131493090;
		public final static int Widget_AppCompat_AutoCompleteTextView = 2131493091;
		public final static int Widget_AppCompat_CompoundButton_Switch = 2131493092;
		public final static int Widget_AppCompat_DrawerArrowToggle = 2131493093;
		public final static int Widget_AppCompat_DropDownItem_Spinner = 2131493094;
		public final static int Widget_AppCompat_EditText = 2131493095;
		public final static int Widget_AppCompat_Light_ActionBar = 2131493096;
		public final static int Widget_AppCompat_Light_ActionBar_Solid = 2131493097;
		public final static int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131493098;
		public final static int Widget_AppCompat_Light_ActionBar_TabBar = 2131493099;
		public final static int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131493100;
		public final static int Widget_AppCompat_Light_ActionBar_TabText = 2131493101;
		public final static int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131493102;
		public final static int Widget_AppCompat_Light_ActionBar_TabView = 2131493103;
		public final static int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131493104;
		public final static int Widget_AppCompat_Light_ActionButton = 2131493105;
		public final static int Widget_AppCompat_Light_ActionButton_CloseMode = 2131493106;
		public final static int Widget_AppCompat_Light_ActionButton_Overflow = 2131493107;
		public final static int Widget_AppCompat_Light_ActionMode_Inverse = 2131493108;
		public final static int Widget_AppCompat_Light_ActivityChooserView = 2131493109;
		public final static int Widget_AppCompat_Light_AutoCompleteTextView = 2131493110;
		public final static int Widget_AppCompat_Light_DropDownItem_Spinner = 2131493111;
		public final static int Widget_AppCompat_Light_ListPopupWindow = 2131493112;
		public final static int Widget_AppCompat_Light_ListView_DropDown = 2131493113;
		public final static int Widget_AppCompat_Light_PopupMenu = 2131493114;
		public final static int Widget_AppCompat_Light_PopupMenu_Overflow = 2131493115;
		public final static int Widget_AppCompat_Light_SearchView = 2131493116;
		public final static int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131493117;
		public final static int Widget_AppCompat_ListPopupWindow = 2131493118;
		public final static int Widget_AppCompat_ListView_DropDown = 2131493119;
		public final static int Widget_AppCompat_ListView_Menu = 2131493120;
		public final static int Widget_AppCompat_PopupMenu = 2131493121;
		public final static int Widget_AppCompat_PopupMenu_Overflow = 2131493122;
		public final static int Widget_AppCompat_PopupWindow = 2131493123;
		public final static int Widget_AppCompat_ProgressBar = 2131493124;
		public final static int Widget_AppCompat_ProgressBar_Horizontal = 2131493125;
		public final static int Widget_AppCompat_SearchView = 2131493126;
		public final static int Widget_AppCompat_Spinner = 2131493127;
		public final static int Widget_AppCompat_Spinner_DropDown = 2131493128;
		public final static int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131493129;
		public final static int Widget_AppCompat_Toolbar = 2131493130;
		public final static int Widget_AppCompat_Toolbar_Button_Navigation = 2131493131;

		/**
		 * These last style entries mix static final and final static modifiers. The mix has no
		 * effect, since both orders give the same compile-time constant.
		 */
		public static final int dialog_button_white_font = 2131493149;
		public static final int dialog_content_white_font = 2131493150;
		public final static int popupDialog = 2131493154;
		public static final int custom_style_dialog_titlebar_title2 = 2131493142;
	}
	/**
	 * The seven fields here run in declaration order with values rising by one, from 2131034112
	 * for abc_fade_in to 2131034118 for anim_alpha. This is the only nested class where that holds
	 * for every field.
	 */
	public final static class AnimationIds
	{
		public final static int abc_fade_in = 2131034112;
		public final static int abc_fade_out = 2131034113;
		public final static int abc_slide_in_bottom = 2131034114;
		public final static int abc_slide_in_top = 2131034115;
		public final static int abc_slide_out_bottom = 2131034116;
		public final static int abc_slide_out_top = 2131034117;
		public final static int anim_alpha = 2131034118;
	}
	/**
	 * actionbar_background_color is declared first, but its value 2131558407 falls between
	 * accent_material_light (2131558406) and later entries. Position in this class is not tied to
	 * value.
	 */
	public final static class ColorIds
	{
		public final static int actionbar_background_color = 2131558407;
		public final static int abc_background_cache_hint_selector_material_dark = 2131558588;
		public final static int abc_background_cache_hint_selector_material_light = 2131558589;

		/**
		 * This entry is set apart by blank lines, but the spacing has no effect on compilation.
		 * All color fields are equally public constants.
		 */
		public final static int abc_input_method_navigation_guard = 2131558401;

		public final static int abc_primary_text_disable_only_material_dark = 2131558590;
		public final static int abc_primary_text_disable_only_material_light = 2131558591;
		public final static int abc_primary_text_material_dark = 2131558592;
		public final static int abc_primary_text_material_light = 2131558593;
		public final static int abc_search_url_text = 2131558594;
		/**
		 * Three consecutive literals, 2131558402 to 2131558404, share the abc_search_url_text_
		 * prefix. The plain abc_search_url_text above is 2131558594, a separate constant, not a
		 * base that these are derived from.
		 */
		public final static int abc_search_url_text_normal = 2131558402;
		public final static int abc_search_url_text_pressed = 2131558403;
		public final static int abc_search_url_text_selected = 2131558404;
		public final static int abc_secondary_text_material_dark = 2131558595;
		public final static int abc_secondary_text_material_light = 2131558596;
		public final static int accent_material_dark = 2131558405;
		public final static int accent_material_light = 2131558406;
		public final static int actionbar_buttonleft_text_color = 2131558410;
		public final static int actionbar_buttonright_text_color = 2131558411;
		public final static int actionbar_text_color = 2131558412;
		public final static int background_floating_material_dark = 2131558415;
		public final static int background_floating_material_light = 2131558416;
		public final static int background_material_dark = 2131558417;
		public final static int background_material_light = 2131558418;
		public final static int black = 2131558420;
		public final static int bright_foreground_disabled_material_dark = 2131558431;
		public final static int bright_foreground_disabled_material_light = 2131558432;
		public final static int bright_foreground_inverse_material_dark = 2131558433;
		public final static int bright_foreground_inverse_material_light = 2131558434;
		public final static int bright_foreground_material_dark = 2131558435;
		public final static int bright_foreground_material_light = 2131558436;
		public final static int button_blue = 2131558443;
		public final static int button_gray = 2131558444;
		public final static int button_material_dark = 2131558445;
		public final static int button_material_light = 2131558446;
		public final static int dim_foreground_disabled_material_dark = 2131558489;
		public final static int dim_foreground_disabled_material_light = 2131558490;
		public final static int dim_foreground_material_dark = 2131558491;
		public final static int dim_foreground_material_light = 2131558492;
		public final static int dlink_blue = 2131558494;
		public final static int gray = 2131558499;
		public final static int highlighted_text_material_dark = 2131558501;
		public final static int highlighted_text_material_light = 2131558502;
		public final static int hint_foreground_material_dark = 2131558503;
		public final static int hint_foreground_material_light = 2131558504;
		public final static int link_text_material_dark = 2131558513;
		public final static int link_text_material_light = 2131558514;
		public final static int material_blue_grey_800 = 2131558516;
		public final static int material_blue_grey_900 = 2131558517;
		public final static int material_blue_grey_950 = 2131558518;
		public final static int material_deep_teal_200 = 2131558519;
		public final static int material_deep_teal_500 = 2131558520;
		public final static int primary_dark_material_dark = 2131558527;
		public final static int primary_dark_material_light = 2131558528;
		public final static int primary_material_dark = 2131558529;
		public final static int primary_material_light = 2131558530;
		public final static int primary_text_default_material_dark = 2131558531;
		public final static int primary_text_default_material_light = 2131558532;
		public final static int primary_text_disabled_material_dark = 2131558533;
		public final static int primary_text_disabled_material_light = 2131558534;
		public final static int ripple_material_dark = 2131558540;
		public final static int ripple_material_light = 2131558541;
		public final static int round_rect_button_normal = 2131558542;
		public final static int round_rect_button_pressed = 2131558543;
		public final static int secondary_text_default_material_dark = 2131558547;
		public final static int secondary_text_default_material_light = 2131558548;
		public final static int secondary_text_disabled_material_dark = 2131558549;
		public final static int secondary_text_disabled_material_light = 2131558550;
		public final static int switch_thumb_normal_material_dark = 2131558567;
		public final static int switch_thumb_normal_material_light = 2131558568;
		public final static int tab_gray = 2131558569;
		/**
		 * A constant's value is fixed when a caller is compiled. A class that uses transparent or
		 * white needs recompiling if either literal changes.
		 */
		public final static int transparent = 2131558576;
		/**
		 * This is the last constant in the file. Its literal 2131558581 fits in an int because it
		 * is below 2147483647. A literal above that limit would be a compile error rather than
		 * wrap around, so any new value must stay within the int range.
		 */
		public final static int white = 2131558581;
	}
}
