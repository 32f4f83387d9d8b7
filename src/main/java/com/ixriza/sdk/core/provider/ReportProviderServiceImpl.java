/*
 * Exposes ReportProvider's topic reporting to other modules through ARouter's provider lookup.
 * register must run before anything looks up PATH, since it adds the route group that maps that
 * path to this class. init is empty because the class holds no state and only forwards calls.
 */
package com.ixriza.sdk.core.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixriza.sdk.service.provider.ReportProviderService;

import java.util.Map;

/**
 * ReportProviderService on ReportProvider, registered with ARouter at its route by register().
 */
public class ReportProviderServiceImpl implements ReportProviderService {
    public static final String PATH = "/omt_sdk_report_base/action";

    public static void register() {
        ARouter.getInstance().addRouteGroup(new IRouteGroup() {
            @Override
            public void loadInto(Map<String, RouteMeta> atlas) {
                // The group name is the path's first segment, under which ARouter looks the route
                // up. The -1 and Integer.MIN_VALUE values fill RouteMeta.build's priority and
                // extra arguments.
                atlas.put(PATH, RouteMeta.build(RouteType.PROVIDER, ReportProviderServiceImpl.class, PATH,
                        "omt_sdk_report_base", -1, Integer.MIN_VALUE));
            }
        });
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void reportBusinessDataToKafka(String topic, String eventName, Map<String, Object> data) {
        ReportProvider.reportBusinessDataToKafka(topic, eventName, data);
    }
}
