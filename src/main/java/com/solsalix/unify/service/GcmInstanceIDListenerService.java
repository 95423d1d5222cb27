/*
 * Moves this app's push registrations from an old GCM token to a new one when the instance ID
 * token is refreshed. onTokenRefresh reads the previous token from the solsalix_gcm preferences
 * and asks GcmRegistrar for a new one. TokenCallback then signs in with the stored account, and
 * ServiceResponseHandler chains the replies: sign-in (1019) leads to the service list (1204).
 * Entries registered under the old token are then closed (1016) and enabled again under the new
 * token (1015). A failed or empty step, and the last step, remove the listener; the token fields
 * and deviceIds carry state between these callbacks.
 */
package com.solsalix.unify.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drarano.framework.openapi.EventListener2;
import com.drarano.framework.openapi.OpenApiHelper;
import com.drarano.framework.openapi.OpenApiUtils;
import com.drarano.framework.openapi.RouteInfo;
import com.drarano.framework.scene.model.ClientInfo;
import com.drarano.framework.scene.model.SceneCache;
import com.drarano.framework.scene.model.Section;
import com.drarano.framework.scene.model.SectionList;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.solsalix.unify.device.util.DeviceHelper;
import com.solsalix.unify.fragment.MpnrspManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {
    OpenApiHelper apiClient;
    ServiceResponseHandler responseListener;
    String newToken = "";
    /**
     * Token read from preferences in onTokenRefresh; entries registered under it are the ones
     * moved to newToken.
     */
    String savedToken = "";
    /**
     * Filled by the 1204 step and reused by the 1016 step to enable the same ids.
     */
    List<String> deviceIds;
    @Override
    public final void onTokenRefresh() {
        Log.d("GcmComm", "RefreshToken");
        SharedPreferences sharedPreferences = getSharedPreferences("solsalix_gcm", Context.MODE_PRIVATE);
        savedToken = sharedPreferences.getString("gcm_token", "");
        // The new token arrives asynchronously in TokenCallback.onTokenReceived.
        GcmRegistrar.getInstance().register(this, new TokenCallback());
    }

    final class TokenCallback implements GcmCallback {

        @Override
        public void onTokenReceived(String token) {
            // Without a token nothing is requested and no API client is created.
            if(token == null || token.isEmpty()) {
                return;
            }
            newToken = token;
            int getServiceEvnironment;
            String packageName = GcmInstanceIDListenerService.this.getPackageName();
            // The server environment is chosen by a case-insensitive match of the app's package
            // name against one fixed name; any other package uses EXTRA_ENV.
            if(packageName.compareToIgnoreCase("com.drarano.mydlinkplus") == 0) {
                getServiceEvnironment = OpenApiHelper.ServerEnvironment.PLUS_ANDROID;
            } else {
                getServiceEvnironment = OpenApiHelper.ServerEnvironment.EXTRA_ENV;
            }

            apiClient = new OpenApiHelper(GcmInstanceIDListenerService.this, getServiceEvnironment);
            OpenApiHelper.initialize();
            responseListener = new ServiceResponseHandler();
            // The listener is attached before the first request so that its reply, and each later
            // one, reaches ServiceResponseHandler.
            apiClient.addListener(responseListener);
            MpnrspManager mpnrspManager = MpnrspManager.getInstance();
            RouteInfo usrdata = DeviceHelper.loadUserData(GcmInstanceIDListenerService.this, mpnrspManager);
            if(usrdata != null)
            {
                // Sign-in runs only with a stored non-empty account and password; its tag 1019 is
                // the first event type the handler acts on.
                if(usrdata.account != null && usrdata.password != null && !usrdata.account.isEmpty() && !usrdata.password.isEmpty()) {
                    apiClient.getUserTokenByPassword("api.auto.cloud.example", usrdata.account, usrdata.password, Integer.valueOf(1019));
                }
            }
        }

        @Override
        public void onUnregistered(boolean success) {

        }
    }

    final class ServiceResponseHandler implements EventListener2 {

        @Override
        public void onEvent(int eventType, Object data) {
            OpenApiUtils.ApiResponse apiResp = (OpenApiUtils.ApiResponse) data;
            if(eventType == 1019) {
                if (apiResp.code.intValue() == 200) {
                    // A successful sign-in requests the user's service list, tagged 1204.
                    apiClient.getUserService(1204);
                } else {
                    apiClient.removeListener(responseListener);
                }
            } else if(eventType == 1204) {
                if(apiResp.code.intValue() == 200) {
                    SectionList sectionList = (SectionList) apiResp.data;
                    if(sectionList != null) {
                        deviceIds = new ArrayList<String>();
                        Iterator<Section> sIter = sectionList.sections.iterator();
                        while(sIter.hasNext()) {
                            Section section = sIter.next();
                            Iterator<SceneCache> pIter = section.items.iterator();
                            while (pIter.hasNext()) {
                                SceneCache pFilterData = pIter.next();
                                // Keeps the ids of entries whose deviceId equals the old token.
                                if(pFilterData.entry.deviceId.equals(savedToken)) {
                                    deviceIds.add(pFilterData.entry.id);
                                }
                            }
                        }
                        // With nothing registered under the old token the chain ends here.
                        if(deviceIds.size() != 0) {
                            List<ClientInfo> clients = new ArrayList<ClientInfo>();
                            for (String did : deviceIds) {
                                ClientInfo client = new ClientInfo();
                                // Close request: appVersion carries the solsalix id and deviceId
                                // the old token, with platformCode 0.
                                client.platformCode = 0;
                                client.appVersion = did;
                                client.deviceId = savedToken;
                                client.platform = "android";
                                clients.add(client);
                            }
                            apiClient.closePushNotify(clients, Integer.valueOf(1016));
                        } else {
                            apiClient.removeListener(responseListener);
                        }
                    } else {
                        apiClient.removeListener(responseListener);
                    }
                } else {
                    apiClient.removeListener(responseListener);
                }
            } else if(eventType == 1015) {
                // 1015 is the last step, so the listener is removed whatever the reply.
                apiClient.removeListener(responseListener);
            } else if(eventType == 1016) {
                // The 1016 reply code is not checked; the same ids are enabled again with
                // platformCode 1 and the new token.
                if(deviceIds.size() != 0) {
                    List<ClientInfo> clients = new ArrayList<ClientInfo>();
                    for(String did : deviceIds) {
                        ClientInfo client = new ClientInfo();
                        client.platformCode = 1;
                        client.appVersion = did;
                        client.deviceId = newToken;
                        client.platform = "android";
                        clients.add(client);
                    }
                    apiClient.enablePushNotify(clients, Integer.valueOf(1015));
                } else {
                    apiClient.removeListener(responseListener);
                }
            }
        }
    }
}
