/*
 * Shows a swipeable tutorial whose pages depend on pageType. onCreateView picks a title and a list
 * of presets for that type, setPageItems turns them into parallel icon and text arrays plus an
 * empty page array, and the pager adapter builds one page fragment per slot from those arrays. The
 * Next button, the page-change listener and the radio indicator keep each other in step: swiping
 * checks the matching radio, checking a radio moves the pager, and Next advances or, on the last
 * page, closes the screen. pageType must be set before the view is created, and it is saved and
 * restored across recreation.
 */
package com.solsalix.unify.fragment.tutorial;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.base.ViewReadyFragment;

import java.util.ArrayList;
import java.util.List;

public final class TutorialFragment extends ViewReadyFragment
{    
    private String title;
    /**
     * Must be one of the TutorialPageType values before onCreateView runs. With any other value
     * the page arrays stay null, and setup stops at the first use of pageFragments inside the try
     * below.
     */
    public int pageType;
    private TextView titleView;
    /**
     * pageIcons, pageTexts and pageFragments are parallel arrays of equal length: index i holds
     * page i's image, text and fragment.
     */
    private Integer[] pageIcons;
    private String[] pageTexts;
    private String logTag = "TutorialFragment";
    private RadioGroup pageIndicator;
    private RadioButton pageRadio1;
    private RadioButton pageRadio2;
    private RadioButton pageRadio3;
    private RadioButton pageRadio4;
    private RadioButton pageRadio5;
    private Button nextButton;
    private ViewPager viewPager;
    /**
     * Slots stay null until getItem first creates the page for that position.
     */
    private TutorialPageFragment[] pageFragments;
    private TutorialPagerAdapter pagerAdapter;

    public static final class TutorialPageType
    {
        public static final int PAGE_HOME = 1;
        public static final int PAGE_ONE_CLICK = 2;
        public static final int PAGE_AUTOMATION = 3;
        private static final int[] VALUES = new int[]{PAGE_HOME, PAGE_ONE_CLICK, PAGE_AUTOMATION};

        public static int[] values()
        {
            // Returns a copy so callers cannot change the shared VALUES array.
            return VALUES.clone();
        }

        protected TutorialPageType()
        {
        }
    }

    /**
     * Fixes the page count: both arrays get presets.size() slots, a null image becomes 0 and a
     * null title becomes an empty string. For example, the two one-click presets give pageTexts
     * {one-click text, ""} and a two-slot pageFragments.
     */
    private void setPageItems(List<TutorialPreset> presets) {
        this.pageIcons=new Integer[presets.size()];
        this.pageTexts=new String[presets.size()];

        for(int i=0;i<presets.size();i++){
            this.pageIcons[i]=presets.get(i).imageResId==null?0:presets.get(i).imageResId;
            this.pageTexts[i]=presets.get(i).title==null?"":presets.get(i).title;
        }

        this.pageFragments = new TutorialPageFragment[this.pageIcons.length];

    }

