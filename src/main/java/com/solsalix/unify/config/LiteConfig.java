/*
 * Loads one JSON configuration into a shared map and builds typed views from it: device models per
 * category and hardware, third-party app entries for phones and tablets, and feature settings.
 * loadConfig must run first. It stores the parsed map in static state, then fills each static list
 * only while that list is still null, so later loads reuse earlier results. getValue and
 * findNested answer dotted-path lookups against that map, and every parse step and category check
 * goes through them. findDeviceModel and getFeatureIdsForMode then pick entries from the parsed
 * data.
 */
package com.solsalix.unify.config;

import com.drarano.framework.http.JsonConverter;
import com.drarano.framework.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * DeviceModel, AppInfo and FeatureConfig are inner classes, so creating them needs an enclosing
 * instance such as the one getInstance returns; the parsed data itself lives in static fields
 * shared by every caller.
 */
public final class LiteConfig implements Serializable {
    
	private final String tag = "LiteCfg";	
	private static LiteConfig instance = null;
	/**
	 * Holds whatever the last fromJson call returned, even when that is null or not a map.
	 */
	private static Object rawConfig = null;
	/**
	 * Root map for every lookup. It is replaced only by a non-null parse result, so a load that
	 * yields null leaves the previous map in place.
	 */
	private static HashMap<String, Object> configMap = null;
	/**
	 * Written on the singleton by loadConfig, whichever instance the call is made on.
	 */
	private String configName;

	/**
	 * Filled by parseDevices with one entry per model and hardware pair, in the category order
	 * loadConfig uses; null until a load gets through stage 1.
	 */
	public static ArrayList<DeviceModel> deviceModels = null;
	/**
	 * This list and tabletApps are created and filled together by parse3rdApps, and reset together
	 * if that stage throws.
	 */
	public static ArrayList<AppInfo> gphoneApps = null;
	public static ArrayList<AppInfo> tabletApps = null;
	
	/**
	 * Built and filled by parseFeatures; stays null until a load completes stage 3.
	 */
	public static FeatureConfig featureConfig = null;
	
