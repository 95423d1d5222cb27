/*
 * Shows the user's current cloud-storage subscription and a list of plans they can move to,
 * combining server API results with the device's in-app billing inventory. onCreateView starts
 * billing setup and, alongside it, an API chain: an optional site-address fetch (request 1023),
 * the product list (1306), then a trial-eligibility check (1615). onEvent moves each step forward
 * by reading the errorCode of the response. Once billing setup succeeds the inventory is queried,
 * and an auto-renewing purchase is sent to the server as a receipt (1617). The progress spinner
 * closes only when both the trial check and any pending receipt have returned, which is tracked by
 * trialCheckDone and purchasePending.
 */
package com.solsalix.unify.fragment.about;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.EventRecord2;
import com.drarano.framework.scene.model.MeasuredItem;
import com.drarano.framework.scene.model.Profile;
import com.drarano.framework.scene.model.StatusInfo;
import com.drarano.framework.ui.BaseFragment;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.omna.R;
import com.solsalix.billing.util.BillingHelper;
import com.solsalix.billing.util.BillingProcessingException;
import com.solsalix.billing.util.BillingResult;
import com.solsalix.billing.util.Inventory;
import com.solsalix.billing.util.Purchase;
import com.solsalix.unify.fragment.base.ViewReadyFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as an OpenApiHelper listener so that API responses arrive in onEvent. It is
 * also a fragment callback, so child fragments can hand back billing details or a destroy notice
 * through onResult.
 */
public final class CloudStoragePlanFragment extends ViewReadyFragment implements EventListener2, BaseFragment.FragmentCallback {

    private View       V;
    private LinearLayout    noPlanLayout;
    private RelativeLayout  planInfoLayout;
    private ImageView       planImage;

    private TextView        planContentText1;
    private TextView        planContentText2;
    private TextView        benefitsText;         // TODO: 顯示Benefit的欄位
    private TextView        expiredText;
    private ImageView       billingInfoButton;
    private ListView        subscribeList;

    private TextView        currentPlanText;
    private RelativeLayout  currentPlanLayout;

    /**
     * Billing record of the current subscription, delivered through onResult. While it is null, no
     * current plan is shown and the inventory listener sends no receipt.
     */
    EventRecord2        billingInfo;

    /** OpenAPI Controller */
    OpenApiHelper openApiController;
    private String     tag = "CloudStorage";

    /** Product List */
    List<MeasuredItem> plans;
    /**
     * Rebuilt on each updatePlanList call over the filtered plans list, so the adapter and the
     * item click handler read the same list object.
     */
    PlanAdapter adapter;

    /** Current subscription plan */
    MeasuredItem currentPlan;
    /**
     * Set from the 1615 response; it decides whether the trial product survives filtering in
     * updatePlanList.
     */
    boolean trialEligible;

    /** Upgrade/Renewal variables */
    String currentProductId;
    /**
     * currentProductId holds the product id of the chosen auto-renewing owned subscription, or is
     * empty when there is none; it is passed on as the upgrade source. lastReceipt is the first
     * account id returned by the receipt request.
     */
    String lastReceipt;

    /** Inventory synchronous check */
    private boolean trialCheckDone;
    /**
     * Both flags gate dismissProgress. trialCheckDone turns true when the 1615 response arrives.
     * purchasePending is false only while a receipt request is in flight, and it starts true so
     * that an inventory with no purchase adds no wait.
     */
    private boolean purchasePending = true;

    // Google In-App Billing
    BillingHelper billingHelper;

    /**
     * Subscription SKUs looked up in the inventory, checked in this order; a later auto-renewing
     * one overrides an earlier one.
     */
    String sku1 = "dlinkuap00001";
    String sku2 = "dlinkuap00002";
    String sku3 = "dlinkuap10001";
    String sku4 = "dlinkuap10002";

    // cnvr-free-trial
    String trialSku = "cnvr-free-trial";

    // Disable Inventory
    boolean inventoryDisabled = false;

