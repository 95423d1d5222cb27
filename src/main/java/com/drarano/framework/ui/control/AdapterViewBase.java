/*
 * Base for list-item style views: the constructor inflates the layout named by getLayoutRes, then,
 * only when the context, the adapter info and the inflated view are all present, runs initViews,
 * bindViews and refreshViews in that order. Later calls to updateAdapterInfo swap the data and run
 * refreshViews again. Child events arrive at onControlEvent and are passed on to the listener
 * given to setEventListener. setGaryout greys out the images in the inflated tree.
 */
package com.drarano.framework.ui.control;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarano.framework.log.Logger;

public abstract class AdapterViewBase extends LinearLayout implements ControlEventListener {

    public Context context;
    
    /**
     * Root of the inflated layout; it stays null if the context is null or inflation throws, and
     * then the init steps are skipped.
     */
    public View contentView;
    
    public ControlEventListener eventListener = null;
    
    protected int viewType;
    
    public ControlEvent adapterInfo;
    
    /**
     * Set to true just before initViews, so it stays true even if an init step then throws.
     */
    public boolean initialized = false;
    
    String tag = "MyAdapterViewBase";
    
    /**
     * Screen density scale, read after inflation; it stays 0 when the context is null or inflation
     * throws.
     */
    protected float density;
    
    public AdapterViewBase(Context context, ControlEvent adapterInfo, int viewType) {
        super(context);
        
        this.context = context;
        this.viewType = viewType;
        //初始化自定义的类型
        
        this.adapterInfo = adapterInfo;
      
        try {
            if (this.context != null) {
               
        		LayoutInflater inflater = null;
        		
        		inflater = LayoutInflater.from(this.context);
        		
                // Inflated with no parent, so the XML root's layout params are not applied, and
                // the view is not added to this layout here.
                contentView = inflater.inflate(getLayoutRes(), null);
                
                density = context.getResources().getDisplayMetrics().density;
               
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "initRes", e.getMessage());
        }
        
        try {
        	
            if (this.adapterInfo != null && this.context != null && contentView != null) {
            	
                // These subclass hooks run inside the superclass constructor, so any field
                // initializers of a subclass have not run yet when they are called.
                initialized = true;

                initViews();

                bindViews();

                // Goes through updateAdapterInfo, so the first refresh follows the same path as
                // later updates.
                updateAdapterInfo(this.adapterInfo);
                
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "setData", e.getMessage());
        }
    }

    /**
     * A null argument is ignored, which keeps the previous info and views.
     */
    public final void updateAdapterInfo(ControlEvent data) {
        if (data != null && data instanceof ControlEvent) {
            adapterInfo = data;
            refreshViews();
        }
    }
    
    public View getContentView() {
		return contentView;
	}
    
    public ControlEvent getAdapterinfo() {
		
		return adapterInfo;
	}
    
    /**
     * 初始化view对象
     */
    public abstract void initViews();

    /**
     * 视图数据绑定
     */
    public abstract void bindViews();

    /**
     * 刷新视图
     */
    public abstract void refreshViews();

    /**
     * 返回资源文件,用于加载
     */
    public abstract int getLayoutRes();

    public void setEventListener(ControlEventListener listener) {
    	
        this.eventListener = listener;
    }
    
    @Override
    public final void onControlEvent(ControlEvent.EventType eventType, int position, Object tag) {
		
		// Events are dropped silently when no listener has been set.
		if (eventListener != null) {
			
			eventListener.onControlEvent(eventType, position, tag);
		}
	}

	/**
     * 显示置灰
     * 
     * @param show true, 置灰    false, 正常
     */
    public void setGaryout(boolean show) { 
    	
		if(contentView != null) {
    		
    		applyGreyOut(contentView, show);
    		
    	}
		
	}
    /**
     * Recurses only into LinearLayout and RelativeLayout children. Every other child, other
     * container types included, goes to applyGreyToImage, which acts only on ImageViews.
     */
    private void applyGreyOut(View v, boolean show){
    	
    	if(v instanceof LinearLayout) {
    		
    		LinearLayout layout =  (LinearLayout)v;
    		
    		int count = layout.getChildCount();
    		
    		for(int i = 0; i < count; i++) {
    			
    			View view = layout.getChildAt(i);
    			
    			if(view instanceof LinearLayout || view instanceof RelativeLayout) {
    				
    				applyGreyOut(view, show);
    				
    			}else {
    				
    				applyGreyToImage(view, show);
    				
    			}
    		}
    		
		} else if(v instanceof RelativeLayout) {
			
			RelativeLayout layout =  (RelativeLayout)v;
    		
    		int count = layout.getChildCount();
    		
    		for(int i = 0; i < count; i++) {
    			
    			View view = layout.getChildAt(i);
    			
    			if(view instanceof LinearLayout || view instanceof RelativeLayout) {
    				
    				applyGreyOut(view, show);
    				
    			}else {
    				
    				applyGreyToImage(view, show);
    				
    			}
    		}
			
		}
    }
    
    private static void applyGreyToImage(View v, boolean show){
        if(v instanceof ImageView){
            ImageView iv = (ImageView)v;
            ColorMatrix cm = new ColorMatrix();
            if(show){
                // Saturation 0 turns each pixel grey while keeping its brightness; clearing the
                // filter restores the original colours.
                cm.setSaturation(0f);
                ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
                iv.setColorFilter(cf);
            }else{
                iv.clearColorFilter();
            }

        } 
    }


}
