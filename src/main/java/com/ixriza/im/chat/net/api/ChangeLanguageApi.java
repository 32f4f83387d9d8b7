/*
 * Tells the server that the client switched language, and after a successful reply updates local
 * state and refreshes group data. The request body is an empty map passed through
 * SdkHttpUtil.createBody. The call runs through IxriZaHttp with a BaseHttpResultObserver that
 * overrides only the success path.
 */
package com.ixriza.im.chat.net.api;

import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.TopicManager;
import com.ixriza.im.chat.event.ChangeLanguageEvent;
import com.ixriza.im.chat.net.api.result.BaseHttpResultObserver;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.service.ChangeLanguageService;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.component.http.IxriZaHttp;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ChangeLanguageApi {


    public static void changeLanguage() {
        Map<String, Object> body = new HashMap<>(1);
        IxriZaHttp.execute(
                () -> getChangeLanguageService().changeLanguage(SdkHttpUtil.createBody(body)),
                new BaseHttpResultObserver(HttpResult.class) {
                    @Override
                    protected void onSuccess(HttpResult httpResult, Object data) throws Exception {
                        // Cleared before the event is posted, so listeners of ChangeLanguageEvent
                        // already see the switch as finished.
                        IMParameter.getInstance().isSwitchLanguage = false;
                        EventBus.getDefault().post(new ChangeLanguageEvent());

                        // Reloads the group list on the chat work handler one second later, not
                        // inside this callback.
                        ChatManager.Instance().getWorkHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TopicManager.getInstance().getRequestGroupList();
                            }
                        },1000);
                    }
                }
        );
    }


    private static ChangeLanguageService getChangeLanguageService() {
        return IxriZaHttp.getApiService(ApiConstants.getBaseUrl(), ChangeLanguageService.class);
    }


}
