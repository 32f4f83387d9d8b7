/*
 * Turns Unity event-report requests into calls on the report entry point, reading arguments from
 * the top level of each request. Fixed events take no arguments and pass straight through. The
 * other methods convert their fields first: a level number to text, parameter strings from JSON
 * text to maps, and a JSON array to a string list. Every method returns null, so Unity gets no
 * result, and a request with a missing or malformed field is logged and not reported.
 */
package com.ixriza.sdk.unity.bridge;

import com.google.gson.Gson;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.entry.IxriZaReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Forwards Unity event reports to IxriZaReport. Methods without arguments have no try, so their
 * exceptions reach the caller.
 */
public class IxriZaEventReportBridge {

    Object u3d_reportFinishGuide() {
        IxriZaReport.reportFinishGuide();
        return null;
    }

    Object u3d_reportLevel(JSONObject args) {
        try {
            // The level is read as an int and sent as its decimal text, so level 12 is reported as
            // "12".
            int levelNum = args.getInt("level");
            String strEventValue = String.valueOf(levelNum);
            IxriZaReport.reportLevelUp(strEventValue);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    Object u3d_reportStartCheckout() {
        IxriZaReport.reportStartCheckOut();
        return null;
    }

    Object u3d_reportCancelPay() {
        IxriZaReport.reportCancelPay();
        return null;
    }

    Object u3d_reportPay(JSONObject args) {
        try {
            // The purchase value is passed on as text without any parsing.
            String money = args.getString("purchase");
            IxriZaReport.reportPay(money);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }

        return null;
    }

    Object u3d_reportJoinGroup() {
        IxriZaReport.reportJoinGroup();
        return null;
    }

    Object u3d_reportAlliance() {
        IxriZaReport.reportAlliance();
        return null;
    }

    Object u3d_reportPvp() {
        IxriZaReport.reportPvp();
        return null;
    }

    Object u3d_reportEnterGameStore() {
        IxriZaReport.reportEnterGameStore();
        return null;
    }

    Object u3d_reportEnterGiftBagStore() {
        IxriZaReport.reportEnterGiftBagStore();
        return null;
    }

    Object u3d_reportGetGift() {
        IxriZaReport.reportGetGift();
        return null;
    }

    Object u3d_reportConsumerGold() {
        IxriZaReport.reportConsumerGold();
        return null;
    }

    Object u3d_reportShare() {
        IxriZaReport.reportShare();
        return null;
    }

    Object u3d_reportCustomEvent(JSONObject args){
        try {
            String eventName = args.getString("eventName");
            // parameters arrives as JSON text, not as a nested object.
            String parameters = args.getString("parameters");
            JSONArray platforms = args.getJSONArray("platforms");

            // Gson with the raw HashMap type turns JSON numbers into Double, so {"count": 3}
            // yields count 3.0.
            Map<String, Object> parametersDict = new Gson().fromJson(parameters, HashMap.class);

            List<String> platformsArray = new ArrayList<>();
            for (int i = 0; i < platforms.length(); i++) {
                // Each platform must be a JSON string. Any other element makes the cast throw, and
                // the whole event is then dropped.
                platformsArray.add((String) platforms.get(i));
            }

            IxriZaReport.report(eventName, parametersDict, platformsArray);

        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    Object u3d_OMTReportEvent(final JSONObject args){
        try {
            String eventName = args.getString("eventName");
            String parameters = args.getString("parameters");
            // Parsed the same way as custom events, but sent without a platform list.
            Map<String, Object> parametersDict = new Gson().fromJson(parameters, HashMap.class);
            IxriZaReport.logEvent(eventName,parametersDict);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    Object u3d_OMTReportError(final JSONObject args){
        try {
            String eventName = args.getString("eventName");
            String errorMsg = args.getString("errorMsg");
            IxriZaReport.logError(eventName, errorMsg);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }

    Object u3d_OMTReportClient(final JSONObject args){
        try {
            String eventName = args.getString("eventName");
            // This method reads its parameters from eventParameter, not from the parameters key
            // used by the other two logging methods.
            String eventParameter = args.getString("eventParameter");
            Map<String,Object> parameters  = new Gson().fromJson(eventParameter,HashMap.class);
            IxriZaReport.logClient(eventName,parameters);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return null;
    }
}
