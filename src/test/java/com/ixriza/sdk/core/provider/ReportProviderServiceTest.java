/*
 * Looks up the report service through ARouter by its path and sends one business event through it.
 * It then checks that the backend recorded the event under the same two keys with its values map
 * intact.
 */
package com.ixriza.sdk.core.provider;

import static org.junit.Assert.assertEquals;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixriza.sdk.Await;
import com.ixriza.sdk.BackendTest;
import com.ixriza.sdk.service.provider.ReportProviderService;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportProviderServiceTest extends BackendTest {

    @Test
    public void theRouteLeadsToTheReportServiceWhoseKafkaReportsArrive() {
        ReportProviderService service = (ReportProviderService) ARouter.getInstance().build("/omt_sdk_report_base/action").navigation();
        service.reportBusinessDataToKafka("sdk_basic", "noticeopen", Collections.<String, Object>singletonMap("noticeid", "t1"));
        // Sending is asynchronous, so the test polls the backend until the event appears and only
        // then reads its values.
        Await.until(() -> backend.reports.find("sdk_basic", "noticeopen") != null);
        assertEquals("t1", ((Map<?, ?>) backend.reports.find("sdk_basic", "noticeopen").get("values")).get("noticeid"));
    }
}
