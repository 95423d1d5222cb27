/*
 * Click handler for the format button that chooses between a hint and the format confirmation.
 * While recording is switched on, it shows a one-button hint dialog that is built once and cached
 * in the fragment's formatHintDialog. Otherwise it opens showFormatConfirm, unless a format is
 * already flagged as in progress.
 */
package com.solsalix.unify.fragment.policy;

import android.view.View;

import com.drarano.framework.ui.BaseActivity;
import com.drarano.omna.R;

final class FormatClickListener implements View.OnClickListener {

    final StorageSettingFragment fragment;

    FormatClickListener(StorageSettingFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.recordSwitch.isChecked())
        {
            try
            {
                // Built on first use and reused after that; FormatHintDismissListener closes it
                // through this same field.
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
        else if (!fragment.formatting) {
            fragment.showFormatConfirm();
        }
    }
}
