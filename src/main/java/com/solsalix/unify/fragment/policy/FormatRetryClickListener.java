/*
 * Click handler that deviceListener puts on the format button when the socket path reports a ready
 * card. With recording on it works like FormatClickListener and shows the cached hint dialog. With
 * recording off it opens the format confirmation without looking at the formatting flag.
 */
package com.solsalix.unify.fragment.policy;

import android.view.View;

import com.drarano.framework.ui.BaseActivity;
import com.drarano.omna.R;

final class FormatRetryClickListener implements View.OnClickListener {

    final StorageSettingFragment fragment;

    FormatRetryClickListener(StorageSettingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.recordSwitch.isChecked())
        {
            try
            {
                if (fragment.formatHintDialog == null){
                    fragment.formatHintDialog = ((BaseActivity) fragment.getActivity()).createPageWithExtra(null,
                            fragment.getString(R.string.pop_btn_ok),
                            fragment.getString(R.string.pop_title_format_sdcard),
                            fragment.getString(R.string.pop_msg_hint_sd_format),
                            new FormatHintDismissListener(fragment));
                }
                fragment.formatHintDialog.setCanceledOnTouchOutside(false);
                fragment.formatHintDialog.show();

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else{
            // Reached whenever recording is off, whether or not formatting is set.
            fragment.showFormatConfirm();
        }
    }
}