	private LiteConfig() {
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static LiteConfig getInstance() {
		if (instance == null) {
			instance = new LiteConfig();
		}
		return instance;
	}

	/**
	 * load JSON config 
	 * @return the loaded config object, or null
	 */
	public final Object loadConfig(String jsonFileName) {
		Object obj = null;
		// Records which block is running so the catch resets only that block's fields; blocks that
		// finished before a failure keep their data.
		int stage = 0;
		
		LiteConfig.getInstance().configName = jsonFileName;

		try {
			// A ClassCastException from the map cast, or any exception thrown while parsing, goes
			// to the catch, which logs it and returns null.
			obj = JsonConverter.fromJson(jsonFileName);
			rawConfig = obj;
			if (rawConfig != null) {
				configMap = (HashMap<String, Object>) rawConfig;
			}

			if (configMap != null) {
				// Each block runs only while its field is still null, so later loads never
				// re-parse a completed block. This order sets the order of deviceModels, which findDeviceModel scans
				// for the first match.
				if (deviceModels == null) {
					stage = 1;
					deviceModels = new ArrayList<DeviceModel>();
					parseDevices("Camera");
					parseDevices("Router");
					parseDevices("NAS");
					parseDevices("NVR");
					parseDevices("OTHER");
					parseDevices("Gateway");
					parseDevices("Sensor");
					parseDevices("Plug");
				}

				// Both app lists must be null for this block to run, because a single pass fills
				// both of them.
				if (gphoneApps == null && tabletApps == null) {
					stage = 2;
					gphoneApps = new ArrayList<AppInfo>();
					tabletApps = new ArrayList<AppInfo>();
					parse3rdApps();
				}

				if (featureConfig == null) {
					stage = 3;
					featureConfig = new FeatureConfig();
					parseFeatures();
				}

			}

			return obj;
		} catch (Exception ex) {
			Logger.info(tag, "loadConfig", "load failed: " + ex);
			// Example: if parseDevices throws while reading the NAS category, stage is 1 and
			// deviceModels goes back to null, so the next load re-parses every category from the
			// start. rawConfig and configMap still hold the new map.
			if (stage == 1) {
				deviceModels = null;
			} else if (stage == 2) {
				gphoneApps = null;
				tabletApps = null;
			} else if (stage == 3) {
				featureConfig = null;
			}
			return null;
		}

	}
	
	/**
	 * Returns null when no config is loaded or name is null; otherwise returns the value at the
	 * dotted path, e.g. "Device.Camera" gives the Camera category map.
	 */
	public static Object getValue(String name) {
		Object value = null;

		if (configMap != null && name != null) {
			value = findNested(configMap, name);
		}	
		return value;
	}

	/**
	 * Walks one segment per pass. "Device.Camera.X" reads dict["Device"], then ["Camera"], then
	 * returns ["X"]. A non-map value in the middle of the path throws ClassCastException.
	 */
	private static Object findNested(HashMap<String, Object> dict, String key) {
		String local;
		
		while (dict != null && key != null) {
			if (key.contains(".")) {
				// Splits at the first dot, so "A.B.C" becomes local "A" and key "B.C". A missing
				// segment sets dict to null, which ends the loop and returns null.
				int lastIndex = key.indexOf(".");
				local = key.substring(0, lastIndex);
				key = key.substring(lastIndex + 1);
				dict = (HashMap<String, Object>) dict.get(local);
			} else {
				return dict.get(key);
			}
		}
		return null;
	}
		
	/**
	 * Each isX check below delegates to containsModel with its own category path under Device.
	 */
	public static boolean isCamera(String modelName) {
		return containsModel(modelName, "Device.Camera");
	}
	
	public static boolean isRouter(String modelName) {
		return containsModel(modelName, "Device.Router");
	}
	
	public static boolean isNas(String modelName) {
		return containsModel(modelName, "Device.NAS");
	}
	
	public static boolean isNvr(String modelName) {
		return containsModel(modelName, "Device.NVR");
	}
	
	public static boolean isOther(String modelName) {
		return containsModel(modelName, "Device.OTHER");
	}
	
	public static boolean isGateway(String modelName) {
		return containsModel(modelName, "Device.Gateway");
	}
	
	public static boolean isSensor(String modelName) {
		return containsModel(modelName, "Device.Sensor");
	}
	
	public static boolean isPlug(String modelName) {
		return containsModel(modelName, "Device.Plug");
	}
	
	/**
	 * Returns true when categoryKey names a map that has a key equal to modelName, ignoring case.
	 * A missing category or a null modelName gives false. A non-map value at categoryKey throws
	 * ClassCastException.
	 */
	private static boolean containsModel(String modelName, String categoryKey) {
		boolean ret = false;
		
		if (configMap != null) {
			Object obj = findNested(configMap, categoryKey);
			if (obj != null) {
				HashMap<String, Object> categoryMap = (HashMap<String, Object>) obj;
				if (categoryMap != null) {
					Iterator itrModel = categoryMap.keySet().iterator();
					while (itrModel.hasNext()) {
						String uaName = (String) itrModel.next();
						if (uaName.equalsIgnoreCase(modelName)) {
							return true;
						}
					}
				}
			}
			
		}
		
		return ret;
	}
	
	/**
	 * Returns the static list itself, not a copy; it is null until a device parse succeeds.
	 */
	public static ArrayList<DeviceModel> getDeviceModels() {
		return deviceModels;
	}
	
	public static FeatureConfig getFeatureConfig() {
		return featureConfig;
	}
	
	/**
	 * Copies id lists and item descriptors from the UAPConfig.item_types subtree into
	 * featureConfig, and any absent section leaves its list empty. Values are cast to the types
	 * below, so a JSON value of another type throws, and loadConfig then discards featureConfig.
	 */
	private static void parseFeatures() {
				
		if (featureConfig != null) {
						
			// Read once here for the function type, setting and status arrays further down; each
			// feature_avail block looks up its own path.
			HashMap<String, Object> itemTypes = (HashMap<String, Object>) LiteConfig.getValue("UAPConfig.item_types");
			
			//schedule
			HashMap<String, Object> scheduleItem = (HashMap<String, Object>) LiteConfig.getValue("UAPConfig.item_types.feature_avail.schedule");
			if (scheduleItem != null) {
				List<Integer> settings = (List<Integer>) scheduleItem.get("setting");
				if (settings != null) {
					for (Integer id : settings) {
						featureConfig.schedule.values.add(id);
					}
				}
			}
			
			//policy
			HashMap<String, Object> policyItem = (HashMap<String, Object>) LiteConfig.getValue("UAPConfig.item_types.feature_avail.policy");
			if (policyItem != null) {
				List<Integer> settings = (List<Integer>) policyItem.get("setting");
				List<Integer> statuses = (List<Integer>) policyItem.get("status");
				if (settings != null) {
					for (Integer id : settings) {
						featureConfig.policy.settingIds.add(id);
					}
				}
				if (statuses != null) {
					for (Integer id : statuses) {
						featureConfig.policy.statusIds.add(id);
					}
				}
			}
			
			//oneclick
			HashMap<String, Object> oneClickItem = (HashMap<String, Object>) LiteConfig.getValue("UAPConfig.item_types.feature_avail.oneclick");
			if (oneClickItem != null) {
				List<Integer> settings = (List<Integer>) oneClickItem.get("setting");
				if (settings != null) {
					for (Integer id : settings) {
						featureConfig.oneClick.settingIds.add(id);
					}
				}
			}
			
			HashMap<String, Object> deviceInfo = (HashMap<String, Object>) LiteConfig.getValue("UAPConfig.item_types.feature_avail.device_info");
			if (deviceInfo != null) {
				
				Object statuses = deviceInfo.get("status");
				if (statuses != null) {
					for (Integer id : (List<Integer>)statuses) {
						featureConfig.deviceInfoStatus.add(id);
					}
				}
				
				Object settings = deviceInfo.get("setting");
				if (settings != null) {
					for (Integer id : (List<Integer>)settings) {
						featureConfig.deviceInfoSettings.add(id);
					}
				}
			}	
			
			if (itemTypes != null) {
				// Each entry becomes a FunctionType, and any field missing from the entry stays at
				// 0 or null.
				List<HashMap<String, Object>> functionTypes = (List<HashMap<String, Object>>) itemTypes.get("funcion_type");
				if (functionTypes != null) {
					for (HashMap<String, Object> item : functionTypes) {
						FeatureConfig.FunctionType funcType = featureConfig.new FunctionType();
						if (item.get("id") != null) {
							funcType.functionId = (Integer) item.get("id");
						}
						
						if (item.get("name") != null) {
							funcType.functionName = (String) item.get("name");
						}
						
						if (item.get("icon") != null) {
							funcType.iconName = (String) item.get("icon");
						}
						
						if (item.get("unit") != null) {
							funcType.unitName= (String) item.get("unit");
						}
						
						featureConfig.functionTypes.add(funcType);
					}
				}
				
				//settings
				List<HashMap<String, Object>> settings = (List<HashMap<String, Object>>) itemTypes.get("setting");
				if (settings != null) {
					for (HashMap<String, Object> item : settings) {
						FeatureConfig.FeatureSetting fs = featureConfig.new FeatureSetting();
						
						if (item.get("id") != null) {
							fs.settingId = (Integer) item.get("id");
						}
						
						if (item.get("type") != null) {
							fs.settingType = (Integer) item.get("type");
						}
						
						if (item.get("f_type") != null) {
							fs.featureType = (Integer) item.get("f_type");
						}
						
						if (item.get("range") != null) {
							fs.valueRange = (List<Integer>) item.get("range");
						}
						
						if (item.get("step") != null) {
							fs.stepValues = (List<Integer>) item.get("step");
						}
						
						featureConfig.settings.add(fs);
					}
				}
				
				//statuses
				List<HashMap<String, Object>> statuses = (List<HashMap<String, Object>>) itemTypes.get("status");
				if (statuses != null) {
					for (HashMap<String, Object> item : statuses) {
						FeatureConfig.FeatureSetting fs = featureConfig.new FeatureSetting();
						
						if (item.get("id") != null) {
							fs.settingId = (Integer) item.get("id");
						}
						
						if (item.get("type") != null) {
							fs.settingType = (Integer) item.get("type");
						}
						
						if (item.get("f_type") != null) {
							fs.featureType = (Integer) item.get("f_type");
						}
						
						if (item.get("range") != null) {
							fs.valueRange = (List<Integer>) item.get("range");
						}
						
						if (item.get("step") != null) {
							fs.stepValues = (List<Integer>) item.get("step");
						}
						
						if (item.get("unit") != null) {
							fs.unitName = (String) item.get("unit");
						}
						
						if (item.get("d_cond") != null) {
							fs.dCondition = (Integer) item.get("d_cond");
						}
						
						featureConfig.statuses.add(fs);
					}
				}			
			}

		}
	}
	
	/**
	 * Adds one DeviceModel per hardware entry of each model in the category, so a model with two
	 * hardware entries yields two DeviceModels that share the same app arrays. Each model needs
	 * all five app lists and a Hardware map; if one is missing, NullPointerException aborts the
	 * whole device stage.
	 */
	private void parseDevices(String category) {

		//prefix carries over to later hardware entries that have none
		String ssidPrefix = "";
		String key = "Device." + category;
		HashMap<String, Object> devices = (HashMap<String, Object>) LiteConfig.getValue(key);
		if (devices != null) {
			
			//model level
			for (String modelName : devices.keySet()) {
				
				//-----------------------------------
				//get device config
				//-----------------------------------
				key = "Device." + category + "." + modelName + "." + "Config";
				
				ArrayList<String> list = (ArrayList<String>) LiteConfig.getValue(key + "." + "aOSComingSoon");
				String[] comingSoonApps = list.toArray(new String[list.size()]);
				
				list = (ArrayList<String>) LiteConfig.getValue(key + "." + "iPhone_app");
				String[] iphoneApps = list.toArray(new String[list.size()]);
				
				list = (ArrayList<String>) LiteConfig.getValue(key + "." + "iPad_app");
				String[] ipadApps = list.toArray(new String[list.size()]);
				
				list = (ArrayList<String>) LiteConfig.getValue(key + "." + "Gphone_app");
				String[] gphoneApps = list.toArray(new String[list.size()]);
				
				list = (ArrayList<String>) LiteConfig.getValue(key + "." + "Gtablet_app");
				String[] gtabletApps = list.toArray(new String[list.size()]);
								
				//----------------------------------
				//get hardware level
				//----------------------------------
				String hkey = "Device." + category + "." + modelName + "." + "Hardware";
				HashMap<String, Object> hardwares = (HashMap<String, Object>) LiteConfig.getValue(hkey);
				for (String hw : hardwares.keySet()) {
					
					String xhdpiIcon;
					String hdpiIcon;
					String mdpiIcon;
					Map<String, String[]> stringToWizard;
					Map<String, Integer[]> stringToFeature;
					String pushSub;

					String hardwareType = hw;
					
					//get hardware icon values
					key = hkey + "." + hardwareType + "." ;
					xhdpiIcon = (String) LiteConfig.getValue(key + "xhdpi");
					hdpiIcon = (String) LiteConfig.getValue(key + "hdpi");
					mdpiIcon = (String) LiteConfig.getValue(key + "mdpi");
					stringToWizard = (Map<String, String[]>) LiteConfig.getValue(key + "Setup_qig");
					stringToFeature = (Map<String, Integer[]>) LiteConfig.getValue(key + "Feature");
					pushSub = (String) LiteConfig.getValue(key + "Push_sub");
					
					Object object = LiteConfig.getValue(key + "SSID_Prefix");
					if (object != null)
						ssidPrefix = (String) object;	
					
					// this.new supplies the enclosing instance that the inner DeviceModel class
					// requires.
					DeviceModel model = this.new DeviceModel(category, modelName, 
									comingSoonApps, iphoneApps, ipadApps, gphoneApps, gtabletApps,
									hardwareType, xhdpiIcon, hdpiIcon, mdpiIcon, stringToWizard, stringToFeature, pushSub, ssidPrefix);
					deviceModels.add(model);
					
				}
				
			}
			
			// The count is the running total across all categories parsed so far, not this
			// category alone.
			Logger.info(tag, "parseDevice", "category=" + category + " device total count=" + deviceModels.size());
		}
	}

	/**
	 * Reads only the Gphone_app and Gtablet_app bundles under 3RDApp, matched ignoring case, and
	 * makes one AppInfo per app name. Each app needs an IntroPage list, or toArray throws and the
	 * app stage is reset.
	 */
	private void parse3rdApps() {
		
		String key = "3RDApp";
		HashMap<String, Object> app3rdBundles = (HashMap<String, Object>) LiteConfig.getValue(key);
		
		if (app3rdBundles != null) {
			
			for (String bundle : app3rdBundles.keySet()) {
				
				//get App bundle
				if (bundle.equalsIgnoreCase("Gphone_app") || bundle.equalsIgnoreCase("Gtablet_app")) {
					
					//get App info
					key = "3RDApp" + "." + bundle;
					HashMap<String, Object> app3rdInfos = (HashMap<String, Object>) LiteConfig.getValue(key);
					
					for (String app3rdInfo : app3rdInfos.keySet()) {
						
						//app info
						String appName;
						String component;
						String className;
						String action;
						String xhdpiIcon;
						String hdpiIcon;
						String mdpiIcon;
						String[] introPage;
						String lid;
																		
						appName = app3rdInfo;						
							
						key = "3RDApp" + "." + bundle + "." + appName + ".";
						component = (String) LiteConfig.getValue(key + "component");
						className = (String) LiteConfig.getValue(key + "class");
						action = (String) LiteConfig.getValue(key + "action");
						xhdpiIcon = (String) LiteConfig.getValue(key + "xhdpi");
						hdpiIcon = (String) LiteConfig.getValue(key + "hdpi");
						mdpiIcon = (String) LiteConfig.getValue(key + "mdpi");										
						
						ArrayList<String> list = (ArrayList<String>) LiteConfig.getValue(key + "IntroPage");
						introPage = list.toArray(new String[list.size()]);
						
						lid = (String) LiteConfig.getValue(key + "LID");
						
						//build AppInfo
						if (bundle.equalsIgnoreCase("Gphone_app"))
						{
							AppInfo appInfo = this.new AppInfo(appName, component, className, action, xhdpiIcon, hdpiIcon, mdpiIcon, introPage, lid);
							gphoneApps.add(appInfo);

						}
						else if (bundle.equalsIgnoreCase("Gtablet_app"))
						{
							AppInfo appInfo = this.new AppInfo(appName, component, className, action, xhdpiIcon, hdpiIcon, mdpiIcon, introPage, lid);
							tabletApps.add(appInfo);	
						}

					}

				}				
						
			}
			
			// Logs only the tablet list size.
			Logger.info(tag, "parse3RDApp", "3RD AppList size=" + tabletApps.size());
		}
	}
	
	/**
	 * The first pass needs an equal name and the same hardware initial; the second pass takes the
	 * first entry with an equal name. Example: for name "M" and HW "B2", with entries M/A1 then
	 * M/B1, the result is M/B1; for HW "C1" it is M/A1. Throws NullPointerException if
	 * deviceModels is still null or name is null.
	 */
	public static DeviceModel findDeviceModel(String name, String HW) {
		
		//find exactly match name and hardware.
		DeviceModel matchModel = null;
		for (DeviceModel dm : deviceModels) {
			if (name.equals(dm.name)) {
				if (getInitial(HW).equals(getInitial(dm.hardwareType))) {
					matchModel = dm;
					return matchModel;
				}
			}
		}
		
		//if not found exact match one
		if (matchModel == null) {
			//try to find only name matched model
			for (DeviceModel dm : deviceModels) {
				if (name.equals(dm.name)) {
					matchModel = dm;		
					break;
				}
			}			
		}
		
		return matchModel;
	}
	
	/**
	 * Uses the text after the first "=", lowercased, as the key, so "mode=Night" looks up "night";
	 * a null or empty mode uses "default". If the chosen key holds no ArrayList, it falls back to
	 * "default". Returns null when the model has no features or neither key holds a list.
	 */
	public static List<Integer> getFeatureIdsForMode(DeviceModel model, String mode) {
		List<Integer> featureIds = null;
		String feature_key = "default";
		
		if (model.features == null || model.features.size() == 0) {
			return featureIds;
		}
		
		Map<String, Integer[]> featureMap = model.features;
				

		if (mode == null || mode.equals("")) {
			feature_key = "default";
		} else {
			//find =
			int pos = mode.indexOf("=");
			if (pos >= 0) {
				mode = mode.substring(pos+1);
			}
			
			feature_key = mode.toLowerCase();
		}
		
		Object obj = featureMap.get(feature_key);
		if (obj instanceof ArrayList<?>) {
			featureIds = (ArrayList<Integer>) obj;
		}
		
		//find feature
		if (featureIds == null) {
			obj = model.features.get("default");
			if (obj instanceof ArrayList<?>) {
				featureIds = (ArrayList<Integer>) obj;
			}
		}		


		return featureIds;
	}
	
	/**
	 * Each family check below compares the exact, case-sensitive model string against a fixed set;
	 * a null hwModel throws NullPointerException.
	 */
	public static boolean isDcs942Family(String hwModel) {

		boolean familyFlag = false;

		if (hwModel.equals("DCS-942L") || hwModel.equals("DCS-5211L") || hwModel.equals("DCS-5222L") || hwModel.equals("DCS-6004L")
				|| hwModel.equals("DCS-942LB1")) {

			familyFlag = true;
		}

		return familyFlag;
	}

	public static boolean isDcs1100Family(String hwModel) {

		boolean familyFlag = false;

		if (hwModel.equals("DCS-1100") || hwModel.equals("DCS-1100L") || hwModel.equals("DCS-1130") || hwModel.equals("DCS-1130L")
				|| hwModel.equals("DCS-5230") || hwModel.equals("DCS-5230L")) {

			familyFlag = true;
		}

		return familyFlag;
	}

	public static boolean isDcs940L(String hwModel) {

		boolean familyFlag = false;

		if (hwModel.equals("DCS-940L")) {
			familyFlag = true;
		}

		return familyFlag;
	}

	public static boolean isDcs931Family(String hwModel) {

		boolean familyFlag = false;

		if (hwModel.equals("DCS-931L") || hwModel.equals("DCS-933L") || hwModel.equals("DCS-5020L")) {

			familyFlag = true;
		}

		return familyFlag;
	}

	/**
	 * Works as an inverse check: it returns true for every string outside its fixed exclusion set,
	 * including unknown models.
	 */
	public static boolean isSupportedDcs(String hwModel) {

		boolean supportFlag = false;

		if (!hwModel.equals("DCS-1100") && !hwModel.equals("DCS-1100L") && !hwModel.equals("DCS-1130") && !hwModel.equals("DCS-1130L")
				&& !hwModel.equals("DCS-940L")) {

			supportFlag = true;
		}

		return supportFlag;
	}

	public static boolean isDcs5222Family(String hwModel) {

		boolean familyFlag = false;

		if (hwModel.equals("DCS-5222L") || hwModel.equals("DCS-5211L") || hwModel.equals("DCS-942L")) {

			familyFlag = true;

		}

		return familyFlag;
	}

	/**
	 * Null, empty and "default" all count as "A", so a default hardware entry matches any hardware
	 * starting with A. Otherwise it returns the first character uppercased, e.g. "b1" gives "B".
	 */
	private static String getInitial(String name) {
		
		if (name == null || name.equals("") || name.equals("default"))
			return "A";
		
		return name.toUpperCase().substring(0, 1);
	}

	/**
	 * Holds one model and hardware pairing. features maps a mode key to feature ids and is read by
	 * getFeatureIdsForMode.
	 */
	public final class DeviceModel {

		public final String category;
		public final String name;
		public final String[] comingSoonApps;
		public final String[] iphoneApps;
		public final String[] ipadApps;
		public final String[] gphoneApps;
		public final String[] gtabletApps;
		
		public final String hardwareType;
		public final String xhdpiIcon;
		public final String hdpiIcon;
		public final String mdpiIcon;
		public final Map<String, String[]> setupQig;
		
		public final Map<String, Integer[]> features;
		public final String pushSub;
		public final String ssidPrefix;
		
		public DeviceModel(String category, String name, String[] comingSoonApps, String[] iphoneApps, String[] ipadApps,
						String[] gphoneApps, String[] gtabletApps, String hardwareType, String xname, String hname, String mname,
						Map<String, String[]> stringToWizard, Map<String, Integer[]> stringToFeature, String pushSub, String SSIDPrefix) {
			
			this.category = category;
			this.name = name;
			this.comingSoonApps = comingSoonApps;
			this.iphoneApps = iphoneApps;
			this.ipadApps = ipadApps;
			this.gphoneApps = gphoneApps;
			this.gtabletApps = gtabletApps;
			
			this.hardwareType = hardwareType;
			this.xhdpiIcon = xname;
			this.hdpiIcon = hname;
			this.mdpiIcon = mname;
			this.setupQig = stringToWizard;
			this.features = stringToFeature;
			this.pushSub = pushSub;
			this.ssidPrefix = SSIDPrefix;
		}
	}

	public final class AppInfo {
		
		public final String appName;
		public final String component;
		public final String className;
		public final String action;
		public final String xhdpiIcon;
		public final String hdpiIcon;
		public final String mdpiIcon;
		public final String[] introPages;
		public final String lid;
		
		public AppInfo(String name, String component, String className, String action, String xhdIcon,
						String hdIcon, String mdIcon, String[] introPages, String lid) {
			
			this.appName = name;
			this.component = component;
			this.className = className;
			this.action = action;
			this.xhdpiIcon = xhdIcon;
			this.hdpiIcon = hdIcon;
			this.mdpiIcon = mdIcon;
			this.introPages = introPages;
			this.lid = lid;
		}		
	}
	
	/**
	 * Filled only by parseFeatures. Every list starts empty, so an absent JSON section leaves an
	 * empty list rather than null.
	 */
	public final class FeatureConfig {
		
		public ScheduleFeature schedule = new ScheduleFeature();
		public PolicyFeature policy = new PolicyFeature();
		public OneClickFeature oneClick = new OneClickFeature();
		
		public List<FunctionType> functionTypes = new ArrayList<FunctionType>();
		public List<FeatureSetting> settings = new ArrayList<FeatureSetting>();
		public List<FeatureSetting> statuses = new ArrayList<FeatureSetting>();
		
		public List<Integer> deviceInfoStatus = new ArrayList<Integer>();
		public List<Integer> deviceInfoSettings = new ArrayList<Integer>();
		
		public final class ScheduleFeature {
			public List<Integer> values = new ArrayList<Integer>();
		}
		
		public final class PolicyFeature {
			public List<Integer> settingIds = new ArrayList<Integer>();
			public List<Integer> statusIds = new ArrayList<Integer>();
		}
		
		public final class OneClickFeature {			
			public List<Integer> settingIds = new ArrayList<Integer>();
		}
		
		/**
		 * Used for both setting and status entries; unitName and dCondition are set only for
		 * statuses.
		 */
		public final class FeatureSetting {
			public int settingId;
			public int settingType;
			public int featureType;
			public String unitName;
			public List<Integer> valueRange;
			public int dCondition;
			public List<Integer> stepValues;
		}
		
		public final class FunctionType {
			public int functionId;
			public String functionName;
			public String iconName;
			public String unitName;
		}
		
	}

}
