/*
 * Robolectric tests for the webservice layer: WSManager's request builders, WSClient's sending and
 * dispatch of results and errors, and the JSON helpers. Before each test, setUp stores a signed-in
 * user (id 42, username bob) and the token tok1 in SPManager. It then starts a JDK HttpServer on a
 * free local port. The server logs each request into seen and answers from answers by path, or
 * with 404 and "{}". Tests build a request, re-point its port with local, run it, wait on
 * AppStart.await for the callbacks, then assert on seen and on what the listeners got.
 */
package com.valranor.android.core;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.fenberen.piggiebank.AppStart;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.valranor.android.core.activities.SystemDefendActivity;
import com.valranor.android.core.helpers.NMJsonHelper;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.objects.BankInfoObj;
import com.valranor.android.core.objects.RegisterObj;
import com.valranor.android.core.objects.RollSettingsObj;
import com.valranor.android.core.objects.UserObj;
import com.valranor.android.core.webservice.WSClient;
import com.valranor.android.core.webservice.WSManager;
import com.valranor.android.core.webservice.WSRequest;
import com.valranor.android.core.webservice.WSUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreWebserviceTest {
    /**
     * A new listener is started for each test and stopped in tearDown.
     */
    private HttpServer server;
    /** What reached the listener, one line a request; and the answer per path: code, body. */
    private final List<String> seen = new ArrayList<>();
    /**
     * Keyed by path alone, so the query string plays no part in choosing an answer.
     */
    private final Map<String, String[]> answers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // The id, username and token stored here reappear in the expected requests: user_id=42,
        // username=bob, token=tok1.
        UserObj me = new UserObj();
        me.id = "42";
        me.username = "bob";
        SPManager.getInstance().saveMe(me);
        SPManager.getInstance().saveToken("tok1");
        // Port 0 lets the system choose a free port; local reads it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns 0 or -1, so the whole request body is collected before
            // replying.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            String path = ex.getRequestURI().getPath();
            // The handler runs on the server's threads while the test thread reads seen, so
            // additions are made under a lock.
            synchronized (seen) {
                // The format is method, URI with query, body, then the Authorization header or
                // "null". A GET with no body therefore shows two spaces before auth=.
                seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body.toString("UTF-8")
                        + " auth=" + ex.getRequestHeaders().getFirst("Authorization"));
            }
            String[] a = answers.containsKey(path) ? answers.get(path) : new String[]{"404", "{}"};
            byte[] out = a[1].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // The declared length matches the bytes written, so the reply is sent with a fixed
            // length.
            ex.sendResponseHeaders(Integer.parseInt(a[0]), out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Method, path, decoded query and form fields, as the builder made them. */
    private static String describe(WSRequest r) {
        // Fails with the full URL as the message if the builder did not start it with
        // WSManager.HOST.
        Request q = r.request;
        assertTrue(q.url().toString(), q.url().toString().startsWith(WSManager.HOST));
        // The path stays encoded; query() and the FormBody values are decoded. A body that is not
        // a FormBody adds nothing, as in the createCATAccount row.
        StringBuilder s = new StringBuilder(q.method()).append(' ').append(q.url().encodedPath());
        if (q.url().query() != null) s.append('?').append(q.url().query());
        if (q.body() instanceof FormBody) {
            FormBody f = (FormBody) q.body();
            for (int i = 0; i < f.size(); i++) s.append(i == 0 ? " " : "&").append(f.name(i)).append('=').append(f.value(i));
        }
        return s.toString();
    }

    /** Points the built request at the test listener, keeping path, query, method and body. */
    private WSRequest local(WSRequest r) {
        // Only the port is replaced. newBuilder carries over the scheme, host, path, query,
        // method, headers and body.
        r.request = r.request.newBuilder().url(r.request.url().newBuilder().port(server.getAddress().getPort()).build()).build();
        return r;
    }

    @Test
    public void buildersMakeTheirPathsMethodsAndFields() throws Exception {
        RegisterObj reg = new RegisterObj();
        reg.firstName = "Al"; reg.lastName = "Tan"; reg.email = "a@b.c"; reg.userName = "al"; reg.password = "pw"; reg.mobile = "9123"; reg.countryPrefix = "65";
        String app = "client_id=" + WSManager.CLIENT_ID + "&client_secret=" + WSManager.CLIENT_SECRET;
        String sg = "/api/1.0/aapx/sg/";
        // Each row pairs a built request with its expected description. Among them, userSignUp
        // sends only email and application_name, signEContract sends mode=send for an empty code
        // and mode=verify with the code otherwise, and updateWithdrawal takes the defaults from
        // BankInfoObj.createObj().
        Object[][] table = {
                {WSManager.loginUser("bob", "pw"), "POST /o/token/ " + app + "&grant_type=password&username=bob&password=pw"},
                {WSManager.logOut(), "POST /o/revoke_token/ token=tok1&" + app},
                {WSManager.signUpUser(reg), "POST /api/profile/register/ first_name=Al&last_name=Tan&email=a@b.c&username=al&password=pw&cellphone=9123&country_prefix=65"},
                {WSManager.userSignUp("a@b.c", "1", "p", "p", null), "POST " + sg + "user_signup/ email=a@b.c&application_name=android app"},
                {WSManager.updateEmail("n@e.w"), "POST /api/profile/update_email/ user_name=bob&new_email=n@e.w"},
                {WSManager.getOffer("farm-1", null), "GET /api/offers/farm-1"},
                {WSManager.getOfferDetail("farm-1", null), "GET " + sg + "offer_detail/?offer_id=farm-1"},
                {WSManager.postQuestionOffer("7", "why?"), "POST /api/offers/tellmemore/7/ question=why?"},
                {WSManager.getCompletedWithdrawal("bob", null), "GET /api/profile/get_completed_withdrawal/bob/"},
                {WSManager.getIpsAccount(), "GET " + sg + "get_ips_id/?user_id=42"},
                {WSManager.withDrawlBill3_0(null), "POST " + sg + "bill_number_s2s/ user_id=42&callback_type=withdrawal"},
                {WSManager.getInvestBill3_0("9", "100", 5, null), "POST " + sg + "bill_number_s2s/ user_id=42&offer_id=9&investment_amount=100&co_amount=5&callback_type=invest"},
                {WSManager.signEContract("c1", "", null), "POST /api/sign_e_contract/ contract_id=c1&mode=send"},
                {WSManager.signEContract("c1", "123", null), "POST /api/sign_e_contract/ contract_id=c1&mode=verify&code=123"},
                {WSManager.updateWithdrawal("bob", "SGD", 12.5, BankInfoObj.createObj(), null), "POST " + sg + "withdraw/ username=bob&currency=SGD&amount=12.5&cellphone=13800000000&first_name=alex&last_name=sample&bank_acc_holder_name=bank_acc_holder_name&bank_acc_no=00000000000000&preferred_payment_method=pay_way&bank_name=CMCC&country_prefix=86"},
                {WSManager.getBanner("SG", true, null), "GET " + sg + "get_slider/?country_a2=SG&slider_set_2=true"},
                {WSManager.updateRolloverSetting("on", "10", "100", "2", null), "POST " + sg + "rollover_setting/ rollover_switch=on&remain_amount=10&max_rollover_amount=100&choice=2"},
                {WSManager.getContractTemplate("9", null), "GET /econtract/contract_template_app/?offer_id=9"},
                {WSManager.createCATAccount(), "POST /api/profile/create_cat_account/"},
        };
        for (Object[] row : table) {
            assertEquals(row[1], describe((WSRequest) row[0]));
        }
        // a file whose name gives no known type goes as octet-stream
        new WSRequest.Builder().body("file", new File("scan."));
        // a POST with no fields still carries the empty JSON body OkHttp needs
        assertEquals("application/json; charset=utf-8 0", WSManager.createCATAccount().request.body().contentType() + " " + WSManager.createCATAccount().request.body().contentLength());
    }

    @Test
    public void clientSendsTheBuiltRequestAndHandsBackTheParsedAnswer() {
        // This stored authorization is what the listener logs as the Authorization header.
        SPManager.getInstance().saveAuthorization("Bearer abc");
        answers.put("/api/1.0/aapx/sg/rollover_setting/", new String[]{"200", "{\"rollover_switch\":true,\"max_rollover_amount\":\"100\"}"});
        answers.put("/api/profile/get_completed_withdrawal/bob/", new String[]{"200", "{\"SGD\":\"12.50\",\"HKD\":3,\"USD\":\"\",\"EUR\":{}}"});
        final Object[] got = new Object[2];
        final List<String> events = new ArrayList<>();
        // The success listener must run before the finish listener; events ends as [success,
        // finish].
        WSClient.newInstance().setOnSuccessMainThreadListener(() -> events.add("success")).setOnFinishMainThreadListener(() -> events.add("finish"))
                .run(local(WSManager.updateRolloverSetting("on", "10", "100", "2", new WSManager.Callback<RollSettingsObj>() {
                    @Override public void doInMainThread(RollSettingsObj o) { got[0] = o; }
                })));
        // The canned answer holds a quoted number, a plain number, an empty string and an object,
        // all read into Double values.
        WSClient.newInstance().run(local(WSManager.getCompletedWithdrawal("bob", new WSManager.Callback<HashMap<String, Double>>() {
            @Override public void doInMainThread(HashMap<String, Double> o) { got[1] = o; }
        })));
        // Returns once both callbacks have delivered their objects and both listener events have
        // arrived.
        AppStart.await(() -> got[0] != null && got[1] != null && events.size() == 2);
        assertTrue(seen.contains("POST /api/1.0/aapx/sg/rollover_setting/ rollover_switch=on&remain_amount=10&max_rollover_amount=100&choice=2 auth=Bearer abc"));
        assertTrue(seen.contains("GET /api/profile/get_completed_withdrawal/bob/  auth=Bearer abc"));
        assertEquals("[success, finish]", events.toString());
        assertTrue(((RollSettingsObj) got[0]).rollover_switch);
        assertEquals("100", ((RollSettingsObj) got[0]).max_rollover_amount);
        // the lenient number reading: quoted, plain, empty and non-number values
        assertEquals("{SGD=12.5, HKD=3.0, USD=0.0, EUR=0.0}", got[1].toString());
    }

    @Test
    public void clientErrorsOpenTheMaintenanceScreenClearAnExpiredSessionOrShowTheMessage() {
        FragmentActivity act = Robolectric.setupActivity(FragmentActivity.class);
        act.setTheme(R.style.AppTheme);
        SPManager.getInstance().saveAuthorization("Bearer abc");
        answers.put("/api/1.0/aapx/sg/get_slider/", new String[]{"503", "{\"detail\":\"Down\",\"start_datetime\":\"01:00\",\"end_datetime\":\"03:00\"}"});
        answers.put("/api/1.0/aapx/sg/get_kyc/", new String[]{"401", "{\"detail\":\"Token expired\"}"});
        answers.put("/api/check_verification/", new String[]{"400", "{\"error\":\"Code is wrong\",\"detail\":\"other\"}"});
        final List<String> errors = new ArrayList<>();
        // A 503 reaches the error listener as the code plus the body's detail. It also starts
        // SystemDefendActivity, carrying the body's start and end times as extras.
        WSClient.instance(act, false, false).setOnErrorMainThreadListener((c, m) -> errors.add(c + " " + m))
                .run(local(WSManager.getBanner("SG", false, null)));
        AppStart.await(() -> errors.size() == 1);
        assertEquals("503 Down", errors.get(0));
        Intent defend = shadowOf(act).getNextStartedActivity();
        assertEquals(SystemDefendActivity.class.getName(), defend.getComponent().getClassName());
        assertEquals("01:00", defend.getStringExtra("start"));
        assertEquals("03:00", defend.getStringExtra("end"));

        // A 401 reaches the listener as "Token Expired", not the body's text. It clears the stored
        // authorization and shows no dialog.
        WSClient.instance(act, true, false).setOnErrorMainThreadListener((c, m) -> errors.add(c + " " + m))
                .run(local(WSManager.getQualificationInfo("42", null)));
        AppStart.await(() -> errors.size() == 2);
        assertEquals("401 Token Expired", errors.get(1));
        assertNull(SPManager.getInstance().getAuthorization());
        assertNull(ShadowDialog.getLatestDialog());

        // When a 400 body has both error and detail, error is the message used; it goes to the
        // listener and into a dialog.
        WSClient.instance(act, true, false).setOnErrorMainThreadListener((c, m) -> errors.add(c + " " + m))
                .run(local(WSManager.checkVerification(null)));
        AppStart.await(() -> errors.size() == 3 && ShadowDialog.getLatestDialog() != null);
        assertEquals("400 Code is wrong", errors.get(2));
        assertEquals("Code is wrong", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The third request went out with no Authorization header, because the 401 before it
        // cleared the stored value.
        assertTrue(seen.get(2).endsWith("auth=null"));

        // a listener that fails reading the answer still ends the call: the finish listener runs, the loading dialog goes
        answers.put("/api/profile/get_completed_withdrawal/bob/", new String[]{"200", "{}"});
        // This client shows a loading dialog as soon as run is called. The response listener
        // throws while reading the answer.
        WSClient.instance(act, false, true).setOnResponseListener(r -> { throw new IOException("read failed"); })
                .setOnFinishMainThreadListener(() -> errors.add("finish"))
                .run(local(WSManager.getCompletedWithdrawal("bob", null)));
        // The loading dialog is the latest one, and it must be showing before the answer arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        AppStart.await(() -> errors.contains("finish"));
        assertFalse(loading.isShowing());
    }

    @Test
    public void jsonHelperSwallowsOnlyStringSyntaxErrorsAndNumbersReadLeniently() throws Exception {
        String json = "{\"id\":\"7\",\"profile\":{\"city\":\"SG\"}}";
        // Nested objects are filled, as with profile.city here.
        assertEquals("SG", ((UserObj) NMJsonHelper.fromJson(json, UserObj.class)).profile.city);
        assertEquals("7", ((UserObj) NMJsonHelper.fromJson(new JSONObject(json), UserObj.class)).id);
        // The String and JSONObject overloads return null for malformed or null input.
        assertNull(NMJsonHelper.fromJson("{bad", UserObj.class));
        assertNull(NMJsonHelper.fromJson((JSONObject) null, UserObj.class));
        try {
            // The Reader overload lets JsonSyntaxException reach the caller.
            NMJsonHelper.fromJson(new StringReader("{bad"), UserObj.class);
            fail("a reader's syntax error reaches the caller");
        } catch (JsonSyntaxException expected) {
        }
        // A Response built by hand, with no network. OkHttp's builder needs a request, protocol,
        // code and message as well as the body.
        Response r = new Response.Builder().request(new Request.Builder().url(WSManager.HOST).build()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"a\":\"12\",\"b\":12,\"c\":12.0,\"d\":\"x\"}")).build();
        // Read as Integer, "12" and 12 give 12, while 12.0 and "x" both give 0.
        assertEquals("{a=12, b=12, c=0, d=0}", WSUtils.parseJson(r, new TypeToken<LinkedHashMap<String, Integer>>() {}.getType()).toString());
        r = r.newBuilder().body(ResponseBody.create(MediaType.parse("application/json"), "{\"a\":\"1.5\",\"b\":2,\"c\":\"\"}")).build();
        // Read as Float, "1.5" gives 1.5, 2 gives 2.0 and an empty string gives 0.0.
        assertEquals("{a=1.5, b=2.0, c=0.0}", WSUtils.parseJson(r, new TypeToken<LinkedHashMap<String, Float>>() {}.getType()).toString());
    }
}
