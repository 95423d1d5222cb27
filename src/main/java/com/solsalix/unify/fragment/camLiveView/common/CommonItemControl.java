/*
 * Renders one row of a settings-style list in one of fourteen layouts, chosen by the numeric type
 * on its ControlEvent. Each even type and the next odd type share the same views, and the odd one
 * uses the _ex layout. The methods depend on one order: getLayoutRes picks the layout, initViews
 * looks up the views that layout holds, and refreshViews copies CommonItemData into them and then
 * calls bindViews to attach or strip listeners. All three view methods do nothing until the base
 * class's initialized flag is set. Clicks and input reach the event listener with the row's extra
 * as the id, except whole-row clicks, which carry the ViewHolder's viewType.
 */
package com.solsalix.unify.fragment.camLiveView.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarano.framework.ui.control.AdapterViewBase;
import com.drarano.framework.ui.control.ControlEvent;
import com.drarano.omna.R;

public final class CommonItemControl extends AdapterViewBase {

    /**
     * Each view field is looked up only for the types whose layout contains it and stays null
     * otherwise. bindViews null-checks these fields, while refreshViews touches only the fields
     * that initViews assigned for the same type.
     */
    private ProgressBar progressBar;

    private TextView titleText;
    private TextView detailText;
    private EditText inputText;
    /**
     * Holds the watcher added by the last bindViews so the next bind, or a disabled bind, can
     * remove it; without it, repeated binds would stack watchers and report each edit several
     * times.
     */
    private TextWatcher inputWatcher;

    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView rightImage2;
    private ImageView rightImage3;

    /**
     * Only types 5, 7 and 11 look up the divider, so it stays null for every other type.
     */
    private View divider;
    private ProgressBar spinner;

	public CommonItemControl(final Context context, final ControlEvent adapterInfo, final int position) {
		super(context, adapterInfo, position);
	}

    @Override
    public final int getLayoutRes()
    {
        // This default covers a null adapterInfo and any type outside 0 to 13, and it is the same
        // layout as type 4.
        int layoutId = R.layout.item_common_style1;

        if ( this.adapterInfo != null )
        {
            // Even types pick the base layouts and odd types the _ex variants. initViews and
            // refreshViews pair the types the same way (0/1, 2/3 … 12/13), so a new type needs a
            // branch in all three methods.
            if ( adapterInfo.type == 0 )
            { layoutId = R.layout.item_section; }
            else if ( adapterInfo.type == 2 )
            { layoutId = R.layout.item_deviceinfo; }
            else if ( adapterInfo.type == 4 )
            { layoutId = R.layout.item_common_style1; }
            else if ( adapterInfo.type == 6 )
            { layoutId = R.layout.item_common_input; }
            else if ( adapterInfo.type == 8 )
            { layoutId = R.layout.item_progressbar; }
            else if ( adapterInfo.type == 10 )
            { layoutId = R.layout.item_description; }
            else if ( adapterInfo.type == 12 )
            { layoutId = R.layout.item_illustrator; }
            else if ( adapterInfo.type == 1 )
            { layoutId = R.layout.item_section_ex; }
            else if ( adapterInfo.type == 3 )
            { layoutId = R.layout.item_deviceinfo_ex; }
            else if ( adapterInfo.type == 5 )
            { layoutId = R.layout.item_common_style1_ex; }
            else if ( adapterInfo.type == 7 )
            { layoutId = R.layout.item_common_input_ex; }
            else if ( adapterInfo.type == 9 )
            { layoutId = R.layout.item_progressbar_ex; }
            else if ( adapterInfo.type == 11 )
            { layoutId = R.layout.item_description_ex; }
            else if ( adapterInfo.type == 13 )
            { layoutId = R.layout.item_illustrator_ex; }
        }

        return layoutId;
    }

