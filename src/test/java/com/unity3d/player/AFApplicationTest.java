/*
 * Checks under Robolectric that the application starts the AppsFlyer SDK and that its event
 * methods send the expected event names and value maps. AppsFlyerLib.getInstance is statically
 * mocked, so every SDK call lands on one mock that the tests verify. The attribution test restarts
 * the app to capture the listener it registers, then drives the callbacks and reads the log.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;

import android.content.Context;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The app start and the events that Unity sends to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class AFApplicationTest {

    private final AppsFlyerLib sdk = mock(AppsFlyerLib.class);
    private MockedStatic<AppsFlyerLib> sdkStatic;
    private AFApplication app;
    private Context context;

    @Before
    public void setUp() {
        // Static mocks stay active until closed, so tearDown must close this one or the next
        // test's mockStatic fails.
        sdkStatic = mockStatic(AppsFlyerLib.class);
        sdkStatic.when(AppsFlyerLib::getInstance).thenReturn(sdk);
        // Robolectric builds this application from the manifest, so the cast holds only while the
        // manifest names AFApplication.
        app = (AFApplication) RuntimeEnvironment.getApplication();
        context = app.getApplicationContext();
    }

    @After
    public void tearDown() {
        sdkStatic.close();
    }

    private AppsFlyerConversionListener startApp() {
        // Robolectric ran onCreate before setUp installed the static mock, so this second call is
        // the one that reaches sdk.
        app.onCreate();
        ArgumentCaptor<AppsFlyerConversionListener> listener = ArgumentCaptor.forClass(AppsFlyerConversionListener.class);
        InOrder order = inOrder(sdk);
        // InOrder requires init, with the dev key and this very application, to come before start;
        // the listener is captured so tests can drive its callbacks.
        order.verify(sdk).init(eq("YOUR_AF_DEV_KEY"), listener.capture(), same(app));
        order.verify(sdk).start(app);
        return listener.getValue();
    }

    @Test
    public void appStartInitsThenStartsTheSdkAndHandsTheActivityToNutsLogic() {
        startApp();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertSame(activity, NutsLogic.GetInstance().curContext);
        assertSame(activity.mUnityPlayer, NutsLogic.GetInstance().unityPlayer);
        // The content frame's first child being that same view shows setContentView received it.
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void attributionCallbacksWriteEachAttributeAndErrorToTheLog() {
        AppsFlyerConversionListener listener = startApp();
        // Drops lines logged during startup, so only the callbacks' output is compared.
        ShadowLog.clear();
        listener.onConversionDataSuccess(Collections.singletonMap("media_source", "organic"));
        listener.onConversionDataFail("no data");
        listener.onAppOpenAttribution(Collections.singletonMap("link", "x"));
        listener.onAttributionFailure("broken");
        List<String> lines = ShadowLog.getLogsForTag("LOG_TAG").stream().map(item -> item.msg).collect(Collectors.toList());
        // Order and exact text count: one line per map entry, formatted as attribute: key = value.
        assertEquals(List.of("attribute: media_source = organic", "error getting conversion data: no data",
                "attribute: link = x", "error onAttributionFailure : broken"), lines);
    }

    @Test
    public void stageEventNamesTheStage() {
        // No startApp is needed here: the event is sent with the application context, which same()
        // compares by identity.
        app.StageEvent("3");
        verify(sdk).logEvent(same(context), eq("af_level_achieved3"), eq(Map.of("af_level", "3", "af_content_type", "Stage")));
    }

    @Test
    public void payNamesThePriceAndAddsNoRevenue() {
        app.Pay("4.99", "gem", "o1");
        // Map.of compares values with equals, so revenue must be the Integer 0 and quantity the
        // Integer 1, not strings.
        verify(sdk).logEvent(same(context), eq("af_purchase4.99"), eq(Map.of("af_revenue", 0, "af_currency", "USD",
                "af_quantity", 1, "af_content_id", "gem", "order_id", "o1")));
    }

    @Test
    public void payPurchaseSendsThePriceAsRevenue() {
        app.PayPurchase("4.99", "gem", "o2");
        // Here revenue stays the string passed in; it is not parsed into a number.
        verify(sdk).logEvent(same(context), eq("af_purchase"), eq(Map.of("af_revenue", "4.99", "af_currency", "USD",
                "af_quantity", 1, "af_content_id", "gem", "order_id", "o2")));
    }

    @Test
    public void loginSendsNoValues() {
        app.Login();
        // isNull requires a null map, not an empty one.
        verify(sdk).logEvent(same(context), eq("af_login"), isNull());
    }

    @Test
    public void registerSendsTheMethod() {
        app.Register("email");
        verify(sdk).logEvent(same(context), eq("af_complete_registration"), eq(Map.of("af_registration_method", "email")));
    }
}
