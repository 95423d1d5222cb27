package com.solsalix.unify.fragment.policy;

import com.solsalix.unify.fragment.list.ItemListAdapter;

final class DeviceInfoFragment$12 implements ItemListAdapter.RefreshListener {
    final DeviceInfoFragment this$0;
    
    DeviceInfoFragment$12(final DeviceInfoFragment this$0) {
        this.this$0 = this$0;
    }
    
    /**
     * Clears the layout first so the rows are not added twice.
     */
    @Override
    public final void refresh() {
        // Rebuild the layout from the adapter's current items.
        this.this$0.plugSettingLayout.removeAllViews();
        for (int i = 0; i < this.this$0.devicePhotoPicker.getCount(); ++i) {
            // Passing a null convertView makes the adapter build a new view for each row.
            this.this$0.plugSettingLayout.addView(this.this$0.devicePhotoPicker.getView(i, null, null));
        }
        this.this$0.plugSettingLayout.invalidate();
    }
}
