/*
 * Lets the user pick a device category on a curved slider and a model from a snap-scrolling list,
 * then routes the setup wizard to the next screen for that choice. onCreateView reads the wizard's
 * SetupConfig, and populateModels groups its hardware list into per-category maps of model name to
 * hardware versions. Only categories that have models get a slider button. Tapping a button runs
 * updateSelectedType, which rebuilds the list through buildAdapter. onScroll records the top
 * visible row in selectedPosition, and the Next listener acts on the row two below it, opening a
 * version picker, a gateway check or the power-on screen.
 */
package com.solsalix.unify.fragment.setup;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drarano.framework.log.Logger;
import com.drarano.framework.scene.model.SyncRequest;
import com.drarano.framework.ui.dialog.CustomDialog;
import com.drarano.framework.ui.FragmentBaseEx;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.ChildItem;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.CuvedSilderView;
import com.drarano.solsalix.unify.fragment.camLiveView.fragment.view.CurvedSilderBar.OnSliderListener;
import com.drarano.omna.R;
import com.solsalix.unify.activity.BaseDialogActivity;
import com.solsalix.unify.fragment.click.DebouncedClickListener;
import com.solsalix.unify.fragment.setup2.SetupConfig;
import com.solsalix.unify.util.DeviceUtils;

import ui.custom.view.circle.CircularImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SelectModelFragment
  extends BaseAddFragment
{
  /**
   * Set only by startGatewayCheck to the shared instance whose callback reports the gateway lookup
   * result.
   */
  ADProtocolManager adProtocolManager;
  /**
   * The error dialog on screen, if any; showErrorDialog dismisses it before creating a new one, so
   * only one is shown at a time.
   */
  CustomDialog dialog;
  TextView typeLabel;
  ListView modelList;
  Button nextButton;
  CuvedSilderView typeSlider;
  public final String tag;
  /**
   * Category ids 100 to 103; onCreateView gives the same numbers as literals to the slider items'
   * index, and updateSelectedType compares against them.
   */
  private final int CAMERA_ID;
  private final int GATEWAY_ID;
  private final int SENSOR_ID;
  private final int PLUG_ID;
  /**
   * Per-category model maps: each key is a hardware mode name and each value is a HashMap from
   * hardware name to its SetupConfig.HardwareEntry, filled by populateModels.
   */
  HashMap<String, Object> cameraModels;
  HashMap<String, Object> gatewayModels;
  HashMap<String, Object> sensorModels;
  HashMap<String, Object> plugModels;
  /**
   * Rows behind the list adapter: two blank padding rows, the sorted model names, then two more
   * blank rows; each row map holds its label under "text".
   */
  List<Map<String, Object>> modelItems ;
  /**
   * Row heights in dp for the outer, next-to-center and center rows; onScroll converts them to
   * pixels with the display density. The text sizes are in scaled pixels, TextView's default unit.
   */
  int itemHeight;
  int selectedItemHeight;
  int centerItemHeight;
  boolean isTablet;
  int smallTextSize;
  int mediumTextSize;
  int largeTextSize;
  /**
   * Colors read once in onCreateView and used to tint the slider buttons.
   */
  int colorWhite;
  int colorOrange;
  int colorBackground;

  public SelectModelFragment()
  {
    tag = "SelectModel";
    CAMERA_ID = 100;
    GATEWAY_ID = 101;
    SENSOR_ID = 102;
    PLUG_ID = 103;
    cameraModels = new HashMap();
    gatewayModels = new HashMap();
    sensorModels = new HashMap();
    plugModels = new HashMap();
    // -1 means no top row has been recorded yet; onScroll compares against it, so the first layout
    // pass always styles the rows.
    selectedPosition = -1;
    // The list starts on cameras, matching the first adapter that onCreateView builds.
    category = "Camera";
    // The handler reads fields that are only filled in onCreateView; any exception on the way,
    // such as a null wizardData, is caught and printed.
    this.nextClickListener = new DebouncedClickListener() {
        @Override
        public final void onDebouncedClick(View v) {
            if (v.getId() == R.id.btnNext){
                  try{
                        // the centered row sits two rows below the first visible one, as onScroll
                        // tracks it; before the list is laid out (-1) that is a blank padding row
                        int index = (2 + selectedPosition);
                        // Example with models A and B: the rows are "", "", A, B, "", "". Top row
                        // 0 gives index 2, which is A, and top row 1 gives index 3, which is B.
                        if(index <= modelItems.size()){
                              Map selectedItem = modelItems.get(index);
                              String id = (String)selectedItem.get("text");
                              HashMap info = null;
                              // Categories are compared case-sensitively here, so category must
                              // keep the exact spelling that updateSelectedType assigns.
                              if(category.equals("Camera")){
                                    info = cameraModels;
                                    wizardData.label = "";
                              }else if(category.equals("Sensor")){
                                    info = sensorModels;
                                    wizardData.label = SetupConfig.zwaveMode;
                              }else if(category.equals("Plug")){
                                    info = plugModels;
                                    wizardData.label = "";
                              }else if(category.equals("Gateway")){
                                    info = gatewayModels;
                                    wizardData.label = SetupConfig.gatewayMode;
                              }else{
                                    Logger.error("SelectModel", "onClick", "error catefory = " + category);
                                    return;
                              }

                              // setupName and label are set before the model lookup, so they
                              // change even when the lookup below returns early.
                              wizardData.setupName = category;

                              // A blank padding row or an unknown name gives null here.
                              HashMap value = (HashMap) info.get(id);

                              if(value == null){
                                    Logger.error("SelectModel", "onClick", "error no hardware version");
                                    return;
                              }else if(value.size() > 1){
                                    SelectHwVersionFragment selectHw = new SelectHwVersionFragment();
                                    selectHw.modelName = id;
                                    selectHw.hwVersions = value;
                                    addFragmentWithAnim(selectHw, "SelectHwVersion", R.anim.slide_right_in, R.anim.slide_right_out,
                                                R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                                    return;
                              }else{
                                    // With exactly one version, its key becomes selectedHardware.
                                    Set hwKeys = value.keySet();
                                    wizardData.selectedMode = id;
                                    wizardData.selectedHardware =  (String)hwKeys.iterator().next();
                              }

                              // A null result ends the flow with an unsupported-device dialog; the
                              // feature checks below read wizardData.selectedEntry.
                              if(wizardData.findSelectedHardware() == null){
                                    ((BaseDialogActivity)getActivity()).showOkDialog(getString(R.string.error_title), getString(R.string.device_not_in_supporting_list));
                                    return;
                              }

                              // Plugs pick their route by feature 316: with it the label becomes
                              // daMode; without it the label becomes zwaveMode, which sends them
                              // through the gateway check below.
                              if(category.equals("Plug")){
                                    if(wizardData.selectedEntry.supportsFeature(316)){
                                          wizardData.label = SetupConfig.daMode;
                                    }else{
                                          wizardData.label = SetupConfig.zwaveMode;
                                    }
                              }

                              putValue("id_wizard_data", wizardData);

                              // Sensors, whose label was preset to zwaveMode, and plugs without
                              // feature 316 stop here; the comparison ignores case.
                              if(wizardData.label.equalsIgnoreCase(SetupConfig.zwaveMode)){
                                    startGatewayCheck();
                                    return;
                              }else{
                                    // Gateways skip the flag handling. For other categories,
                                    // FLAG_DA is set when feature 316 is supported or the model
                                    // name contains "W215". wizardData is saved again because the
                                    // flags changed after the first putValue.
                                    if(!category.equals("Gateway")){
                                          if(!wizardData.selectedEntry.supportsFeature(316)){
                                                if(wizardData.selectedMode.contains("936")){
                                                      DeviceUtils.applyLegacyModelSetup();
                                                }
                                                if(wizardData.selectedMode.contains("W215")){
                                                      wizardData.flags |= SetupConfig.FLAG_DA;
                                                      putValue("id_wizard_data", wizardData);
                                                }
                                          }else{
                                                wizardData.flags |= SetupConfig.FLAG_DA;
                                                putValue("id_wizard_data", wizardData);
                                          }
                                    }

                                    PowerOnFragment powerOn = new PowerOnFragment();
                                    addFragmentWithAnim(powerOn, "PowerOn",
                                                R.anim.slide_right_in, R.anim.slide_right_out,
                                                R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                                    return;
                              }
                        }
                  }catch(Exception e){
                        e.printStackTrace();
                  }
            }

            return ;
      }
  };
  }
      String category;
      DebouncedClickListener nextClickListener ;
  int selectedPosition;
   SetupConfig wizardData;
  @Override
  protected final int getLayoutId()
  {
    return R.layout.fragment_add_select_model;
  }
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    try
    {
      // Views are looked up in contentView, not in the view returned by the superclass.
      this.typeLabel = ((TextView)this.contentView.findViewById(R.id.select_model_type));
      this.modelList = ((ListView)this.contentView.findViewById(R.id.listview));
      this.nextButton = ((Button)this.contentView.findViewById(R.id.btnNext));

      this.typeSlider = ((CuvedSilderView)this.contentView.findViewById(R.id.layoutPanel_c));

      DisplayMetrics metrics = new DisplayMetrics();
      CurvedViewListener listener;
      // Slider geometry comes from the screen size in pixels. For a 1080×1920 screen, the circle
      // center is (1080, 2*(1920+40)) = (1080, 3920) and the radius is 1920-100 = 1820.
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // The belt is two thirds of the slider's layout height; for example, 150 gives 100.
      int beltWidth = this.typeSlider.getLayoutParams().height;
      this.typeSlider.setItemAlignEdge(true);
      this.typeSlider.setCenter(metrics.widthPixels, 2 * (metrics.heightPixels + 40));
      this.typeSlider.setRadius(metrics.heightPixels - 100);
      this.typeSlider.setBeltWidth(beltWidth * 2 / 3);
      this.typeSlider.setBackGroundColor(-1);
      this.typeSlider.setSlideBarColor(getResources().getColor(R.color.setup_bg_color));
      this.nextButton.setOnClickListener(this.nextClickListener);
      // If wizardData or its hardware list is null, populateModels leaves the maps as they were
      // (empty on first creation), and no slider buttons are added.
      this.wizardData = ((SetupConfig)getValue2("id_wizard_data"));
      this.colorWhite = getResources().getColor(R.color.white);
      this.colorOrange = getResources().getColor(R.color.dlink_orange);
      this.colorBackground = getResources().getColor(R.color.setup_bg_color);
      populateModels();
      this.typeSlider.clearItems();
      listener = new CurvedViewListener();
      // Buttons are added in the order sensor, camera, gateway, plug, and only for categories with
      // at least one model. Each item's index is the category id that updateSelectedType expects.
      // Only the camera button starts orange, matching the initial Camera category.
      if (sensorModels.size() > 0)
      {
            ChildItem typeItem = new ChildItem();
            CircularImageView sliderBtn = new CircularImageView(contentView.getContext());
            sliderBtn.setCircularColor(this.colorWhite);
            sliderBtn.setBgColor(this.colorBackground);
            sliderBtn.setImageResourceID(R.drawable.add_devices_device_model_sensor);
            typeItem.view = sliderBtn;
            typeItem.index = 102;
            typeItem.listener = listener;

            this.typeSlider.addItem(typeItem);
      }
      if (cameraModels.size() > 0)
      {
            ChildItem typeItem = new ChildItem();
            CircularImageView sliderBtn = new CircularImageView(contentView.getContext());
            sliderBtn.setCircularColor(this.colorOrange);
            sliderBtn.setBgColor(this.colorBackground);
            sliderBtn.setImageResourceID(R.drawable.add_devices_device_model_camera);
            typeItem.view = sliderBtn;
            typeItem.index = 100;
            typeItem.listener = listener;
            this.typeSlider.addItem(typeItem);
      }
      if (gatewayModels.size() > 0)
      {
            ChildItem typeItem = new ChildItem();
            CircularImageView sliderBtn = new CircularImageView(contentView.getContext());
            sliderBtn.setCircularColor(this.colorWhite);
            sliderBtn.setBgColor(this.colorBackground);
            sliderBtn.setImageResourceID(R.drawable.add_devices_device_model_gateway);
            typeItem.view = sliderBtn;
            typeItem.index = 101;
            typeItem.listener = listener;
            this.typeSlider.addItem(typeItem);
      }
      if (plugModels.size() > 0) {

            ChildItem typeItem = new ChildItem();
            CircularImageView sliderBtn = new CircularImageView(contentView.getContext());
            sliderBtn.setCircularColor(this.colorWhite);
            sliderBtn.setBgColor(this.colorBackground);
            sliderBtn.setImageResourceID(R.drawable.add_devices_device_model_plug);
            typeItem.view = sliderBtn;
            typeItem.index = 103;
            typeItem.listener = listener;

            this.typeSlider.addItem(typeItem);
      }

      // With two or more buttons the second is centered; for example, sensor, camera, gateway puts
      // camera in the center.
      if (this.typeSlider.getChildViews().size() > 1){
            this.typeSlider.setCenterItemIndex(1);
      } else {
            this.typeSlider.setCenterItemIndex(0);
      }

      this.typeSlider.arrangeItems();
      // The list always starts with cameras; if there are none, it holds only the four blank rows.
      BaseAdapter adapter = buildAdapter("Camera");

      isTablet = false;
      // A smallest width of 600dp or more selects the larger row heights and text sizes.
      if (DeviceUtils.getSmallestWidthDp(getActivity()) >= 600){
            isTablet = true;
      }
      if (isTablet) {
            itemHeight = 55;
            selectedItemHeight = 60;
            centerItemHeight = 75;
            smallTextSize = 18;
            mediumTextSize = 24;
            largeTextSize = 30;
      } else {
            itemHeight = 40;
            selectedItemHeight = 50;
            centerItemHeight = 60;
            smallTextSize = 14;
            mediumTextSize = 18;
            largeTextSize = 24;
      }
      modelList.setDivider(new ColorDrawable(getResources().getColor(R.color.dark_gray_99)));
      modelList.setDividerHeight(1);
      this.modelList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                     // When scrolling stops, the list scrolls to the row onScroll last recorded at
                     // the top; position 0 and the initial -1 are left alone.
                     if (selectedPosition > 0){
                       modelList.smoothScrollToPosition(selectedPosition);
                     }
                 }
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                 // Restyling runs only when the top row changes. That includes the first pass
                 // after an adapter is set, because selectedPosition is then -1.
                 if (selectedPosition != firstVisibleItem){
                      float scale = getResources().getDisplayMetrics().density;
                      int orangeColor = getResources().getColor(R.color.dlink_orange);
                      int grayColor = getResources().getColor(R.color.dark_gray_55);
                      int diff = 0;
                      int listHeight = modelList.getHeight();
                      // shrink the rows when the list is too short to show all five at full height
                      if(listHeight > 0){
                            // Example on a phone: maxHeight is (40+50)*2+60 = 240 dp. A 200 dp
                            // list gives diff (240-200)/5 = 8, so the five rows become 32, 42, 52,
                            // 42 and 32 dp, which fills exactly 200.
                            float dpHeight = listHeight / scale;
                            int maxHeight = (itemHeight + selectedItemHeight) * 2 + centerItemHeight;
                            if(dpHeight < maxHeight){
                                  diff = (int) ((maxHeight - dpHeight) / 5);
                            }
                      }

                      // Child i counts from the first visible row, so i == 2 is the center row
                      // that Next reads. It gets the largest height and orange text; rows 1 and 3
                      // get the medium size, rows 0 and 4 the small size, and any further rows a
                      // text size two below small.
                      for (int i = 0; i < visibleItemCount; i++) {
                                if(view.getChildAt(i) != null){
                                      View listItem = view.getChildAt(i);
                                      ViewGroup.LayoutParams params = listItem.getLayoutParams();
                                      TextView text = (TextView)listItem.findViewById(R.id.text);
                                      if(i == 0 || i == 4){
                                            params.height = (int)((itemHeight - diff) * scale);
                                            listItem.requestLayout();
                                            text.setTextColor(grayColor);
                                            text.setTextSize(smallTextSize);
                                      }else if(i == 1 || i == 3){
                                            params.height = (int)((selectedItemHeight - diff) * scale);
                                            listItem.requestLayout();
                                            text.setTextColor(grayColor);
                                            text.setTextSize(mediumTextSize);
                                      }else if(i == 2){
                                            params.height = (int)((centerItemHeight - diff) * scale);
                                            listItem.requestLayout();
                                            text.setTextColor(orangeColor);
                                            text.setTextSize(largeTextSize);
                                      }else{
                                            params.height = (int)((itemHeight - diff) * scale);
                                            listItem.requestLayout();
                                            text.setTextColor(grayColor);
                                            text.setTextSize(smallTextSize - 2);
                                      }
                                }
                       }

                      // A pass with no visible rows leaves selectedPosition unchanged.
                      if (visibleItemCount != 0){
                            selectedPosition = firstVisibleItem;
                      }
                 }
            }
      });

      // The adapter is set after the scroll listener so that its first layout goes through
      // onScroll.
      modelList.setAdapter(adapter);
      // The click runs with selectedPosition still -1, so it reads blank row 1; before the model
      // lookup, it still sets wizardData.label to "" and setupName to "Camera".
      this.nextButton.performClick();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return view;
  }

  /**
   * Rebuilds modelItems for one category and wraps it in a SimpleAdapter that binds each row's
   * "text" value to R.id.text.
   */
  private BaseAdapter buildAdapter(String category){
        Set keySet = null;
        if(modelItems != null){
              modelItems.clear();
        }
        // Category names match ignoring case here; any other name returns null without building
        // rows.
        if(category.equalsIgnoreCase("Camera")){
              keySet = cameraModels.keySet();
        }else if(category.equalsIgnoreCase("Gateway")){
              keySet = gatewayModels.keySet();
        }else if(category.equalsIgnoreCase("Sensor")){
              keySet = sensorModels.keySet();
        }else if(category.equalsIgnoreCase("Plug")){
              keySet = plugModels.keySet();
        }else{
              return null;
        }

        List sortedItems = new ArrayList(keySet);

        // Sorting uses String natural order, by character code; for example, "B10" and "A20"
        // become A20, B10, and uppercase names sort before lowercase ones.
        Collections.sort(sortedItems);

        modelItems = new ArrayList();

        // two empty rows at each end let the first and last models reach the center row
        Map dummyItem = new HashMap();
        // One map instance serves all four padding rows.
        dummyItem.put("text", "");
        modelItems.add(dummyItem);
        modelItems.add(dummyItem);

        // Each model name becomes its own row map, so two models give six rows in all, and the top
        // row can only center a model at positions 0 to count-1.
        for (Iterator iterator = sortedItems.iterator(); iterator.hasNext(); ) {
              String sortedItem = (String) iterator.next();
              Map map = new HashMap();
              map.put("text", sortedItem);
              modelItems.add(map);
        }

        modelItems.add(dummyItem);
        modelItems.add(dummyItem);

        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), modelItems, R.layout.fragment_model_list_item,
                    new String[] { "text" },
                    new int[] { R.id.text });

        return simpleAdapter;
  }

  private void populateModels(){
        // Without wizardData or a hardware list, the four maps keep whatever they held.
        if((wizardData == null) || (wizardData.hardwareList == null)){
              return ;
        }
        cameraModels.clear();
        gatewayModels.clear();
        sensorModels.clear();
        plugModels.clear();
        for (int i = 0; i < wizardData.hardwareList.size(); ++i){
              SetupConfig.HardwareEntry hw = wizardData.hardwareList.get(i);
              HashMap models = null;
              // Category names must match exactly, including case; entries with any other category
              // are skipped.
              if(hw.category.compareTo("Camera") == 0){
                    models = cameraModels;
              }else if(hw.category.compareTo("Gateway") == 0){
                    models = gatewayModels;
              }else if(hw.category.compareTo("Sensor") == 0){
                    models= sensorModels;
              }else if(hw.category.compareTo("Plug") == 0){
                    models = plugModels;
              }else{
                    continue;
              }
              // Entries are grouped by mode, and within a mode the first entry for a given
              // hardwareName is kept. For example, (X, A1), (X, B1), (X, A1) gives X mapped to
              // {A1, B1}, so Next opens the version picker for X.
              if(models.containsKey(hw.mode)){
                    HashMap hwVersions = (HashMap)models.get(hw.mode);
                    if(!hwVersions.containsKey(hw.hardwareName)){
                          hwVersions.put(hw.hardwareName, hw);
                          models.put(hw.mode, hwVersions);
                    }
              }else{
                    HashMap hwVersions = new HashMap();
                    hwVersions.put(hw.hardwareName, hw);
                    models.put(hw.mode, hwVersions);
              }
        }
  }

  /**
   * Shows a progress indicator and registers a DeviceCallback on the shared ADProtocolManager.
   * Whichever callback fires dismisses the indicator: directly on success, or through
   * showErrorDialog on failure.
   */
  protected final void startGatewayCheck() {
        showProgress("");
        adProtocolManager = ADProtocolManager.getInstance(getActivity());
        adProtocolManager.setDeviceCallback(new ADProtocolManager.DeviceCallback() {
              @Override
              public final void onDeviceInfo(SyncRequest sr) {
                    try{
                          // The gateway info is stored under "id_gateway_info" before the screen
                          // change is posted.
                          putValue("id_gateway_info", sr);
                          // Dismissal and the fragment transaction are posted to handler instead
                          // of running on the callback's thread.
                          handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                      dismissProgress();
                                      // Modes containing "122" get the remove-case screen; all
                                      // others go to PowerOnZwave.
                                      if(wizardData.selectedMode.contains("122")){
                                            addFragmentWithAnim(new RemoveCaseZwaveFragment(), "RemoveCaseZwave",
                                                    R.anim.slide_right_in, R.anim.slide_right_out,
                                                    R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                                      }else{
                                            addFragmentWithAnim(new PowerOnZwaveFragment(), "PowerOnZwave",
                                                    R.anim.slide_right_in, R.anim.slide_right_out,
                                                    R.anim.slide_right_back_in, R.anim.slide_right_back_out);
                                      }
                                }
                          });
                    }catch(Exception e){
                          e.printStackTrace();
                    }
              }

              @Override
              public final void onDeviceNotFound() {
                    // Not-found and device-error results share the no-hub message; only a timeout
                    // uses the unable-to-connect message.
                    Logger.error("SelectModel", "gatewayNotExist", "No gateway existed");
                    showErrorDialog(getString(R.string.pop_title_no_hub), getString(R.string.pop_msg_no_hib));
              }

              @Override
              public final void onDeviceTimeout() {
                    Logger.error("SelectModel", "gatewayNotExist", "No gateway is online");
                    showErrorDialog(getString(R.string.pop_title_unable_connect_hub), getString(R.string.pop_msg_unable_connect_hub));
              }

              @Override
              public final void onDeviceError(int error) {
                    Logger.error("SelectModel", "gatewayError", "error = " + error);
                    showErrorDialog(getString(R.string.pop_title_no_hub), getString(R.string.pop_msg_no_hib));
              }
      });
  }

  protected final void showErrorDialog(String title, String msg) {
        // Dismissing progress here covers every failure callback of the gateway check.
        dismissProgress();
        String posButton = getString(R.string.pop_btn_ok);

        if(dialog != null){
              dialog.dismiss();
        }

        dialog = ((BaseDialogActivity)getActivity()).createAlertDialog(title, msg,
                    posButton, "", true,
                    false, new CustomDialog.ClickListener(){

                @Override
                public final void onViewClick(View v) {
                      // Only the top button dismisses the dialog; item clicks are ignored.
                      if (v.getId() == R.id.buttonTop){
                            dialog.dismiss();
                      }
                }

              @Override
              public final void onItemClick2(AdapterView<?> adapter, int position) {
            }
        });
        dialog.show();
  }

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  protected final void onOkClick()
  {
  }

  @Override
  protected final void onBottomLeftClick()
  {
  }

  @Override
  protected final void onBottomRightClick()
  {
  }

  /**
   * No bottom bar configuration is supplied, and the base-class click hooks around this method do
   * nothing on this screen.
   */
  @Override
  protected final FragmentBaseEx.BottomBarConfig getBottomBarConfig()
  {
    return null;
  }

  @Override
  protected final void onLeftClick()
  {
  }

  @Override
  protected final void onRightClick()
  {
  }
  /**
   * Switches the list to the category whose id was tapped. Tapping the current Camera, Sensor or
   * Gateway button returns at once; plug is not part of that test, so each plug tap rebuilds the
   * plug list. An unknown id is logged and changes nothing.
   */
  protected final void updateSelectedType(int id){
        if(((id == CAMERA_ID) && (category.equalsIgnoreCase("Camera")))
                  || ((id == SENSOR_ID) && (category.equalsIgnoreCase("Sensor")))
                  || ((id == GATEWAY_ID) && (category.equalsIgnoreCase("Gateway"))))
        {
              return;
        }

        ArrayList<ChildItem> childViews = typeSlider.getChildViews();

        BaseAdapter adapter = null;

        if(id == CAMERA_ID){
              category = "Camera";
              typeLabel.setText(getString(R.string.item_title_type_camera));
              adapter = buildAdapter("Camera");
        }else if(id == SENSOR_ID){
              category = "Sensor";
              typeLabel.setText(getString(R.string.setup_type_sensor));
              adapter = buildAdapter("Sensor");
        }else if(id == GATEWAY_ID){
              category = "Gateway";
              typeLabel.setText(getString(R.string.item_title_type_gateway));
              adapter = buildAdapter("Gateway");
        }else if(id == PLUG_ID){
              category = "Plug";
              typeLabel.setText(getString(R.string.setup_type_plug));
              adapter = buildAdapter("Plug");
        }else{
              Logger.debug("SelectModel", "updateSelectedView", "id = " + id);
              return;
        }

        // Resetting to -1 makes onScroll restyle the rows for the new adapter; until a top row is
        // recorded, Next reads blank row 1.
        selectedPosition = -1;
        modelList.setAdapter(adapter);

        // Slider buttons are recolored by matching their index to the id: the tapped category
        // turns orange and all others turn white.
        for (int i = 0; i < childViews.size(); ++i){
              ChildItem child = childViews.get(i);
              if (child.view instanceof CircularImageView) {
                    CircularImageView sliderBtn = (CircularImageView)child.view;
                    boolean isSelected = (id == child.index);
                    if (isSelected) {
                          sliderBtn.setCircularColor(this.colorOrange);
                    } else {
                          sliderBtn.setCircularColor(this.colorWhite);
                    }
                    sliderBtn.invalidate();
              }
        }
  }
  /**
   * Slider callbacks: only a click acts, passing hitIndex to updateSelectedType as a category id;
   * selection and scroll events are ignored.
   */
  final class CurvedViewListener extends OnSliderListener {

        @Override
        public final void OnItemSelected(int hitIndex) {

        }

        @Override
        public final void OnItemClicked(int hitIndex) {
              Logger.info("SelectModel", "OnUpdateCurvedView", "id = " + hitIndex);
              updateSelectedType(hitIndex);
         }

        @Override
        public final void OnItemScrolled(int index, int progress) {

        }
  }

}
