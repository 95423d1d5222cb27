/*
 * Base for screens hosted by BaseActivity. The navigation, store and result methods each cast
 * getActivity() to BaseActivity and forward to it, so the fragment must be attached to a
 * BaseActivity subclass. onCreateView hands getActionBarConfig() to onItemClick3, which does
 * nothing here, before it inflates getLayoutId(). When isBackPressManaged() is true the fragment
 * joins the activity's back-press listener list on attach and leaves it on detach; otherwise it
 * joins on resume and leaves on pause. handleBackPressed then calls goBack, and a non-null
 * fragmentHost blocks the replace and back paths while the add paths ignore it.
 */
package com.drarano.framework.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarano.framework.resources.ResourceIds;

/**
 * 页面基类
 */

public abstract class BaseFragment extends Fragment implements BaseActivity.BackPressListener
{
    private final String tag = "FragmentBase";
    private Fragment self = null;

    /**
     * 内容载入接口
     * @return 布局ID
     */
    protected abstract int getLayoutId();

    /**
     * 标题栏对象配置类
     */
    public final class ActionBarConfig
    {
        /**
         * 标题文字
         */
        public String title = "";
        /**
         * 标题文字色值
         */
        public int titleColor = 0;



        /**
         * 标题背景色值, actionbar背景色
         */
        public int backgroundColor = 0;



        /**
         * 返回按钮文字
         */
        public String leftText = "";
        /**
         * 确定按钮文字
         */
        public String rightText = "";

        /**
         * 返回按钮文字色值
         */
        public int leftTextColor = 0;
        /**
         * 确定按钮文字色值
         */
        public int rightTextColor = 0;

        public int extraFlags = 0;

        /**
         * 返回图标
         */
        public int leftIcon = 0;


        /**
         * 确定图标
         */
        public int rightIcon = 0;
    }

    /**
     * Only whether fragmentHost is null is checked: a non-null one makes switchFragment and goBack, and
     * so handleBackPressed, do nothing.
     */
    public interface Guard
    {

    }

    /**
     * 结果回传接口
     */
    public interface FragmentCallback
    {
        /**
         * 界面回传处理函数
         * @param fragment 哪个界面的回传
         * @param resultObj 回传的对象
         */
        void onResult(Fragment fragment, Object resultObj);
    }


    /**
     * 界面回传处理函数
     */
    public FragmentCallback callback;

    /**
     * 处理上下界面传递的Guard插件
     */
    public Guard fragmentHost;

    /**
     * 页面创建函数
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        self = this;
        // The title-bar config is applied before the layout is inflated, so an override of
        // onItemClick3 cannot reach this view; FragmentBaseEx overrides onCreateView without
        // calling this one.
        onItemClick3(getActionBarConfig());
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View v = inflater.inflate(getLayoutId(), container, false);
        return v;
    }

    /**
     * Returns the store field that BaseActivity sets in attachBaseContext; it stays null when
     * createStore() returned an object that is not an ActivityHost.
     */
    public final ActivityHost getStore()
    {
        return ((BaseActivity)getActivity()).store;
    }

    /**
     * Returns the same store as getStore, not the activity.
     */
    public final ActivityHost getBaseActivity()
    {
        return getStore();
    }

    /**
     * Writes straight into the store, whereas putActivityValue goes through the activity's own
     * putValue; a null store makes this throw NullPointerException.
     */
    public final void putValue(String key,Object value)
    {
        ((BaseActivity)getActivity()).store.putValue(key,value);
    }

    /**
     * Reads from the store, so like putValue it needs a non-null store.
     */
    public final Object getValue2(String key)
    {
        return ((BaseActivity)getActivity()).store.getValue(key);
    }

    /**
     * No animations (all ids 0), and fragmentHost is not checked, unlike switchFragment and goBack.
     */
    public void addFragment(Fragment fragment,String tag)
    {
        ((BaseActivity)getActivity()).addFragment(fragment,tag,0,0,0,0);
    }
    /**
     * Adds the fragment over the current one without removing it and records a back-stack entry
     * named tag, so goBack or popBackStackTo can take it off later; fragmentHost is not checked.
     */
    public void addFragmentWithAnim(Fragment fragment,String tag,int enterAnimPop,int exitAnimPop,int enterAnimPush,int exitAnimPush)
    {
        ((BaseActivity)getActivity()).addFragment(fragment,tag,enterAnimPop,exitAnimPop,enterAnimPush,exitAnimPush);
    }

    public void addFragment(Fragment fragment,String tag,int enterAnimPop,int exitAnimPop,int enterAnimPush,int exitAnimPush)
    {
        addFragmentWithAnim(fragment,tag,enterAnimPop,exitAnimPop,enterAnimPush,exitAnimPush);
    }

    /**
     * The openFragment overloads run the add paths, so the new screen is placed over the current
     * one.
     */
    public void openFragment(Fragment fragment,String tag)
    {
        addFragment(fragment,tag);
    }