    /**
     * Filters plans in place down to what may be offered, sorts them, and binds them to a new
     * adapter. Each removal inside the index loop is paired with n--, so the element that shifts
     * into slot n is not skipped.
     */
    private void updatePlanList() {
        if (this.plans != null) {
            for (int n = 0; n < this.plans.size(); n++) {

                MeasuredItem item = this.plans.get(n);
                StatusInfo info = item.status;

                // Items with a rank other than 1 are dropped, except the trial product when the
                // user is eligible for it.
                if (item.rank != 1) {
                    // Only show Up-sell items.
                    if (item.id.equalsIgnoreCase(trialSku)) {
                        if (!trialEligible) {
                            // If no eligibility, don't show trial item.
                            this.plans.remove(n);
                            n--;
                        }
                    } else {
                        // default case:
                        this.plans.remove(n);
                        n--;
                    }
                } else {

                    // If the product does not cover at least all retention days,
                    // or is not priced above the current plan, then exclude it.
                    if (this.currentPlan != null && (
                            info.min < this.currentPlan.status.min ||
                                    item.measurement.value <= this.currentPlan.measurement.value)) {
                        // Example: with a current plan of 30 days at 4.99, a 30-day plan at 9.99
                        // stays. A 7-day plan at 9.99 is removed because 7 < 30, and a 30-day plan
                        // at 4.99 is removed because 4.99 <= 4.99.
                        this.plans.remove(n);
                        n--;
                    }
                }
            }

            // Relies on MeasuredItem being Comparable; the order it defines is the order shown in
            // the list.
            Collections.sort(this.plans);

            this.adapter = new PlanAdapter(getActivity(), this.plans);
            this.subscribeList.setAdapter(this.adapter);

            // 如果是Trial plan直接顯示
            if(currentPlan != null){
                // A current plan priced at zero shows the list at once instead of waiting for the
                // receipt response to reveal it.
                if(currentPlan.measurement.value == 0) {
                    subscribeList.setVisibility(View.VISIBLE);
                }

            }

        }
    }

    /**
     * Returns the plan whose id equals the billing record's detail, or null when nothing matches
     * or the list is empty.
     */
    private static MeasuredItem findCurrentPlan(final EventRecord2 billing, final List<MeasuredItem> plans) {
        MeasuredItem currentPlan = null;
        for (MeasuredItem item : plans) {
            if (billing.detail.equals(item.id)) {
                currentPlan = item;
                break;
            }
        }
        return currentPlan;
    }

    @Override
    public void onDestroy() {
        // Stops API callbacks before teardown. The billing helper is disposed and then nulled, so
        // a setup callback that arrives later skips the inventory query.
        if (this.openApiController != null) {
            this.openApiController.removeListener(this);
        }

        // Destroy Google InApp-Billing Service.
        Log.d(this.tag, "Destroying helper.");
        if (this.billingHelper != null) {
            this.billingHelper.dispose();
            this.billingHelper = null;
        }

        super.onDestroy();
    }

    @Override
    protected FragmentBaseEx.BottomBarConfig getBottomBarConfig() {
        return null;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cloudstorage_plan;
    }

    @Override
    protected void onOkClick() {
    }

    @Override
    protected void onLeftClick() {
    }

    @Override
    protected void onBottomLeftClick() {
    }

    @Override
    protected void onBottomRightClick() {
    }

    @Override
    protected void onRightClick() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.V = super.onCreateView(inflater, container, savedInstanceState);
        this.handler = new Handler();

        // Any failure while binding views or starting requests is only printed, and the view is
        // still returned.
        try{
            this.noPlanLayout = (LinearLayout) rootView.findViewById(R.id.layoutNoPlan);
            this.planInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rlPlanInfo);
            this.planImage = (ImageView) rootView.findViewById(R.id.imgPlan);
            this.planContentText1 = (TextView) rootView.findViewById(R.id.tvPlanContent1);
            this.planContentText2 = (TextView) rootView.findViewById(R.id.tvPlanContent2);
            this.benefitsText = (TextView) rootView.findViewById(R.id.tvBenefits);
            this.benefitsText.setVisibility(View.GONE);
            this.expiredText = (TextView) rootView.findViewById(R.id.tvExpired);
            this.billingInfoButton = (ImageView) rootView.findViewById(R.id.ivBillinginfo);
            this.subscribeList = (ListView) rootView.findViewById(R.id.lvSubscribe);

            this.currentPlanText = (TextView) rootView.findViewById(R.id.txtCurrent);
            this.currentPlanLayout = (RelativeLayout) rootView.findViewById(R.id.layoutCurrentPlan);

