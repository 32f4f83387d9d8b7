/*
 * Declares the report call that modules reach through ARouter as an IProvider; the implementation
 * is found by route at run time.
 */
package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

import java.util.Map;

/**
 * The report service that modules look up by route ("/omt_sdk_report_base/action").
 */
public interface ReportProviderService extends IProvider {

    /**
     * Sends one business event, with its data, under the given topic.
     */
    void reportBusinessDataToKafka(String topic, String eventName, Map<String, Object> data);
}
