package com.drarano.framework.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.drarano.framework.log.Logger;
import com.drarano.framework.resources.ResourceIds;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.dialog.DialogActions;
import com.drarano.framework.ui.dialog.DialogCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Host for one FrameLayout container whose fragments are pushed and popped here; subclasses supply
 * the root fragment, the store and the dialog factories.
 */
public abstract class BaseActivity extends Activity
{
    final String tag="BaseActivity";

    /**
     * 主页面容器
     * 使用FrameLayout布局
     */
    FrameLayout container;

    /**
     * 返回键事件监听接口
     */
    public interface BackPressListener
    {
        void handleBackPressed();
    }

    /**
     * activity返回监听接口
     */
    public interface ActivityResultListener
    {
        void handleActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * 是否按Activity的返回事件处理
     * @return 是否启用统一的返回键事件处理逻辑
     */
    protected boolean isBackPressManaged()
    {
        // When true, fragments stay registered for back presses from attach to detach. When false
        // (this default), they are registered only while resumed.
        return false;
    }

    protected abstract Fragment createRootFragment();

    /**
     * 返回键事件监听列表
     */
    List<BackPressListener> backPressListeners=new ArrayList<BackPressListener>();

    /**
     * 页面消息数据管理中心
     */
    public ActivityHost store;

    /**
     * 页面消息数据管理中心对象创建函数
     * @return 创建的数据管理中心对象(注意是抽象类型)
     */
    protected abstract Object createStore();

    /**
     * 注册返回键事件监听
     * @param backPressListener  监听接口
     */
    public final void addBackPressListener(BackPressListener backPressListener)
    {
        backPressListeners.add(backPressListener);
    }

    /**
     * 撤销返回键事件监听
     * @param backPressListener  监听接口
     */
    public final void removeBackPressListener(BackPressListener backPressListener)
    {
        try
        {
            // remove(Object) drops only the first equal entry and returns false when it is absent,
            // so a listener added twice needs two removals.
            backPressListeners.remove(backPressListener);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Logger.error(tag, "unRegBackPress", ex.getMessage());
        }
    }

    /**
     * 注册请求结果监听
     * @param listener  监听接口
     */
    public abstract void registerResultListener(ActivityResultListener listener);

    /**
     * 撤销请求结果监听
     * @param listener  监听接口
     */
    public abstract void unregisterResultListener(ActivityResultListener listener);



    /**
     * Activity载入环境
     * @param baseContext 随Activity传入的环境
     */
    @Override
    protected void attachBaseContext(Context baseContext)
    {
        super.attachBaseContext(baseContext);
        // createStore runs here, before onCreate, so store is ready by the time fragments attach.
        // A result that is not an ActivityHost leaves store null.
        Object o = createStore();

        if (o instanceof ActivityHost)
        {
            store = (ActivityHost)o;
        }
    }

    /**
     * 页面启动函数
     * @param savedInstanceState 保存的状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.activity_base);
        container = (FrameLayout)findViewById(ResourceIds.ViewIds.container);

        // Only on first creation: after recreation the FragmentManager restores the root fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null)
        {
            // The root fragment gets no tag and no back-stack entry, so goBack on it finishes the
            // activity, and findFragmentByTag2 and popBackStackTo never see it.
            getFragmentManager().beginTransaction().add(ResourceIds.ViewIds.container, createRootFragment()).commit();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 回传数据接口
     */
    public interface ResultCallback
    {
        /**
         * 处理回传数据
         * @param resultObj 回传的数据对象
         */
        void accept(Object resultObj);
    }

    /**
     * 页面回传
     * @param resultObj 回传的数据对象
     */
    public abstract void dispatchResult(Object resultObj);

    /**
     * 存储数据
     * @param key 数据key
     * @param value 数据值
     */
    public abstract void putValue(String key, Object value);
    /**
     * 收到返回键
     */
    @Override
    public void onBackPressed()
    {
        if (backPressListeners != null)
        {
            int size = backPressListeners.size();

            if (size > 0)
            {
                // Only the most recently added listener is told. With no listeners nothing
                // happens, and super is not called, so back never finishes the activity by
                // default.
                backPressListeners.get(size - 1).handleBackPressed();
            }
        }
    }

	/**
	 * 界面切入
	 * @param nextFragment	切入界面
	 * @param newFragmentTag 切入界面tag(可任意，自己区分便可)
	 * @param enterAnimPop	切入动画
	 * @param exitAnimPop	切出动画
	 * @param enterAnimPush  弹出切入动画
	 * @param exitAnimPush	弹出切出动画
	 */
    public final void addFragment(Fragment nextFragment,String newFragmentTag,
								  int enterAnimPop,
								  int exitAnimPop,
								  int enterAnimPush,
								  int exitAnimPush)
    {
        FragmentManager fm = getFragmentManager();
        if(null == fm)
        {
            return;
        }
        // The back-stack entry is named by the tag, which findFragmentByTag2 and popBackStackTo
        // rely on. The animations must be set before add(), as they apply only to operations added
        // after them. Per setCustomAnimations, the first two ids run on this forward change and
        // the last two when it is popped. add keeps the previous fragment in the container beneath
        // the new one.
        fm.beginTransaction()
          .addToBackStack(newFragmentTag)
          .setCustomAnimations(enterAnimPop,exitAnimPop,enterAnimPush,exitAnimPush)
          .add(ResourceIds.ViewIds.container, nextFragment,newFragmentTag)
          .commit();
    }
	/**
	 * 切换到新界面
	 * @param nextFragment   要切换的新界面
	 * @param newFragmentTag  新界面tag
	 */
    public final void switchFragment(Fragment nextFragment,String newFragmentTag)
    {
        // 0 for all four animation ids means no custom animation.
        showFragment(nextFragment,newFragmentTag,0,0,0,0);
    }
	