            // Initial view state
            this.subscribeList.setVisibility(View.GONE);
            // The list, plan details and billing button stay hidden until API or billing results
            // decide what to show.
            this.planInfoLayout.setVisibility(View.GONE);
            this.billingInfoButton.setVisibility(View.GONE);

            // The helper lives as long as this fragment: onDestroy disposes it, and the same
            // instance is handed to the subscription screen.
            this.billingHelper = new BillingHelper(this.getActivity(), this.base64PublicKey);

            // Enable debug logging.
            this.billingHelper.checkNotDisposed();
            this.billingHelper.debugLog = true;

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            this.billingHelper.startSetup(this.setupFinishedListener);

            // With inventory disabled the current-plan row is hidden, and the inventory listener
            // only reveals the plan list.
            if (this.inventoryDisabled) {
                this.currentPlanLayout.setVisibility(View.GONE);
                this.currentPlanText.setVisibility(View.GONE);
            }

            // The shared API helper is fetched by key; registering here routes every response to
            // onEvent until removeListener is called.
            this.openApiController = ((OpenApiHelper) getValue2("OpenApiCtrl"));
            this.openApiController.addListener(this);

            this.billingInfoButton.setOnClickListener(clickListener);
            this.planInfoLayout.setOnClickListener(clickListener);
            this.planContentText1.setOnClickListener(clickListener);