    public void openFragment(Fragment fragment,String tag,int enterAnimPop,int exitAnimPop,int enterAnimPush,int exitAnimPush)
    {
        addFragmentWithAnim(fragment,tag,enterAnimPop,exitAnimPop,enterAnimPush,exitAnimPush);
    }

    /**
     * Replaces the current screen, like switchFragment; a non-null fragmentHost makes it do nothing.
     */
    public void showFragment(Fragment fragment,String tag)
    {
        switchFragment(fragment, tag);
    }

    /**
     * Replaces whatever is in the activity's container and records a back-stack entry named tag;
     * it is skipped entirely when fragmentHost is set.
     */
    public void showFragment(Fragment fragment,String tag,int enterAnimPop,int exitAnimPop,int enterAnimPush,int exitAnimPush)
    {
        if(null == fragmentHost)
        {
            ((BaseActivity)getActivity()).showFragment(fragment,tag,enterAnimPop,exitAnimPop,enterAnimPush,exitAnimPush);
        }
    }

    /**
     * BaseActivity.switchFragment replaces with all four animation ids set to 0, so no custom
     * animation plays.
     */
    public void switchFragment(Fragment fragment, String tag)
    {
        if(null == fragmentHost)
        {
            ((BaseActivity)getActivity()).switchFragment(fragment, tag);
        }
    }

    /**
     * With an empty back stack the activity finishes; otherwise one entry is popped,
     * asynchronously as popBackStack does.
     */
    public void goBack()
    {
        if(null == fragmentHost)
        {
            ((BaseActivity)getActivity()).goBack();
        }
    }



    /**
     * Delegates to BaseActivity's abstract putValue, so the activity subclass decides where the
     * value is kept.
     */
    public void putActivityValue(String key,Object value)
    {
        ((BaseActivity)getActivity()).putValue(key,value);
    }

    /**
     * 查找指定tag的fragment
     * 弹出该fragment之上的所有fragment
     * @param tag 指定的fragment tag
     */
    public void popBackStackTo(String tag)
    {
        ((BaseActivity)getActivity()).popBackStackTo(tag);
    }


    public final void dispatchResult(Object resultObj)
    {
        ((BaseActivity)getActivity()).dispatchResult(resultObj);
    }

    /**
     * 右键点击处理函数
     */
    protected abstract void onRightClick();

    /**
     * 左键点击处理函数
     */
    protected abstract void onLeftClick();

    /**
     * 获取配置
     * @return 配置类对象
     */
    protected abstract ActionBarConfig getActionBarConfig();

    /**
     * 应用标题栏配置
     * @param extra 标题栏配置
     */
    protected void onItemClick3(ActionBarConfig extra)
    {
    };


    /**
     * 返回按钮处理函数
     */
    @Override
    public void handleBackPressed()
    {
        // BaseActivity.onBackPressed calls only the last registered listener, so only the most
        // recently added fragment handles a press; it pops one entry or finishes the activity.
        goBack();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        BaseActivity act = (BaseActivity)getActivity();
        // This registration pairs with the removal in onDetach, so a managed fragment keeps
        // receiving back presses even while it is paused.
        if(act.isBackPressManaged())
        {
            act.addBackPressListener(this);
        }
    }

    @Override
    public void onDetach()
    {
    	BaseActivity act = (BaseActivity)getActivity();
        if(act.isBackPressManaged())
        {
        	// List.remove returns false and changes nothing when this fragment was never added.
        	act.removeBackPressListener(this);
        }
        
        super.onDetach();
    }
    @Override
    public void onPause()
    {
        BaseActivity act = (BaseActivity)getActivity();

        // In unmanaged mode this removal pairs with the add in onResume, so only resumed fragments
        // are listeners. For example, after B is added over A without replacing it, both stay
        // resumed, the list is [A, B], and back goes to B.
        if (!act.isBackPressManaged())
        {
        	act.removeBackPressListener(this);
        }
        
        super.onPause();
    }

    @Override
    public void onResume()
    {
        BaseActivity act = (BaseActivity)getActivity();
        if (!act.isBackPressManaged())
        {
        	// Because onPause removes it again, repeated resume and pause cycles do not pile up
        	// entries for this fragment.
        	act.addBackPressListener(this);
        }
        
        super.onResume();
    }
    
    /**
     * 标题栏点击事件响应
     */
    public final class ActionBarClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            // Routes by the clicked view's id, so a single listener class serves the image and
            // text buttons on each side; any other id is ignored.
            int id = v.getId();
            if (id == ResourceIds.ViewIds.barLeftImage
                    || id == ResourceIds.ViewIds.barLeftButton)
            {
                onLeftClick();
            }
            else if (id == ResourceIds.ViewIds.barRightImage
                    || id == ResourceIds.ViewIds.barRightButton)
            {
                onRightClick();
            }
        }
    }

}
