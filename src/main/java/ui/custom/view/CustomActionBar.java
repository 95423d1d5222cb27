/*
 * A RelativeLayout bar whose every constructor paints the background with the theme color from
 * DeviceUtils and gives itself layout params of full parent width and a fixed height of 40. The
 * four constructors mirror View's, so the bar can be made in code or inflated from XML.
 */
package ui.custom.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solsalix.unify.util.DeviceUtils;

public class CustomActionBar extends RelativeLayout
{

    public CustomActionBar(Context context)
    {
        super(context);
        setBackgroundColor(DeviceUtils.getThemeColor(context.getResources()));
        // The 40 is raw pixels, not dp, so the visible height depends on
        // screen density.
        setLayoutParams(new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 40));
    }

    public CustomActionBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(DeviceUtils.getThemeColor(context.getResources()));
        // When inflated into a parent, the inflater replaces these params with ones built from the
        // XML layout attributes after the constructor returns, so the fixed values mostly matter
        // for bars created in code.
        setLayoutParams(new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 40));
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(DeviceUtils.getThemeColor(context.getResources()));
        setLayoutParams(new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 40));
    }

    @TargetApi(21)
    public CustomActionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        // The four-argument super constructor exists only from API 21, so this constructor must
        // not be called on older platforms; the annotation only quiets lint.
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundColor(DeviceUtils.getThemeColor(context.getResources()));
        setLayoutParams(new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 40));
    }
}
