/*
 * Builds each screen from a fixed frame: a title area, a content slot holding the subclass layout,
 * a header that starts hidden, and a bottom bar with three alternative button layouts.
 * onCreateView inflates the frame, puts getLayoutId() into the slot and binds the bottom buttons
 * to onOkClick, onBottomLeftClick and onBottomRightClick. It then applies getBottomBarConfig()
 * through setBottomBarConfig and getActionBarConfig() through onItemClick3. onItemClick3 fills
 * unset colours with resource defaults, hides the platform action bar and places a freshly
 * inflated title view in titleContainer. Both setters use views found in onCreateView, so they can
 * only run after it.
 */
package com.drarano.framework.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarano.framework.resources.ResourceIds;

public abstract class FragmentBaseEx extends BaseFragment
{
    /**
     * setBottomBarConfig compares type against OK_ONLY, LEFT_RIGHT and CUSTOM; any other value,
     * NONE included, hides the whole bar.
     */
    public static final class BottomBarType
    {
        public static final int NONE         = 1;
        public static final int OK_ONLY      = 2;
        public static final int LEFT_RIGHT   = 3;
        public static final int CUSTOM   = 4;

        protected BottomBarType() { }

        private static final int[] VALUES = { NONE, OK_ONLY, LEFT_RIGHT ,CUSTOM};
    }

    /**
     * 底部表栏配置
     * 注意类型是BottomBarType下定义的取值
     */
    public final class BottomBarConfig
    {
        /**
         * With the default NONE, a config whose type is left unchanged hides the bottom bar.
         */
        public int type      = BottomBarType.NONE;
        /**
         * Each text is used only with its own type: okText with OK_ONLY, and leftText and
         * rightText with LEFT_RIGHT.
         */
        public String okText = "OK";
        public String leftText  = "Cancel";
        public String rightText = "Apply";
    }


    private LinearLayout bottomLayout;          //!<底部栏布局(所有情况的最外层)

    private LinearLayout bottomOkLayout;        //!<底部栏布局(只有一个OK)
    private LinearLayout bottomLeftRightLayout; //!<底部栏布局(双按钮)
    private LinearLayout bottomCustomLayout;    //!<底部栏布局

    private LinearLayout headerLayout;

    private Button okButton;    //!<底部栏中央按钮
    private Button leftButton;  //!<底部栏左侧按钮
    private Button rightButton; //!<底部栏右侧按钮

    protected FrameLayout titleContainer;

    /**
     * Holds the subclass's own layout from getLayoutId() as it sits inside baseContent.
     */
    public android.view.View contentView;

    /**
     * The whole view that onCreateView returns: title, content and bottom bar.
     */
    public View rootView;


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //<! 初始界面初始化
        View view = inflater.inflate(ResourceIds.LayoutIds.fragment_base_ex, container, false);

        FrameLayout baseContent = (FrameLayout)view.findViewById(ResourceIds.ViewIds.baseContent);
        // Inflating with baseContent as parent but attachToRoot false applies that parent's layout
        // params, and the addView that follows adds the view exactly once.
        contentView = LayoutInflater.from(getActivity()).inflate(getLayoutId(), baseContent, false);
        baseContent.addView(contentView);

        //<! 顶部标题栏
        this.titleContainer = (FrameLayout)view.findViewById(ResourceIds.ViewIds.titleLayout);

        //<! 小标题栏
        headerLayout = (LinearLayout)view.findViewById(ResourceIds.ViewIds.headerLayout);
        headerLayout.setVisibility(View.GONE);

        //<! 底部行初始化
        this.bottomLayout           = (LinearLayout)view.findViewById(ResourceIds.ViewIds.bottomLayout);

        // setBottomBarConfig shows at most one of these three layouts inside bottomLayout.
        this.bottomOkLayout         = (LinearLayout)view.findViewById(ResourceIds.ViewIds.bottomLayout_OnlyOK);
        this.bottomLeftRightLayout  = (LinearLayout)view.findViewById(ResourceIds.ViewIds.bottomLayout_BtnLR);
        this.bottomCustomLayout  = (LinearLayout)view.findViewById(ResourceIds.ViewIds.bottomLayout_Custom);
        // Each button is looked up inside its own sub-layout; the custom layout gets no buttons or
        // listeners here, and its content is left to subclasses.
        this.okButton               = (Button)this.bottomOkLayout.findViewById(ResourceIds.ViewIds.btnOK);