    @Override
    public final void handleBackPressed(){
        super.handleBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment rebuilds the same page set instead of falling back to the
        // field's current value.
        outState.putInt("pageType", pageType);
    }

    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_viewpager;
    }

    @Override
    protected final void onLeftClick() {

    }

    @Override
    protected final void onRightClick() {

    }

    @Override
    protected final void onOkClick() {

    }

    @Override
    protected final void onBottomLeftClick() {

    }

    @Override
    protected final void onBottomRightClick() {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v=super.onCreateView(inflater, container, savedInstanceState);
        if(savedInstanceState!=null){
            // The saved value wins; the current field is only the fallback when the key is absent.
            pageType=savedInstanceState.getInt("pageType", pageType);
        }

        try{
            switch (pageType) {
                case TutorialPageType.PAGE_HOME: {//home
                    this.title = getString(R.string.welcome_to_join);
                    // Anonymous ArrayList subclass filled in its instance initializer; the home
                    // type yields a single page.
                    setPageItems(new ArrayList<TutorialPreset>(){{
                        TutorialPreset pre1=new TutorialPreset();
                        {
                            pre1.imageResId=R.drawable.tutorial_home_screen;
                            pre1.title=getString(R.string.tutor_main_home);
                        }
                        add(pre1);

                    }});

                    break;
                }
                case TutorialPageType.PAGE_ONE_CLICK: {//one click
                    this.title = getString(R.string.one_click_now);
                    setPageItems(new ArrayList<TutorialPreset>(){{
                        TutorialPreset pre1=new TutorialPreset();
                        {
                            pre1.imageResId=R.drawable.tutorial_onclick_01;
                            pre1.title=getString(R.string.tutor_one_click);
                        }
                        add(pre1);

                        TutorialPreset pre2=new TutorialPreset();
                        {
                            // No title is set here, so setPageItems stores an empty string and
                            // this page shows only its image.
                            pre2.imageResId=R.drawable.tutorial_onclick_02;
                        }
                        add(pre2);
                    }});

                    break;
                }
                case TutorialPageType.PAGE_AUTOMATION: {//policy
                    this.title = getString(R.string.automation);
                    setPageItems(new ArrayList<TutorialPreset>(){{
                        TutorialPreset pre1=new TutorialPreset();
                        {
                            pre1.imageResId=R.drawable.tutorial_policy_01;
                            pre1.title=getString(R.string.tutor_policy);
                        }
                        add(pre1);

                        TutorialPreset pre2=new TutorialPreset();
                        {
                            pre2.imageResId=R.drawable.tutorial_policy_02;
                        }
                        add(pre2);
                    }});
                    break;
                }

            }
            // Uses the child fragment manager so the page fragments are owned by this fragment
            // rather than by the activity.
            this.pagerAdapter=new TutorialPagerAdapter(getChildFragmentManager());

            this.viewPager=(ViewPager)contentView.findViewById(R.id.loop_pager);
            this.nextButton=(Button)contentView.findViewById(R.id.btnNext);
            this.titleView=(TextView)contentView.findViewById(R.id.tvTutorialTitle);
            this.pageIndicator=(RadioGroup)contentView.findViewById(R.id.rgPage);
            this.pageRadio1=(RadioButton)contentView.findViewById(R.id.rbPage01);
            this.pageRadio2=(RadioButton)contentView.findViewById(R.id.rbPage02);
            this.pageRadio3=(RadioButton)contentView.findViewById(R.id.rbPage03);
            this.pageRadio4=(RadioButton)contentView.findViewById(R.id.rbPage04);
            this.pageRadio5=(RadioButton)contentView.findViewById(R.id.rbPage05);
            this.nextButton.setText(getString(R.string.policy_next));
            // A single page is also the last one, so the button starts as OK; later label changes
            // come from onPageSelected.
            if(this.pageFragments.length==1){
                nextButton.setText(R.string.pop_btn_ok);
            }else{
                nextButton.setText(getString(R.string.policy_next));
            }
            this.titleView.setText(this.title);
            // Show one indicator per page (fall-through is intended)
            switch(this.pageFragments.length)
            {

                // For example, two pages enter at case 2 and show radios 2 and 1; more than five
                // pages land in default and show none.
                case 5: this.pageRadio5.setVisibility(View.VISIBLE);
                case 4: this.pageRadio4.setVisibility(View.VISIBLE);
                case 3: this.pageRadio3.setVisibility(View.VISIBLE);
                case 2: this.pageRadio2.setVisibility(View.VISIBLE);
                case 1: this.pageRadio1.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;

            }
            // Checked before the check listener is attached, so this initial check does not move
            // the pager.
            this.pageIndicator.check(R.id.rbPage01);
            this.viewPager.setAdapter(this.pagerAdapter);
            this.viewPager.setCurrentItem(0);
            // Keeps one page on each side of the current one alive.
            this.viewPager.setOffscreenPageLimit(1);
            // Listeners are attached last, after the adapter and the initial indicator state are
            // in place.
            this.viewPager.addOnPageChangeListener(this.pageChangeListener);
            this.pageIndicator.setOnCheckedChangeListener(this.indicatorCheckListener);
            this.nextButton.setOnClickListener(this.nextClickListener);


        }catch(Exception exception){
            exception.printStackTrace();
        }
        return v;
    }

    /**
     * FragmentStatePagerAdapter calls getItem only when it has no existing fragment for a
     * position. instantiateItem can also return an instance that the framework restored from saved
     * state, and that instance carries none of the fields set here.
     */
    private final class TutorialPagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter{

        TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final int getCount() {
            return pageFragments.length;
        }
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof TutorialPageFragment) {
                TutorialPageFragment page = (TutorialPageFragment) item;
                // Re-applied on every instantiation so a restored page gets this fragment's values
                // for its position.
                page.imageResId = pageIcons[position];
                page.text = pageTexts[position];
                // A page restored after rotation has built its view already, without them.
                if (page.textView != null) {
                    page.textView.setText(page.text);
                    page.imageView.setImageResource(page.imageResId);
                }
            }
            return item;
        }
        public final Fragment getItem(int position) {
            // Returns the cached page if one exists, so each position creates at most one fragment
            // per setPageItems call.
            TutorialPageFragment page = pageFragments[position];
            if (page == null) {
                page = new TutorialPageFragment();
                page.imageResId = pageIcons[position];
                page.text = pageTexts[position];
                pageFragments[position] = page;
            }
            return page;
        }
    }

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // On the last page Next closes the screen. For example, with two pages, position 1
            // equals 2 - 1 and closes, while position 0 advances to 1.
            if (viewPager.getCurrentItem() == pageFragments.length - 1) {
                handleBackPressed();
            }else {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        }
    };
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public final void onPageSelected(int position) {
            // Keeps the button label in step with swipes: OK on the last page, Next elsewhere.
            if (position == pageFragments.length - 1) {
                nextButton.setText(getString(R.string.pop_btn_ok));
            }else {
                nextButton.setText(getString(R.string.policy_next));
            }
            // Positions past 4 have no radio, so the indicator keeps its previous check.
            switch (position) {
                case 0:
                    pageIndicator.check(R.id.rbPage01);
                    break;
                case 1:
                    pageIndicator.check(R.id.rbPage02);
                    break;
                case 2:
                    pageIndicator.check(R.id.rbPage03);
                    break;
                case 3:
                    pageIndicator.check(R.id.rbPage04);
                    break;
                case 4:
                    pageIndicator.check(R.id.rbPage05);
                    break;
            }
        }

        public final void onPageScrollStateChanged(int state) {
        }

        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };
    RadioGroup.OnCheckedChangeListener indicatorCheckListener = new RadioGroup.OnCheckedChangeListener() {
        // Checks made in onPageSelected also reach here and ask the pager for the page it already
        // shows. A user tap on a radio moves the pager to that page.
        public final void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbPage01:
                    viewPager.setCurrentItem(0, true);
                    break;
                case R.id.rbPage02:
                    viewPager.setCurrentItem(1, true);
                    break;
                case R.id.rbPage03:
                    viewPager.setCurrentItem(2, true);
                    break;
                case R.id.rbPage04:
                    viewPager.setCurrentItem(3, true);
                    break;
                case R.id.rbPage05:
                    viewPager.setCurrentItem(4, true);
                    break;
            }
        }
    };
}
