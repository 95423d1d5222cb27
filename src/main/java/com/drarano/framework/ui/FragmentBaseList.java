/*
 * Provides list screens on top of FragmentBaseEx. The content layout is fixed to
 * fragment_base_list, and when the view is created its MyScrollList gets the adapter from
 * createAdapter(). onStop sets the list's scrollState and calls release() before the parent's
 * onStop runs.
 */
package com.drarano.framework.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.drarano.framework.log.Logger;
import com.drarano.framework.resources.ResourceIds;
import com.drarano.framework.ui.control.MyScrollList;

/**
 * 列表页面基类
 */

public abstract class FragmentBaseList extends FragmentBaseEx implements MyScrollList.ScrollListener
{
    public MyScrollList listView;

    private View rootView;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The parent has already applied getBottomBarConfig() once, so the call below queries it a
        // second time for each view creation.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        listView = (MyScrollList)rootView.findViewById(ResourceIds.ViewIds.myListView);
        listView.setAdapter(createAdapter());
        setBottomBarConfig(getBottomBarConfig());
        return rootView;
    }

    /**
     * 载入内容
     * @return 布局资源ID
     */
    @Override
    public final  int getLayoutId()
    {
        // Final, so subclasses cannot swap the content; the layout must contain myListView.
        return ResourceIds.LayoutIds.fragment_base_list;
    }

    protected abstract ListAdapter createAdapter();
    
    @Override
    public void onStop()
    {
        try
        {
            if(null != listView)
            {
                // Failures here are only logged, so super.onStop() still runs.
                listView.scrollState = 3;
                listView.release();
            }
        }
        catch(Exception e)
        {
            Logger.error("FragmentBaseList", "onStop", e.getMessage());
            e.printStackTrace();
        }
        
        super.onStop();
    }

}