        this.leftButton             = (Button)this.bottomLeftRightLayout.findViewById(ResourceIds.ViewIds.btnLeft);
        this.rightButton            = (Button)this.bottomLeftRightLayout.findViewById(ResourceIds.ViewIds.btnRight);

        //!<按钮事件绑定
        this.okButton.setOnClickListener(new BottomButtonClickListener());
        // Each button gets its own listener instance, and the listener chooses a handler by view
        // id.
        this.leftButton.setOnClickListener(new BottomButtonClickListener());
        this.rightButton.setOnClickListener(new BottomButtonClickListener());

        //<! 底部行配置
        setBottomBarConfig(getBottomBarConfig());

        //<! 初始化标题栏
        onItemClick3(getActionBarConfig());

        // Kept in rootView so subclasses can reach the whole frame after creation.
        rootView = view;
        return view;
    }
    public final class BottomButtonClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            // parentId holds the id of the clicked view v itself; an id matching none of the three
            // buttons is ignored.
            int parentId = v.getId();

            if (parentId == ResourceIds.ViewIds.btnOK)
            {
                onOkClick();
            }
            else if (parentId == ResourceIds.ViewIds.btnLeft)
            {
                onBottomLeftClick();
            }
            else if (parentId == ResourceIds.ViewIds.btnRight)
            {
                onBottomRightClick();
            }
        }
    }
    /**
     * 左侧按钮点击事件
     */
    protected abstract void onBottomLeftClick();

    /**
     * 右侧按钮点击事件
     */
    protected abstract void onBottomRightClick();

    /**
     * OK按钮点击事件
     */
    protected abstract void onOkClick();

    /**
     * Null until onCreateView has run.
     */
    public final ViewGroup getTitleContainer()
    {
        return this.titleContainer;
    }

    /**
     * Shows or hides the title bar area; screens that draw their own menu button hide it.
     */
    protected final void showActionBar(boolean show)
    {
        titleContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }



    protected abstract BottomBarConfig getBottomBarConfig();

    /**
     * All three sub-layouts are hidden first and then at most one is shown, so a later call with
     * another type switches cleanly. Example: type LEFT_RIGHT with default texts shows the
     * two-button row labelled "Cancel" and "Apply"; type NONE, an unknown value or a null config
     * hides bottomLayout itself.
     */
    public final void setBottomBarConfig(BottomBarConfig config)
    {
        if (config != null)
        {
            bottomLayout.setVisibility(View.VISIBLE);

            bottomOkLayout.setVisibility(View.GONE);
            bottomLeftRightLayout.setVisibility(View.GONE);
            bottomCustomLayout.setVisibility(View.GONE);
        
            if (config.type == BottomBarType.OK_ONLY)
            {
                bottomOkLayout.setVisibility(View.VISIBLE);
                okButton.setText(config.okText);
            }
            else if (config.type == BottomBarType.LEFT_RIGHT)
            {
                bottomLeftRightLayout.setVisibility(View.VISIBLE);
                leftButton.setText(config.leftText);
                rightButton.setText(config.rightText);
            }
            else if (config.type == BottomBarType.CUSTOM)
            {
                // CUSTOM only reveals the layout and sets no text.
                bottomCustomLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                bottomLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            bottomLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The default null makes onItemClick3 drop the title view and hide titleContainer.
     */
    protected ActionBarConfig getActionBarConfig()
    {
        return null;
    }

    /**
     * A colour of 0 counts as unset and is replaced, in the caller's own config object, with a
     * resource colour, so fully transparent black (0x00000000) cannot be requested.
     */
    protected void onItemClick3(ActionBarConfig extra)
    {
        if(null != extra)
        {
            if (extra.backgroundColor == 0)
            {
                extra.backgroundColor = getResources().getColor(ResourceIds.ColorIds.actionbar_background_color);
            }

            if (extra.titleColor == 0)
            {
                extra.titleColor = getResources().getColor(ResourceIds.ColorIds.actionbar_text_color);
            }

            if (extra.leftTextColor == 0)
            {
                extra.leftTextColor = getResources().getColor(ResourceIds.ColorIds.actionbar_buttonleft_text_color);
            }

            if (extra.rightTextColor == 0)
            {
                extra.rightTextColor = getResources().getColor(ResourceIds.ColorIds.actionbar_buttonright_text_color);
            }
        }
        
        // Hides the platform action bar so only the title view drawn in titleContainer appears;
        // getActivity() must be non-null at this point.
        ActionBar actionBar = getActivity().getActionBar();
        if(actionBar != null)
        {
            if(actionBar.isShowing())
            {
                actionBar.hide();
            }
        }

        // A new title view is inflated on every call; with a null parent, its root's layout params
        // are not applied.
        View v = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutIds.actionbar_base, null);
        TextView title = (TextView)v.findViewById(ResourceIds.ViewIds.barTitle);
        ImageButton leftImg = (ImageButton)v.findViewById(ResourceIds.ViewIds.barLeftImage);
        ImageButton rightImg = (ImageButton)v.findViewById(ResourceIds.ViewIds.barRightImage);
        ImageButton rightPlusImg = (ImageButton)v.findViewById(ResourceIds.ViewIds.barRightImagePlus);
        Button leftBtn = (Button)v.findViewById(ResourceIds.ViewIds.barLeftButton);
        Button rightBtn = (Button)v.findViewById(ResourceIds.ViewIds.barRightButton);

        // INVISIBLE keeps each control's space in the layout, unlike GONE; the config below makes
        // at most one control per side visible.
        leftImg.setVisibility(View.INVISIBLE);
        rightImg.setVisibility(View.INVISIBLE);
        rightPlusImg.setVisibility(View.INVISIBLE);
        leftBtn.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);

        // Listeners are bound even to controls that stay hidden; ActionBarClickListener routes
        // each click by id to onLeftClick or onRightClick.
        leftImg.setOnClickListener(new ActionBarClickListener());
        rightImg.setOnClickListener(new ActionBarClickListener());
        leftBtn.setOnClickListener(new ActionBarClickListener());
        rightBtn.setOnClickListener(new ActionBarClickListener());

        if(null != extra)
        {
            title.setText(extra.title);
            title.setTextColor(extra.titleColor);
            v.setBackgroundColor(extra.backgroundColor);
        
            // An icon wins over text: a non-zero leftIcon shows the image and leftText is ignored,
            // and with leftIcon 0 and an empty leftText neither left control shows.
            if(extra.leftIcon != 0)
            {
                leftImg.setBackgroundResource(extra.leftIcon);
                leftImg.setVisibility(View.VISIBLE);
            }
            else if(!extra.leftText.isEmpty())
            {
                leftBtn.setText(extra.leftText);
                leftBtn.setTextColor(extra.leftTextColor);
                // The text button takes the bar's background colour so that it matches the bar.
                leftBtn.setBackgroundColor(extra.backgroundColor);
                leftBtn.setVisibility(View.VISIBLE);
            }
        
            if(extra.rightIcon != 0)
            {
                rightImg.setBackgroundResource(extra.rightIcon);
                rightImg.setVisibility(View.VISIBLE);
            }
            else if(!extra.rightText.isEmpty())
            {
                rightBtn.setText(extra.rightText);
                rightBtn.setTextColor(extra.rightTextColor);
                rightBtn.setBackgroundColor(extra.backgroundColor);
                rightBtn.setVisibility(View.VISIBLE);
            }
        
            // Clearing first keeps only the newest title view when this method runs more than
            // once.
            titleContainer.removeAllViews();
            titleContainer.addView(v);
            titleContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            // With no config, the inflated view is dropped and the title area is hidden.
            title.setText("");
            titleContainer.setVisibility(View.GONE);
        }
    }

    
}
