/*
 * The public reporting entry for games. The fixed milestone methods and report go to the data
 * report path through ReportProvider, with null or one-entry values. logEvent, logError and
 * logClient go to the topic path under one of the three topic constants. Every call returns at
 * once with nothing: sending and any failure are handled inside ReportProvider.
 */
package com.ixriza.sdk.entry;

import com.ixriza.sdk.core.provider.ReportProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's event reports: its milestones and its own events reach the SDK's report servers with
 * the common fields (see ReportProvider).
 */
public class IxriZaReport {
    /**
     * Sent unchanged as the "topic" field of topic reports.
     */
    public static final String TOPIC_GAME_EVENT = "game_event";
    public static final String TOPIC_GAME_ERROR = "game_error";
    public static final String TOPIC_GAME_CLIENT = "game_client";

    public static void reportFinishGuide() {
        // Passing null is fine: ReportProvider replaces null values with an empty map.
        ReportProvider.reportBusinessData("finish_guide", null);
    }

    public static void reportLevelUp(String level) {
        // singletonMap is immutable, but ReportProvider copies it before use. A null level is sent
        // as an entry with a null value.
        ReportProvider.reportBusinessData("level_up", Collections.<String, Object>singletonMap("level", level));
    }

    public static void reportStartCheckOut() {
        ReportProvider.reportBusinessData("start_checkout", null);
    }

    public static void reportCancelPay() {
        ReportProvider.reportBusinessData("cancel_pay", null);
    }

    public static void reportPay(String purchase) {
        ReportProvider.reportBusinessData("pay", Collections.<String, Object>singletonMap("purchase", purchase));
    }

    public static void reportJoinGroup() {
        ReportProvider.reportBusinessData("join_group", null);
    }

    public static void reportAlliance() {
        ReportProvider.reportBusinessData("alliance", null);
    }

    public static void reportPvp() {
        ReportProvider.reportBusinessData("pvp", null);
    }

    public static void reportEnterGameStore() {
        ReportProvider.reportBusinessData("enter_game_store", null);
    }

    public static void reportEnterGiftBagStore() {
        ReportProvider.reportBusinessData("enter_giftbag_store", null);
    }

    public static void reportGetGift() {
        ReportProvider.reportBusinessData("get_gift", null);
    }

    public static void reportConsumerGold() {
        ReportProvider.reportBusinessData("consumer_gold", null);
    }

    public static void reportShare() {
        ReportProvider.reportBusinessData("share", null);
    }

    /**
     * The game's own event, for the report platforms it names.
     */
    public static void report(String eventName, Map<String, Object> parameters, List<String> platforms) {
        // A null platforms list leaves that field out of the request.
        ReportProvider.reportEvent(eventName, parameters, platforms);
    }

    public static void logEvent(String eventName, Map<String, Object> parameters) {
        ReportProvider.reportBusinessDataToKafka(TOPIC_GAME_EVENT, eventName, parameters);
    }

    public static void logError(String eventName, String errorMsg) {
        // A fresh HashMap holds the single errorMsg entry; a null message still goes in as a null
        // value.
        Map<String, Object> values = new HashMap<>();
        values.put("errorMsg", errorMsg);
        ReportProvider.reportBusinessDataToKafka(TOPIC_GAME_ERROR, eventName, values);
    }

    public static void logClient(String eventName, Map<String, Object> parameters) {
        ReportProvider.reportBusinessDataToKafka(TOPIC_GAME_CLIENT, eventName, parameters);
    }
}
