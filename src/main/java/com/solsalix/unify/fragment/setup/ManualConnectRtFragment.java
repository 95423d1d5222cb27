/*
 * Manual-connect instruction screen of the setup wizard. It draws the curved background and fills
 * the description by replacing each "xxxx" in the string resource with placeholder, wrapped in a
 * font tag of the accent colour. Next sends "id_discover_retry" to the callback and then goes
 * back.
 */
package com.solsalix.unify.fragment.setup;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarano.framework.ui.BaseFragment.ActionBarConfig;
import com.drarano.framework.ui.FragmentBaseEx.BottomBarConfig;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.click.DebouncedClickListener;

import ui.custom.view.curve.CurveView;

public final class ManualConnectRtFragment extends BaseAddFragment {

    public final String tag = "ManualConnectRT";
    CurveView curveView;
    Button nextButton;
    TextView descText;

    /**
     * Text put, in the accent colour, at each "xxxx" marker of the description.
     */
    String placeholder = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_manual_connect_rt;
    }

    @Override
    protected ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    protected BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    protected void onOkClick() {

    }

    @Override
    protected void onBottomLeftClick() {

    }

    @Override
    protected void onBottomRightClick() {

    }

    @Override
    protected void onLeftClick() {

    }

    @Override
    protected void onRightClick() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        try {

            curveView = (CurveView) contentView.findViewById(R.id.curveView);
            nextButton = (Button) contentView.findViewById(R.id.btnNext);
            descText = (TextView) contentView.findViewById(R.id.txtDesc2);

            initCurveView(curveView);

            nextButton.setOnClickListener(nextListener);

            int acColor = getResources().getColor(R.color.dlink_orange);
            // Takes the RGB bytes out of the ARGB colour int and drops alpha. For example
            // 0xFFFF6600 gives red 0xff, green 0x66 and blue 0x00, formatted as "#ff6600".
            int red = (acColor >> 16) & 0xff;
            int green = (acColor >> 8) & 0xff;
            int blue = (acColor >> 0) & 0xff;
            String htmlColor = "<font color=\"#%02x%02x%02x\">%s</font>";
            String formatText = String.format(htmlColor, red, green, blue, placeholder);
            // String.replace swaps every "xxxx", not just the first. Html.fromHtml then turns the
            // font tag into a coloured span.
            String descHtml = getString(R.string.setup_manual_connect_rt_desc2).replace("xxxx", formatText);
            descText.setText(Html.fromHtml(descHtml));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private DebouncedClickListener nextListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.btnNext) {

                // callback is set when a BaseAddFragment adds this screen through
                // addFragmentWithAnim. If it is null, Next only goes back.
                if(callback != null){
                    callback.onResult(ManualConnectRtFragment.this, "id_discover_retry");
                }

                // The result goes out before goBack, so the previous screen gets the command while
                // this one is still on the stack.
                goBack();
            }
        }
    };


}
