/*
 * Lets the user pick a Wi-Fi cipher type from three fixed choices and writes the choice straight
 * into a shared PolicyEventInfo. The caller must set settings and listener before the view is
 * created. onCreateView maps settings.level (2, 3 or 4) to a label, finds that label's row in
 * options and gives its index to a CheckListAdapter. Each row tap stores the new level at once,
 * and a back press calls the listener before the base class handles it, so the opening screen can
 * redraw its label from the same object.
 */
package com.solsalix.unify.fragment.policy;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.solsalix.unify.fragment.adapter.CheckListAdapter;
import com.solsalix.unify.fragment.base.ViewReadyFragment;
import com.solsalix.unify.fragment.policyevent.model.PolicyEventInfo;
import com.solsalix.unify.util.DeviceUtils;
import com.drarano.omna.R;

import java.util.ArrayList;
import java.util.Collections;

public final class NetworkCipherTypeFragment extends ViewReadyFragment {
    final String fragmentTag = "NetworkCipherTypeFragment";
    ListView listView;
    CheckListAdapter adapter;
    BaseFragment.ActionBarConfig titleInfo;
    OnCipherTypeChangedListener listener;
    PolicyEventInfo settings;
    /**
     * Row order must match the level codes, because a tapped row's position plus 2 becomes
     * settings.level.
     */
    ArrayList<String> options = new ArrayList<String>();
    String selectedText;

    @Override
    protected final BaseFragment.ActionBarConfig getActionBarConfig() {
        // The config object is built once and reused, but its colour and title are reloaded from
        // resources on every call.
        if (titleInfo == null)
            titleInfo = new BaseFragment.ActionBarConfig();
        titleInfo.titleColor = getResources().getColor(R.color.white);
        titleInfo.backgroundColor = DeviceUtils.getThemeColor(getResources());
        titleInfo.title = getString(R.string.item_cipher_type);
        return titleInfo;
    }


    @Override
    protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            listView = (ListView) this.rootView.findViewById(R.id.SecurityListView);

            String level = null;
            // Codes other than 2, 3 or 4 (for example 0 or 7) give the "unknown" label, which
            // matches no row, so findOptionIndex returns -1 for them.
            switch (settings.level) {
                case 2:
                    level = getString(R.string.aes);
                    break;
                case 3:
                    level = getString(R.string.tkip);
                    break;
                case 4:
                    level = getString(R.string.tkip_or_aes);
                    break;
                default:
                    level = getString(R.string.switch_unknow);
                    break;
            }
            selectedText = level;

            Activity activity = getActivity();
            String[] opts = {getString(R.string.aes), getString(R.string.tkip), getString(R.string.tkip_or_aes)};
            // The list is filled only while empty, so a second onCreateView on the same instance
            // does not append the three labels again and shift the mapping from position to level.
            if(options.size() == 0)
                Collections.addAll(options, opts);
            // Example: level 3 gives the TKIP label, which sits at index 1, so index 1 is passed
            // as the initially selected position.
            adapter = new CheckListAdapter(activity, options, findOptionIndex(selectedText));
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    public interface OnCipherTypeChangedListener {
        void onCipherTypeChanged();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's selection is set by hand and the list is told to redraw so the check
            // mark moves to the tapped row.
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();
            // Cipher type codes start at 2 (AES)
            settings.level = position + 2;
        }
    };

    @Override
    protected final void onOkClick() {}

    @Override
    protected final void onBottomLeftClick() {}

    @Override
    protected final void onBottomRightClick() {}

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_setting_network_passdata;
    }

    @Override
    protected final void onLeftClick() {
    }

    @Override
    protected final void onRightClick() {
    }

    /**
     * A linear search by string equality that returns the first matching index, or -1 when the
     * text is null or not in the list. It relies on the three labels being distinct.
     */
    private int findOptionIndex(String selectedText) {
        int idx = -1;
        if (selectedText != null) {
            for (int i = 0; i < options.size(); i++) {
                if (selectedText.equals(options.get(i))) {
                    return i;
                }
            }
        }
        return idx;
    }

    @Override
    public final void handleBackPressed() {
        // listener must be non-null; it runs before the base back handling so the caller's label
        // is refreshed from settings.level while this screen is still handling the press.
        listener.onCipherTypeChanged();
        super.handleBackPressed();
    }
}