    @Override
    public final void initViews()
    {
        // The ids looked up here must exist in the layout that getLayoutRes picked for the same
        // type; otherwise findViewById returns null and refreshViews throws on first use.
        if ( this.initialized )
        {
            if ((adapterInfo.type == 0) || (adapterInfo.type == 1))
            {
                titleText = (TextView) this.contentView.findViewById(R.id.textSection);
            }
            else if ((adapterInfo.type == 2) || (adapterInfo.type == 3))
            {
                titleText = (TextView) this.contentView.findViewById(R.id.textTitle);
                // For types 2/3 the description is shown in textName, not in textDetail.
                detailText = (TextView) this.contentView.findViewById(R.id.textName);
                leftImage = (ImageView) this.contentView.findViewById(R.id.imageViewLeft);
            }
            else if ((adapterInfo.type == 4) || (adapterInfo.type == 5))
            {
                titleText = (TextView) this.contentView.findViewById(R.id.textTitle);
                detailText = (TextView) this.contentView.findViewById(R.id.textDetail);
                rightImage = (ImageView) this.contentView.findViewById(R.id.imageViewRight);
                rightImage2 = (ImageView) this.contentView.findViewById(R.id.imageViewRight2);
                rightImage3 = (ImageView) this.contentView.findViewById(R.id.imageViewRight3);

                if (adapterInfo.type == 5)
                {
                    divider = this.contentView.findViewById(R.id.divider);
                }

            }
            else if ((adapterInfo.type == 6) || (adapterInfo.type == 7))
            {
                titleText = (TextView) this.contentView.findViewById(R.id.textTitle);
                inputText = (EditText) this.contentView.findViewById(R.id.editInput);

                if (adapterInfo.type == 7)
                {
                    divider = this.contentView.findViewById(R.id.divider);
                }
            }
            else if ((adapterInfo.type == 8) || (adapterInfo.type == 9))
            {
                titleText = (TextView) this.contentView.findViewById(R.id.textTitle);
                detailText = (TextView) this.contentView.findViewById(R.id.textDetail);
                progressBar = (ProgressBar) this.contentView.findViewById(R.id.progressBar);
            }
            else if ((adapterInfo.type == 10) || (adapterInfo.type == 11))
            {
                spinner = (ProgressBar) this.contentView.findViewById(R.id.spinner);
                titleText = (TextView) this.contentView.findViewById(R.id.textTitle);

                if (adapterInfo.type == 11)
                {
                    divider = this.contentView.findViewById(R.id.divider);
                }
            }
            else if ((adapterInfo.type == 12) || (adapterInfo.type == 13))
            {
                // Types 12/13 put imageInfo into leftImage, so bindViews gives it the left-image
                // click listener like any other left image.
                leftImage = (ImageView) this.contentView.findViewById(R.id.imageInfo);
                detailText = (TextView) this.contentView.findViewById(R.id.textMessage);
            }
        }
    }

    @Override
	public final void bindViews()
	{
		if ( this.initialized )
		{
            CommonItemData data;

            data = (CommonItemData)adapterInfo.data;

			boolean enabled;

            // Enabled state comes from the data, so a disabled row gets no click, key or text
            // listeners. rightImage2 and rightImage3 get no listener in either branch.
            enabled = data.enabled;

            // Listeners are cleared rather than just skipped because the same views are rebound on
            // every refresh, so a row that goes from enabled to disabled would otherwise keep its
            // old handlers.
            if (!enabled)
            {
                if ( contentView != null )
                {
                    contentView.setOnClickListener(null);
                }

                if ( titleText != null )
                {
                    titleText.setOnClickListener(null);
                }

                if ( leftImage != null )
                {
                    leftImage.setOnClickListener(null);
                }

                if ( rightImage != null )
                {
                    rightImage.setOnClickListener(null);
                }

                if ( inputText != null )
                {
                    inputText.setOnKeyListener(null);
                    inputText.removeTextChangedListener(inputWatcher);
                }

            } else
            {
                if ( contentView != null )
                {
                    // A new listener is built on every bind and replaces the previous one, since a
                    // View holds a single click listener.
                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The row's tag must be the CameraListAdapter.ViewHolder. Its viewType
                            // is reported as the id.
                            if ( eventListener != null )
                            {
                                CameraListAdapter.ViewHolder holder;

                                holder = (CameraListAdapter.ViewHolder)view.getTag();

                                eventListener.onControlEvent(ControlEvent.EventType.EVENT_ITEM_CLICK, holder.viewType, null);
                            }
                        }
                    });
                }