            this.subscribeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position >= 0 && (CloudStoragePlanFragment.this.plans == null || position <= CloudStoragePlanFragment.this.plans.size())) {

                        // Unregistering before navigation keeps this fragment from handling API
                        // responses meant for the next screen.
                        if (CloudStoragePlanFragment.this.openApiController != null) {
                            CloudStoragePlanFragment.this.openApiController.removeListener(CloudStoragePlanFragment.this);
                        }

                        SubscriptionFragment nextFragment = new SubscriptionFragment();
                        // The next screen receives the chosen plan, the shared billing helper, the
                        // current product id to upgrade from, and the last receipt's account id.
                        nextFragment.subscriptionInfo = CloudStoragePlanFragment.this.plans.get(position);
                        nextFragment.billingHelper = CloudStoragePlanFragment.this.billingHelper;
                        nextFragment.upgradeSku = CloudStoragePlanFragment.this.currentProductId;
                        nextFragment.accountId = CloudStoragePlanFragment.this.lastReceipt;

                        CloudStoragePlanFragment.this.addFragmentWithAnim(nextFragment, "CloudStorageSubscribe", R.anim.slide_right_in, R.anim.slide_right_out, R.anim.slide_right_back_in,
                                R.anim.slide_right_back_out);
                    }
                }
            });

            this.subscribeList.setDivider(new ColorDrawable(getResources().getColor(R.color.dark_gray_99)));
            this.subscribeList.setDividerHeight(1);


            // Without a stored token, the site address is fetched first (1023) and its success in
            // onEvent requests the products. With a token, the products are requested directly.
            final RouteInfo info = this.openApiController.userAccount;
            showProgress("");

            if (info.token == null || info.token.length() == 0) {
                String auth = info.authCode;
                this.openApiController.fetchApiSiteAddress(auth, 1023);
            } else {
                this.openApiController.getProductsList(1306);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this.V;

    }

    /**
     * Shared by the billing-info button, the plan info area and its first text line. Each tap
     * unregisters from API events before opening the next screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CloudStoragePlanFragment.this.openApiController != null) {
                CloudStoragePlanFragment.this.openApiController.removeListener(CloudStoragePlanFragment.this);
            }

            if(v == billingInfoButton){
                final BillingInfoFragment nextFragment = new BillingInfoFragment();
                CloudStoragePlanFragment.this.addFragmentWithAnim(nextFragment, "BillingInfoFragment", R.anim.slide_right_in,
                        R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }

            // Opens the subscription screen for the current plan, with bottomHidden set to true.
            if((v == planInfoLayout) || (v == planContentText1)){
                SubscriptionFragment nextFragment = new SubscriptionFragment();
                nextFragment.subscriptionInfo = CloudStoragePlanFragment.this.currentPlan;
                nextFragment.bottomHidden = true;
                CloudStoragePlanFragment.this.addFragmentWithAnim(nextFragment, "CloudStorageSubscribe", R.anim.slide_right_in,
                        R.anim.slide_right_out, R.anim.slide_right_back_in, R.anim.slide_right_back_out);
            }
        }
    };

    @Override
    public void onResult(Fragment fragment, Object obj) {
        // Child fragments report back here. A FragmentDestroy message drops the API listener, and
        // an EventRecord2 becomes the billing record that the trial-check step and the inventory
        // listener read.
        if (obj != null) {
            try {
                if (obj instanceof String) {
                    String msg = (String) obj;
                    if ((msg.equals("FragmentDestroy")) && (this.openApiController != null)) {
                        this.openApiController.removeListener(this);
                    }
                } else if (obj instanceof EventRecord2) {
                    this.billingInfo = (EventRecord2) obj;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onEvent(int id, Object obj) {
        // The cast assumes every event carries an ApiResponse. errorCode holds the request id
        // passed when the call was made, and code is compared to 200 for success.
        final OpenApiUtils.ApiResponse response = (OpenApiUtils.ApiResponse) obj;

        // Only a successful site-address fetch continues the chain to the product list; otherwise
        // the spinner closes and nothing else loads.
        if (response.errorCode == 1023) {

            if (response.code == 200) {
                this.openApiController.getProductsList(1306);
            } else {
                Logger.error(this.tag, "id_getApiToken", "error = " + response.code);
                dismissProgress();
            }

        } else if (response.errorCode == 1306) {

            if (response.code == 200) {
                // The list is kept as the server returned it until updatePlanList filters it after
                // the trial check.
                this.plans = (ArrayList<MeasuredItem>) response.data;

                // Check trial eligibility.
                OpenApiHelper helper = this.openApiController;
                Integer requestId = 1615;
                Logger.debug("OpenApiHelper", "checkTrial", "<< checkTrial >>");
                // The trial check runs as an ApiTask built directly on the helper with request id
                // 1615. From SDK 11 onward it uses the thread pool, so it does not queue behind
                // other AsyncTasks on the default serial executor.
                OpenApiHelper.ApiTask task = helper.new ApiTask(1615, requestId);
                if (helper.sdkVersion >= 11) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            } else {
                Logger.error(this.tag, "id_getProductsList", "error = " + response.code);
                dismissProgress();
            }

        } else if (response.errorCode == 1615) {

            if (response.code == 200) {
                CloudStoragePlanFragment.this.trialEligible = ((Boolean) response.data).booleanValue();

                if (this.billingInfo != null) {
                    // Runs after the 1306 step has set plans. The current plan feeds both the plan
                    // image and the filtering in updatePlanList.
                    this.currentPlan = CloudStoragePlanFragment.findCurrentPlan(this.billingInfo, this.plans);
                }

                if (this.billingInfo != null) {
                    setPlanImage(this.planImage, this.currentPlan);
                    final Profile profile = this.billingInfo.profile;
                    final SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

                    // Profile fields fill the size, camera and retention placeholders. startTime
                    // is in seconds, so it is multiplied by 1000 to get milliseconds before being
                    // formatted as year.month.day.
                    this.planContentText1.setText(String.format(getString(R.string.billing_gb_cameras), profile.level, profile.priority));
                    this.planContentText2.setText(String.format(getString(R.string.billing_day_recording), profile.type));
                    this.expiredText.setText(String.format("%s%s", getString(R.string.subscription_expire_date),
                            format.format(Long.valueOf(this.billingInfo.startTime.longValue() * 1000L))));

                    this.noPlanLayout.setVisibility(View.GONE);
                    this.planInfoLayout.setVisibility(View.VISIBLE);
                }

                updatePlanList();
                Logger.debug(this.tag, "id_checkTrial", "eligeble = " + this.trialEligible);
            }

            // Set whether or not the check succeeded, so a failed check still lets the spinner
            // close.
            this.trialCheckDone = true;
            if (this.purchasePending && this.trialCheckDone) {
                dismissProgress();
            }
        } else if (response.errorCode == 1617) {

            if (response.code == 200) {
                final List<String> accountIds = (ArrayList<String>) response.data;
                // A non-empty id list both reveals the plan list and records the first id for
                // later upgrades.
                if ((accountIds != null) && (accountIds.size() != 0)) {
                    // Listview gone -> check process receipt responce ok then visible!!
                    this.subscribeList.setVisibility(View.VISIBLE);
                    this.lastReceipt = accountIds.get(0);
                }

                Logger.debug(this.tag, "id_processReceipt", response.body);
            } else {
                Logger.debug(this.tag, "id_processReceipt", "errorMsg :" + response.body);
            }

            // Marks the receipt round trip as done; the spinner closes once the trial check has
            // also finished.
            this.purchasePending = true;

            if (this.purchasePending && this.trialCheckDone) {
                dismissProgress();
            }
        }

    }


    // Listener that's called when we finish querying the items and subscriptions we own
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        // Runs after the asynchronous inventory query. When a billing record exists and inventory
        // is enabled, it picks the owned auto-renewing subscription and sends it to the server as
        // a receipt; otherwise it just reveals the plan list.
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // Do we have the premium upgrade?
            if (!CloudStoragePlanFragment.this.inventoryDisabled && CloudStoragePlanFragment.this.billingInfo != null) {

                Purchase purchase1 = inventory.getPurchase(CloudStoragePlanFragment.this.sku1);
                Purchase purchase2 = inventory.getPurchase(CloudStoragePlanFragment.this.sku2);
                Purchase purchase3 = inventory.getPurchase(CloudStoragePlanFragment.this.sku3);
                Purchase purchase4 = inventory.getPurchase(CloudStoragePlanFragment.this.sku4);

                // Each step keeps its own purchase only if it auto-renews, and otherwise inherits
                // the previous step's choice, so purchase4 ends as the last auto-renewing purchase
                // in sku1..sku4 order. Example: only sku2 auto-renews, so purchase1 becomes null,
                // purchase2 stays, and purchase3 and purchase4 both take purchase2.
                CloudStoragePlanFragment.this.currentProductId = "";

                if (purchase1 != null && purchase1.autoRenewing) {
                    CloudStoragePlanFragment.this.currentProductId = purchase1.productId;
                } else {
                    purchase1 = null;
                }

                if (purchase2 != null && purchase2.autoRenewing) {
                    CloudStoragePlanFragment.this.currentProductId = purchase2.productId;
                } else {
                    purchase2 = purchase1;
                }

                if (purchase3 != null && purchase3.autoRenewing) {
                    CloudStoragePlanFragment.this.currentProductId = purchase3.productId;
                } else {
                    purchase3 = purchase2;
                }

                if (purchase4 != null && purchase4.autoRenewing) {
                    CloudStoragePlanFragment.this.currentProductId = purchase4.productId;
                } else {
                    purchase4 = purchase3;
                }

                final HashMap<String, Object> data = new HashMap<String, Object>();

                // With no auto-renewing purchase, no receipt is sent and purchasePending stays
                // true, so the trial check alone decides when the spinner closes.
                if (purchase4 != null) {

                    data.put("packageName", purchase4.packageName);
                    data.put("productId", purchase4.productId);
                    data.put("purchaseTime", purchase4.purchaseTime);
                    data.put("purchaseToken", purchase4.purchaseToken);
                    data.put("purchaseState", purchase4.purchaseState);
                    data.put("autoRenewing", purchase4.autoRenewing);

                    // Cleared before the request so that the trial-check step cannot dismiss the
                    // spinner while the receipt is still being processed.
                    CloudStoragePlanFragment.this.purchasePending = false;
                    CloudStoragePlanFragment.this.openApiController.processReceipt(data, null, 1617);

                }
            } else {
                CloudStoragePlanFragment.this.subscribeList.setVisibility(View.VISIBLE);
            }

            if (CloudStoragePlanFragment.this.billingHelper != null) {
                if (result.isFailure()) {
                    Logger.error(CloudStoragePlanFragment.this.tag, "mGotInventoryListener", "Failed to query inventory: " + result);
                } else {
                    Log.d(CloudStoragePlanFragment.this.tag, "Query inventory was successful.");
                    Log.d(CloudStoragePlanFragment.this.tag, "Initial inventory query finished; enabling main UI.");
                }
            }
        }
    };

    // Callback for when the billing setup is finished
    private BillingHelper.OnIabSetupFinishedListener setupFinishedListener = new BillingHelper.OnIabSetupFinishedListener() {
        // Called once billing setup ends. On success it queries the inventory, and the
        // asynchronous query delivers its result to inventoryListener.
        @Override
        public void onIabSetupFinished(BillingResult result) {
            Log.d(CloudStoragePlanFragment.this.tag, "Setup finished.");

            if (!result.isSuccess()) {
                // Oh noes, there was a problem.
                Logger.error(CloudStoragePlanFragment.this.tag, "onIabSetupFinishedListener", "Problem setting up in-app billing: " + result);
                return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (CloudStoragePlanFragment.this.billingHelper != null) {

                try {
                    // The return value of this synchronous query is not used; the screen is driven
                    // by the asynchronous query below.
                    CloudStoragePlanFragment.this.billingHelper.queryInventory(false, null, null);
                } catch (BillingProcessingException bpe) {
                    bpe.printStackTrace();
                }

                Log.d(CloudStoragePlanFragment.this.tag, "Setup successful. Querying inventory.");
                try {
                    // If another asynchronous billing operation is running, this throws and
                    // inventoryListener is not called, so no receipt is sent.
                    CloudStoragePlanFragment.this.billingHelper.queryInventoryAsync(inventoryListener);
                } catch (BillingHelper.AsyncInProgressException e) {
                    Logger.error(CloudStoragePlanFragment.this.tag, "queryInventoryAsync", "Error querying inventory. Another async operation in progress.");
                }
            }
        }
    };

    /**
     * Adapter over the filtered plan list. Positions map directly to list indices, so getItem and
     * getItemId line up with the plans list that the item click handler reads.
     */
    final class PlanAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<MeasuredItem> plans;

        public PlanAdapter(Context paramContext, List<MeasuredItem> paramList) {
            this.inflater = LayoutInflater.from(paramContext);
            this.plans = paramList;
        }

        @Override
        public final int getCount() {
            return this.plans.size();
        }

        @Override
        public final Object getItem(int paramInt) {
            return this.plans.get(paramInt);
        }

        @Override
        public final long getItemId(int paramInt) {
            return paramInt;
        }

        @Override
        public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            MeasuredItem localProduct;
            PlanViewHolder holder;

            try {
                localProduct = this.plans.get(paramInt);

                // Rows are inflated once and then reused; the holder cached in the view's tag
                // avoids repeated findViewById calls.
                if (paramView == null) {
                    holder = new PlanViewHolder();
                    paramView = this.inflater.inflate(R.layout.fragment_plan_list_item, null);
                    holder.planImage = (ImageView) paramView.findViewById(R.id.imgTrial);
                    holder.nameText = (TextView) paramView.findViewById(R.id.txtName);
                    holder.descText = (TextView) paramView.findViewById(R.id.txtDesc);
                    holder.dividerView = (TextView) paramView.findViewById(R.id.dividerView);

                    paramView.setTag(holder);
                } else {
                    holder = (PlanViewHolder) paramView.getTag();
                }
            } catch (Exception localException) {
                localException.printStackTrace();
                // If the item or holder cannot be obtained, the given view is returned unchanged,
                // which may be null.
                return paramView;
            }

            try {
                setPlanImage(holder.planImage, localProduct);
                // Status width and height are shown as gigabytes and cameras, and min as recording
                // days; each is boxed as Integer to match %d.
                holder.nameText.setText(String.format("%d GB / %d cameras",
                        Integer.valueOf(localProduct.status.width),
                        Integer.valueOf(localProduct.status.height)));
                holder.descText.setText(String.format("for %d-day recording",
                        Integer.valueOf(localProduct.status.min)));
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            return paramView;
        }

        final class PlanViewHolder {
            public ImageView planImage;
            public TextView nameText;
            public TextView descText;
            public TextView dividerView;
        }
    }

    /**
     * Exact price values map to their icons; any other price, zero included, falls through to the
     * trial icon. Example: 9.99 gets icon_price_9_99, while 19.99 gets icon_plan_trial.
     */
    protected static void setPlanImage(ImageView planImage, MeasuredItem currentPlan){
        final double price = currentPlan.measurement.value;

        if(price == 4.99){
            planImage.setImageResource(R.drawable.icon_price_4_99);
        } else if(price == 9.99){
            planImage.setImageResource(R.drawable.icon_price_9_99);
        } else if(price == 49.99){
            planImage.setImageResource(R.drawable.icon_price_49_99);
        } else if(price == 99.99){
            planImage.setImageResource(R.drawable.icon_price_99_99);
        } else{
            planImage.setImageResource(R.drawable.icon_plan_trial);
        }
    }

    /**
     * Passed to BillingHelper in onCreateView. Field initializers run at construction, so it is
     * set before that call.
     */
    private final String base64PublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
