package com.solsalix.unify.fragment.policy;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.ui.BaseActivity;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.log.Logger;
import com.drarano.omna.R;
import com.solsalix.unify.fragment.click.DebouncedClickListener;

/**
 * Remove-device button. The debounced listener keeps quick repeat taps from firing twice.
 */
final class DeviceInfoFragment$1 extends DebouncedClickListener {
    final DeviceInfoFragment this$0;
    
    DeviceInfoFragment$1(final DeviceInfoFragment this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void onDebouncedClick(final View view) {
        // Only builds a new dialog when none is showing, so repeated taps never stack confirmation
        // dialogs.
        if (this.this$0.alertDialog == null || !this.this$0.alertDialog.isShowing()) {
            this.this$0.alertDialog = ((BaseActivity)this.this$0.getActivity()).createPageWithExtra(this.this$0.getString(R.string.cancel), this.this$0.getString(R.string.remove), this.this$0.getString(R.string.REMOVE_DEVICE), this.this$0.getString(R.string.remove_device_desc), (CustomDialog.ClickListener)new CustomDialog.ClickListener() {
                @Override
                public final void onViewClick(View view) {
                    // Left button only closes the dialog. The device stays bound.
                    if (view.getId() == R.id.buttonLeft) {
                        DeviceInfoFragment$1.this.this$0.alertDialog.dismiss();
                    }
                    else if (view.getId() == R.id.buttonRight) {
                        // Confirmed: unbind the device from the account.
                        DeviceInfoFragment$1.this.this$0.alertDialog.dismiss();
                        // The progress shown here is left for the unbind result handling to
                        // dismiss.
                        DeviceInfoFragment$1.this.this$0.showProgress("");
                        final OpenApiHelper openApiCtrl = DeviceInfoFragment$1.this.this$0.openApiCtrl;
                        final String deviceId = DeviceInfoFragment$1.this.this$0.deviceItem.deviceId;
                        final Integer requestTag = 1005;
                        Logger.debug("OpenApiHelper", "unBindDevice", "<< unBindDevice >>");
                        final OpenApiHelper.UnbindDeviceTask unbindDeviceTask = openApiCtrl.new UnbindDeviceTask(1005, requestTag);
                        // executeOnExecutor exists from API 11. The thread pool lets the unbind
                        // run alongside other AsyncTasks instead of queueing behind them.
                        if (openApiCtrl.sdkVersion >= 11) {
                            unbindDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { deviceId });
                        }
                        else {
                            unbindDeviceTask.execute(new String[] { deviceId });
                        }
                    }
                }
                
                @Override
                public final void onItemClick2(final AdapterView<?> adapterView, final int n) {
                }
            });
            this.this$0.alertDialog.show();
        }
    }
}