                if ( titleText != null )
                {
                    // The extra must be an Integer, or this cast throws. The listeners read it
                    // back from the tag, so each click reports this row's id rather than a
                    // captured value.
                    titleText.setTag((Integer) adapterInfo.extra);

                    titleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ( eventListener != null )
                            {
                                int id = (Integer)view.getTag();
                                eventListener.onControlEvent(ControlEvent.EventType.EVENT_ITEM_CLICK, id, null);
                            }
                        }
                    });
                }

                if ( leftImage != null )
                {
                    leftImage.setTag((Integer)adapterInfo.extra);

                    leftImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ( eventListener != null )
                            {
                                int id = (Integer)view.getTag();
                                eventListener.onControlEvent(ControlEvent.EventType.EVENT_IMG_LEFT_CLICK, id, null);
                            }
                        }
                    });
                }

                if ( rightImage != null )
                {
                    rightImage.setTag((Integer)adapterInfo.extra);

                    rightImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ( eventListener != null )
                            {
                                int id = (Integer)view.getTag();
                                eventListener.onControlEvent(ControlEvent.EventType.EVENT_IMG_RIGHT_CLICK, id, null);
                            }
                        }
                    });
                }

                if ( inputText != null )
                {
                    inputText.setTag((Integer)adapterInfo.extra);

                    inputText.setOnKeyListener(new View.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event)
                        {
                            boolean bRv = false;

                            // The key action is not checked, so both the down and the up event of
                            // one Enter press reach this branch, and each hides the keyboard and
                            // sends the current text.
                            if (keyCode == KeyEvent.KEYCODE_ENTER)
                            {
                                InputMethodManager inputManager =
                                        (InputMethodManager)context.getApplicationContext().
                                                getSystemService(Context.INPUT_METHOD_SERVICE);

                                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                if (eventListener != null) {
                                    int id = (Integer) v.getTag();
                                    String value = ((EditText) v).getText().toString();
                                    eventListener.onControlEvent(ControlEvent.EventType.EVENT_INPUT_TEXT, id, value);
                                }

                                // Returning true marks the key as handled, so the EditText does
                                // not act on Enter itself.
                                bRv = true;
                            }

                            return bRv;
                        }
                    });

                    // Removing the previous watcher before creating the new one keeps at most one
                    // watcher attached across repeated binds.
                    inputText.removeTextChangedListener(inputWatcher);
                    inputWatcher = new TextWatcher()
                    {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            if ( eventListener != null )
                            {
                                // afterTextChanged fires on every edit, so the listener sees each
                                // intermediate value; typing "ab" reports "a" and then "ab",
                                // before any Enter report.
                                int id = (Integer)inputText.getTag();

                                eventListener.onControlEvent(ControlEvent.EventType.EVENT_INPUT_TEXT, id, editable.toString());
                            }
                        }
                    };
                    inputText.addTextChangedListener(inputWatcher);

                }
            }
		}

	}

	@Override
	public final void refreshViews()
	{
		// Precondition: initViews ran for this same type, because the branches below use views
		// without null checks.
		if ( this.initialized )
		{
            CommonItemData data;

            data = (CommonItemData)adapterInfo.data;

            if ((adapterInfo.type == 0) || (adapterInfo.type == 1))
            {
                titleText.setText(data.title);
            }
            else if ((adapterInfo.type == 2) || (adapterInfo.type == 3))
            {
                titleText.setText(data.title);
                detailText.setText(data.description);

                // Icon priority is a bitmap first, then a positive resource id, then the default
                // camera icon; a resource id of 0 counts as none.
                if (data.leftIconBitmap != null)
                {
                    leftImage.setImageBitmap(data.leftIconBitmap);
                } else if (data.leftIconRes > 0)
                {
                    leftImage.setImageResource(data.leftIconRes);
                } else
                {
                    leftImage.setImageResource(R.drawable.camera_icon);
                }

                // cache the photo width
                data.imageWidth = leftImage.getWidth();

            }
            else if ((adapterInfo.type == 4) || (adapterInfo.type == 5))
            {
                titleText.setText(data.title);

                // An empty description hides the detail with GONE so the title takes the freed
                // space. description must be non-null, or length() throws.
                if (data.description.length() == 0)
                {
                    detailText.setVisibility(View.GONE);

                } else
                {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(data.description);
                }

                // Each right icon is shown only when its resource id is positive and is otherwise
                // GONE; for example, rightIconRes 0 with rightIconRes2 set shows just the second
                // icon.
                if (data.rightIconRes > 0)
                {
                    rightImage.setVisibility(View.VISIBLE);
                    rightImage.setImageResource(data.rightIconRes);
                } else
                {
                    rightImage.setVisibility(View.GONE);
                }

                if (data.rightIconRes2 > 0)
                {
                    rightImage2.setVisibility(View.VISIBLE);
                    rightImage2.setImageResource(data.rightIconRes2);
                } else
                {
                    rightImage2.setVisibility(View.GONE);
                }

                if (data.rightIconRes3 > 0)
                {
                    rightImage3.setVisibility(View.VISIBLE);
                    rightImage3.setImageResource(data.rightIconRes3);
                } else
                {
                    rightImage3.setVisibility(View.GONE);
                }

                if (adapterInfo.type == 5)
                {
                    // INVISIBLE rather than GONE keeps the divider's space, so the row height does
                    // not change when it is hidden.
                    if ( data.dividerVisible )
                    { divider.setVisibility(View.VISIBLE); }
                    else
                    { divider.setVisibility(View.INVISIBLE); }
                }

                // Gray text marks a disabled row and matches bindViews, which drops the listeners
                // for the same flag; only types 4/5 and 8/9 change the text color.
                if (!data.enabled)
                {
                    titleText.setTextColor(this.context.getResources().getColor(R.color.gray));
                } else
                {
                    titleText.setTextColor(this.context.getResources().getColor(R.color.black));
                }

            }
            else if ((adapterInfo.type == 6) || (adapterInfo.type == 7))
            {
                titleText.setText(data.title);

                // An empty value sets only the hint and leaves the EditText's current text as it
                // is. A non-empty value replaces the text, and the watcher from the previous bind,
                // if still attached, reports that setText as EVENT_INPUT_TEXT.
                if ( data.inputValue.equals("") )
                { inputText.setHint(data.inputHint); }
                else
                { inputText.setText(data.inputValue); }

                // Password mode masks the characters; otherwise HideReturnsTransformationMethod
                // shows them as typed.
                if ( data.passwordMode )
                {
                    inputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else
                {
                    inputText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                // setFilters replaces every filter on the field with this single length limit;
                // with the default maxLength of 100, input past 100 characters is cut off.
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(data.maxLength);
                inputText.setFilters(filterArray);

                if (adapterInfo.type == 7)
                {
                    if ( data.dividerVisible )
                    { divider.setVisibility(View.VISIBLE); }
                    else
                    { divider.setVisibility(View.INVISIBLE); }
                }

            }
            else if ((adapterInfo.type == 8) || (adapterInfo.type == 9))
            {
                titleText.setText(data.title);
                detailText.setText(data.description);
                // setProgress clamps to the bar's range, so a value above its max shows as a full
                // bar.
                progressBar.setProgress(data.progress);

                if (!data.enabled)
                {
                    titleText.setTextColor(this.context.getResources().getColor(R.color.gray));
                    // SRC_IN recolors the progress drawable gray but keeps its shape; the enabled
                    // branch clears the filter so the layout's own colors return.
                    progressBar.getProgressDrawable().setColorFilter(
                            Color.GRAY, android.graphics.PorterDuff.Mode.SRC_IN);
                } else
                {
                    titleText.setTextColor(this.context.getResources().getColor(R.color.black));
                    progressBar.getProgressDrawable().clearColorFilter();
                }

            }
            else if ((adapterInfo.type == 10) || (adapterInfo.type == 11))
            {
                // Hidden with GONE, so the title moves into the spinner's space.
                if ( data.progressVisible )
                { spinner.setVisibility(View.VISIBLE); }
                else
                { spinner.setVisibility(View.GONE); }

                titleText.setText(data.title);

                if (adapterInfo.type == 11)
                {
                    if ( data.dividerVisible )
                    { divider.setVisibility(View.VISIBLE); }
                    else
                    { divider.setVisibility(View.INVISIBLE); }
                }

            }
            else if ((adapterInfo.type == 12) || (adapterInfo.type == 13))
            {
                // Without a positive resource id, the image stays as the layout or an earlier
                // refresh set it.
                if ( data.leftIconRes > 0 )
                { leftImage.setImageResource(data.leftIconRes); }

                detailText.setText(data.description);
            }

            // Every refresh ends by rebinding, so the listeners follow the latest enabled flag and
            // extra.
            this.bindViews();
        }
	}

}
