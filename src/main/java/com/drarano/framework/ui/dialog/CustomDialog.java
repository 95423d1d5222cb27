/*
 * Dialog whose layout and interactive view ids come from a DialogConfig. Once the dialog is built,
 * registerListeners walks config.viewIds and picks a listener by widget type, forwarding clicks,
 * list item clicks and text edits to one ClickListener. findViewByTag searches the same ids for a
 * view whose tag equals a given Integer. The constructor sets the content view, so both lookups
 * work as soon as construction ends; ids that are absent from the layout yield null views and are
 * skipped.
 */
package com.drarano.framework.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.resources.ResourceIds;

import java.util.List;

public class CustomDialog extends Dialog {

    final String					tag			= "CustomDialog";
    protected Context				context		= null;
    
    public static int ID_FIRST = 1700;
    
    public static int ID_SECOND = 1701;
    
    public static int ID_THIRD = 1702;
    
    public static int ID_FOURTH = 1703;
    
    public static int ID_FIFTH = 1704;
    
    public static int ID_SIXTH = 1705;
    
    public static int ID_SEVENTH = 1706;
    
    public static int ID_EIGHTH = 1707;
    
    /**
     * 对话框配置
     */
    DialogConfig config;
    
    public CustomDialog(Context context, DialogConfig config)
	{
		// The style comes from ResourceIds; config must be non-null because its layoutRes is read
		// right away.
		super(context, ResourceIds.StyleIds.popupDialog);
		this.context = context;
		this.config = config;
		setContentView(config.layoutRes);
		
		return;
	}
    
    
    public final void registerListeners(final ClickListener listener) {
        try {
        	List<Integer> viewIds = config.viewIds;
            if (viewIds == null) {
                return;
            }

            for (Integer id : viewIds) {
                // A try for each id lets one failing id be logged without stopping the rest of the
                // loop.
                try {
                    // A null result matches none of the instanceof tests, so an id that is absent
                    // from the layout is skipped.
                    View view = this.findViewById(id);
                    // CheckBox is a Button subclass, so it must be tested before the Button
                    // branch, or it would get the click listener instead.
                    if (view instanceof CheckBox) {

                        CheckBox checkBox = (CheckBox) view;

                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            }
                        });

                    } else if (view instanceof Button) {
                        Button btn = (Button) view;

                        btn.setOnClickListener(new View.OnClickListener() {

                            @Override
							public void onClick(View v) {
                                if (listener != null) {
                                    listener.onViewClick(v);
                                }
                            }
                        });
                    } else if (view instanceof ListView) {
                        ListView lst = (ListView) view;

                        // Passes on only the parent and the position; the clicked row view and the
                        // row id are dropped.
                        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (listener != null) {
                                    listener.onItemClick2(parent, position);
                                }
                            }

                        });

                    } else if (view instanceof EditText) {
                        EditText edit = (EditText) view;
                        // Text watchers accumulate, so calling registerListeners twice makes each
                        // edit reach the listener twice, whereas click listeners are replaced.
                        edit.addTextChangedListener(new TextWatcher() {

                            @Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
							public void afterTextChanged(Editable s) {
                                // Only a TextListener receives edits; a plain ClickListener gets
                                // nothing from EditTexts.
                                if (listener != null && listener instanceof TextListener) {
                                    ((TextListener) listener).onTextEdited(s);
                                }
                            }
                        });
                    } else if (view instanceof View) {
                        View v = view;
                        if (listener != null) {
                            v.setOnClickListener(new View.OnClickListener() {

                                @Override
								public void onClick(View v) {
                                    listener.onViewClick(v);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Logger.error(tag, "regAlertListener", e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Logger.error(tag, "regAlertListener", e.getMessage());
            e.printStackTrace();
        }
    }

	@Override
	public void setCancelable(boolean flag) {
		// Only outside-touch cancellation follows the flag; super.setCancelable is not called, so
		// back-key cancellation stays as it was.
		setCanceledOnTouchOutside(flag);
	}
	
    public interface ClickListener {
        public void onViewClick(View v);

        public void onItemClick2(AdapterView<?> parent, int position);
    }

    public interface TextListener extends ClickListener {

        public void onTextEdited(Editable s);
    }
    
    /**
     * 对话框的布局及控件id配置
     */
    public static class DialogConfig {
    	
    	/**
    	 * Passed to setContentView in the constructor, so it must name a layout resource.
    	 */
    	public int layoutRes = 0;
    	
    	/**
    	 * The ids scanned by registerListeners and findViewByTag; when it is null, both do nothing
    	 * and findViewByTag returns null.
    	 */
    	public List<Integer> viewIds;
    }

    /**
     * 根据tag查找view
     */
    public final View findViewByTag(int id) {
        // Compares the argument with each view's tag, not with its resource id: after setTag(5),
        // findViewByTag(5) returns that view, but a String tag "5" does not match.
        try {
        	List<Integer> viewIds = config.viewIds;
        	
            if (viewIds == null) {
                return null;
            }

            for (Integer resid : viewIds) {
            	
                View textView = this.findViewById(resid);

                if (textView == null) {
                    continue;
                }

                try {
                    // A view without an Integer tag is passed over.
                    if (Integer.valueOf(id).equals(textView.getTag())) {

                        return textView;
                    }
                } catch (Exception e) {
                    Logger.error(tag, "findViewByTag", e.getMessage());
                    e.printStackTrace();
                    // a view whose tag cannot be read ends the search and is returned
                    return textView;
                }
            }
        } catch (Exception e) {
            Logger.error(tag, "findViewByTag", e.getMessage());
            e.printStackTrace();
        }

        return null;
    }
}