	/**
	 * 界面切入
	 * 这里的情况和add不同, 注意区分
	 * @param nextFragment	切入界面
	 * @param newFragmentTag 切入界面tag(可任意，自己区分便可)
	 * @param enterAnimPop	切入动画
	 * @param exitAnimPop	切出动画
	 * @param enterAnimPush  弹出切入动画
	 * @param exitAnimPush	弹出切出动画
	 */
    public final void showFragment(Fragment nextFragment,String newFragmentTag, int enterAnimPop, int exitAnimPop, int enterAnimPush, int exitAnimPush)
    {
        FragmentManager fm = getFragmentManager();
        if(null == fm)
        {
            return;
        }
        // Unlike addFragment, replace removes the fragments now in the container; popping this
        // entry brings them back.
        fm.beginTransaction()
                .addToBackStack(newFragmentTag)
                .setCustomAnimations(enterAnimPop,exitAnimPop,enterAnimPush,exitAnimPush)
                .replace(ResourceIds.ViewIds.container, nextFragment,newFragmentTag)
                .commit();
    }
	/**
	 * 界面返回
	 */
    public final void goBack()
    {
        try
        {
            // An empty back stack means only the root fragment is showing, so going back leaves
            // the activity.
            if (getFragmentManager().getBackStackEntryCount() == 0)
            {
                finish();
            }
            else
            {
                FragmentManager.BackStackEntry be = getFragmentManager().getBackStackEntryAt(0);
                // Pops the top entry; popBackStack is asynchronous, so the change happens after
                // this returns.
                getFragmentManager().popBackStack();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            Logger.error(tag,"goBack",ex.getMessage());
        }
    }

    /**
     * 通过名称查找
     * @param tag  查找tag
     * @return 新的目标页面对象
     */
    public final Fragment findFragmentByTag2(String tag)
    {
        Fragment result = null;
        // tag must not be null. The search runs from the bottom of the stack and returns the first
        // entry whose name matches, or null if none does.
        int count = getFragmentManager().getBackStackEntryCount();

        for (int i = 0; i < count; i++)
        {
            FragmentManager.BackStackEntry be = getFragmentManager().getBackStackEntryAt(i);
            String name = be.getName();

            if (tag.equals(name))
            {
                result = getFragmentManager().findFragmentByTag(name);
                break;
            }
        }

        return result;
    }

    public final void popBackStackTo(String tag)
    {
        if (tag == null)
        {
            return;
        }

        //<! build the list
        List<Fragment> fragments = new ArrayList<Fragment>();
        // Entries whose fragment cannot be found by tag are skipped, so the pop count below covers
        // only fragments that were found.
        int count = getFragmentManager().getBackStackEntryCount();

        for (int i = 0; i < count; i++)
        {
            FragmentManager.BackStackEntry be = getFragmentManager().getBackStackEntryAt(i);
            String name = be.getName();
            Fragment f = getFragmentManager().findFragmentByTag(name);

            if (f != null)
            {
                fragments.add(f);
            }
        }

        if (fragments.isEmpty())
        {
            return;
        }

        // Walks from the top, popping one entry per fragment above the one tagged tag. If no
        // fragment has that tag, every found fragment is popped. The pops are queued and run
        // asynchronously.
        for (int i = fragments.size() - 1; i >= 0; i--)
        {
            Fragment f = fragments.get(i);
            String name = f.getTag();

            if ((f != null) && (name != null) && name.equals(tag))
            {
                break;
            }
            else
            {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * 消息框创建
     * @param title  标题
     * @param message  文字信息
     * @param buttonText  按钮文字串
     * @param callback  回调函数
     * @return 创建好的控件
     */
    public abstract CustomDialog createPage(String title, String message, String buttonText, CustomDialog.ClickListener callback);

    /**
     * 消息框创建
     * @param title  标题
     * @param message  文字信息
     * @param buttonText  按钮文字串
     * @param callback  回调函数
     * @return 创建好的控件
     */
    public abstract CustomDialog createPageWithOptions(String title, String message, String buttonText, String options,  CustomDialog.ClickListener callback);

    /**
     * 消息框创建
     * @param title  标题
     * @param message  文字信息
     * @param buttonText  按钮文字串
     * @param callback  回调函数
     * @return 创建好的控件
     */
    public abstract CustomDialog createPageWithExtra(String title, String message, String buttonText, String extra,  CustomDialog.ClickListener callback);
    
    /**
     * @param contentView    dialog内容项
     */
    public abstract CustomDialog createPageFromView(View contentView, String title, String buttonText,  String remark,CustomDialog.ClickListener callback, boolean islist);
    

    /**
     * 控件创建
     * @param text 按钮文字
     * @param viewCode 创建按钮ID
     * @param action 响应函数
     * @return 返回创建控件
     */
    public abstract DialogCallback createControl(String text, int viewCode, DialogActions.Action action);

    /**
     * 控件创建
     * @param className 控件类名
     * @param text 按钮文字
     * @param action 响应函数
     * @return 返回创建控件
     */
    public abstract DialogCallback createControlByName(String className, String text, DialogActions.Action action);
}
