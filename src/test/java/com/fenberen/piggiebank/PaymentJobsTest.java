/*
 * Drives the app's collect, scan-to-pay and quick-pay screens under Robolectric against the local
 * backend at HOST, while the counterpart pays or collects through bob(), which logs in over HTTP
 * with OkHttp and calls the same server. QR codes travel both ways as images: read() decodes what
 * an ImageView shows, and scan() feeds a generated NV21 preview frame from frame() into the
 * capture screen's camera. started() and AppStart.await wait out the asynchronous server answers,
 * and push() delivers quick-pay results through FCMService as a data message. Each test begins
 * from BackendServer.reset(), so balances and codes start from the server's seeded state.
 */
package com.fenberen.piggiebank;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenberen.piggiebank.activity.payment.pay.CompletePayActivity;
import com.fenberen.piggiebank.activity.payment.pay.QuickPayActivity;
import com.fenberen.piggiebank.push.FCMService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valranor.android.core.activities.WebViewActivity;
import com.valranor.android.core.views.zxing.CaptureActivity;
import com.valranor.android.core.views.zxing.camera.CameraManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/**
 * Collect by QR code, pay by scanning one, and quick pay, against the backend stand-in. The other
 * side is Bob, the seed's second user, whose own device calls the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * Base URL of the local backend; bob() builds its token and API paths on it, and the
     * hand-written scanned URLs point at the same server through it.
     */
    private static final String HOST = "http://127.0.0.1:8765/";

    /**
     * Resetting before every test keeps codes paid and balances moved by one test from reaching
     * the next; payByScanningQrCode's 5030.00 depends on this.
     */
    @Before
    public void seed() {
        BackendServer.reset();
    }

    @Test
    public void collectByQrCode() throws Exception {
        Activity payment = paymentScreen();
        ImageView qr = (ImageView) payment.findViewById(R.id.iv_qr_code);
        // The code is drawn only after the server answers, so the test polls until the ImageView
        // holds a drawable before decoding it.
        AppStart.await(() -> qr.getDrawable() != null);
        // Keeps the open-amount code's text so the wait below can tell when a regenerated
        // fixed-amount code replaces it.
        String open = read(qr);
        payment.findViewById(R.id.tv_set_amount).performClick();
        Intent request = shadowOf(payment).getNextStartedActivity();
        Activity setAmount = AppStart.start(request);
        setAmount.findViewById(R.id.bt_set).performClick();
        // Confirming with no amount typed shows this error toast and leaves the screen open, so
        // the same screen is filled next.
        assertEquals(setAmount.getString(R.string.collect_set_amount_err), getTextOfLatestToast());
        // null keeps the default currency; 12.505 has three decimals, and the screen below shows
        // HKD $ 12.50, so only two decimals survive.
        setAmount(setAmount, null, "12.505", "Lunch");
        // The set-amount screen's result is handed back to the payment screen by hand, as the
        // system would after it finishes.
        shadowOf(payment).receiveResult(request, shadowOf(setAmount).getResultCode(), shadowOf(setAmount).getResultIntent());
        AppStart.await(() -> !open.equals(read(qr)));
        assertTrue(AppStart.describe(payment).contains("HKD $ 12.50"));

        // Saving needs write permission; with it granted the click writes the image and toasts the
        // file's path, which the next lines read back as a File.
        shadowOf(payment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        payment.findViewById(R.id.tv_save).performClick();
        File saved = new File(getTextOfLatestToast());
        assertTrue(saved.getName().startsWith("collect_") && saved.isFile());

        // Bob scans the code shown and pays its amount; the collection records show it
        assertEquals("12.50", bob(read(qr), "payment_type", "", "remark", "Thanks").getJSONObject("data").getString("pay_amt"));
        // The toolbar's right button opens the collection records, picked up through
        // AppStart.follow.
        payment.findViewById(R.id.toolbar_right).performClick();
        Activity records = AppStart.follow(payment);
        // Each poll first advances the main looper by 50 ms, so the wait covers both the server's
        // answer and the layout pass.
        AppStart.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the list lays out on the next frame
            return AppStart.describe(records).contains("Received from Bob Lee");
        });
    }

    @Test
    public void payByScanningQrCode() throws Exception {
        // A fixed HKD 30 code created by bob() through the request endpoint; its qr_url is the
        // text the camera frame will hold.
        String url = bobsCode("30", "Book");
        Activity main = alice();
        // scan returns the intent MainActivity starts from the decoded URL, here the pay-info
        // screen.
        Activity payInfo = AppStart.start(scan(main, url));
        Intent confirmRequest = started(payInfo);
        // The confirm screen is started for a result with request code 19.
        assertEquals(19, shadowOf(payInfo).getNextStartedActivityForResult().requestCode);
        Activity confirm = AppStart.start(confirmRequest);
        assertTrue(AppStart.describe(confirm).contains("bob@example.com"));
        confirm.findViewById(R.id.bt_pay_submit).performClick();
        // Submitting pays on the server; once it answers, the confirm screen starts the completion
        // screen and sets its own result to 106.
        Activity complete = AppStart.start(started(confirm));
        assertEquals(106, shadowOf(confirm).getResultCode());
        // Handing 106 back to the pay-info screen makes it finish, so the payment flow does not
        // stay open behind the completion screen.
        shadowOf(payInfo).receiveResult(confirmRequest, 106, null);
        assertTrue(payInfo.isFinishing());
        String shown = AppStart.describe(complete);
        assertTrue(shown, shown.contains("Payment Complete") && shown.contains("Bob Lee") && shown.contains("HKD $ 30.00")
                && shown.contains("Book"));
        // Index 0 is HKD: the payee's 5,000.00 starting balance, as logInByEmail shows it, plus
        // the 30.00 paid gives 5030.00.
        assertEquals("5030.00", bobsBalance(0));

        // the stand-in now holds the code as paid
        Activity again = AppStart.start(scan(main, url));
        // Scanning the same URL again opens a pay-info screen that finishes on the server's
        // already-paid answer, with the toast checked next.
        AppStart.await(again::isFinishing);
        assertEquals(main.getString(R.string.pay_already_paid), getTextOfLatestToast());
    }

    @Test
    public void payCodeWithoutAmount() throws Exception {
        // An empty amount makes bobsCode create an open code with no currency, so the payer must
        // choose both.
        String url = bobsCode("", "");
        Activity payInfo = AppStart.start(scan(alice(), url));
        // the payer sets amount, currency and remark first
        Intent amountRequest = started(payInfo);
        Activity setAmount = AppStart.start(amountRequest);
        // SGD is picked from the currency popup and 20 typed as the amount.
        setAmount(setAmount, "SGD", "20", "Tip");
        shadowOf(payInfo).receiveResult(amountRequest, shadowOf(setAmount).getResultCode(), shadowOf(setAmount).getResultIntent());
        // With the amount returned, the pay-info screen moves on to the confirm screen.
        Activity confirm = AppStart.start(started(payInfo));
        confirm.findViewById(R.id.bt_pay_submit).performClick();
        String shown = AppStart.describe(AppStart.start(started(confirm)));
        assertTrue(shown, shown.contains("SGD $ 20.00") && shown.contains("Tip"));
        // Index 2 is SGD; the payee's SGD balance ends at the 20.00 just paid.
        assertEquals("20.00", bobsBalance(2));
    }

    @Test
    public void scannedTextsRouteAndPayErrorsShow() throws Exception {
        Activity main = alice();
        // A plain web URL is no payment code: MainActivity routes it to the in-app web view with
        // the URL among the extras.
        Intent web = scan(main, "https://www.example.com/promo");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getExtras().toString().contains("https://www.example.com/promo"));
        // A code with type=capay opens nothing when scanned from the account tab and toasts that
        // there is no person to pay instead.
        assertNull(scan(main, HOST + "api/1.0/ico/SG/ca-pay-action/1/?pay_id=1&type=capay"));
        assertEquals(main.getString(R.string.quick_pay_no_person), getTextOfLatestToast());

        // the server's refusals show: the confirm screen stays, an unknown code opens nothing
        Activity confirm = AppStart.start(started(AppStart.start(scan(main, bobsCode("99999", "")))));
        // 99999 HKD exceeds the payer's HKD balance, so the server refuses; its message is toasted
        // and the confirm screen stays open.
        confirm.findViewById(R.id.bt_pay_submit).performClick();
        AppStart.await(() -> "Insufficient HKD balance.".equals(getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
        // A pay_id the server does not know makes the pay-info screen finish with the invalid-code
        // toast and start nothing.
        Activity unknown = AppStart.start(scan(main, HOST + "api/1.0/ico/SG/ca-pay-action/nope/?pay_id=nope"));
        AppStart.await(unknown::isFinishing);
        assertEquals("This QR code is not valid.", getTextOfLatestToast());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void quickPay() throws Exception {
        Activity payment = paymentScreen();
        payment.findViewById(R.id.tv_quick_pay).performClick();
        Intent intent = shadowOf(payment).getNextStartedActivity();
        // Built through a controller rather than AppStart.start so this instance can be destroyed
        // later and a second one built from the same intent.
        ActivityController<QuickPayActivity> controller = Robolectric.buildActivity(QuickPayActivity.class, intent).setup();
        QuickPayActivity quickPay = controller.get();
        ImageView qr = (ImageView) quickPay.findViewById(R.id.iv_qr_code);
        AppStart.await(() -> qr.getDrawable() != null);
        String url = read(qr);
        // The quick-pay screen shows a code carrying type=capay, the kind the merchant side takes.
        assertTrue(url, url.contains("type=capay"));

        // the merchant takes the payment; the server's silent push carries its result
        String result = bob(url, "payment_type", "C", "payment_symbol", "HKD", "payment_amt", "8.80", "remark", "Coffee").toString();
        // The result bob() got back reaches the device as the quick-pay push; the open screen
        // reacts by starting the completion screen and finishing.
        push(result);
        Intent complete = started(quickPay);
        // The extra marks the completion as a quick pay; the text checked below then includes
        // Merchant.
        assertEquals(CompletePayActivity.PAY_TYPE_QUICK_PAY, complete.getStringExtra(CompletePayActivity.PAY_TYPE));
        assertTrue(quickPay.isFinishing());
        String shown = AppStart.describe(AppStart.start(complete));
        assertTrue(shown, shown.contains("Merchant") && shown.contains("Bob Lee") && shown.contains("HKD $ 8.80")
                && shown.contains("Coffee"));

        // the closed screen lets go of the push, so the next quick-pay screen gets it
        controller.pause().stop().destroy();
        // Built after the first screen is destroyed; its finishing on the repeated push shows the
        // push now reaches this instance.
        controller = Robolectric.buildActivity(QuickPayActivity.class, intent).setup();
        push(result);
        AppStart.await(controller.get()::isFinishing);
        controller.pause().stop().destroy();
    }

    /**
     * Logs in with country code 65 and number 91234567; every test here pays or collects as this
     * account.
     */
    private static Activity alice() {
        return AppStart.logIn("65", "91234567", "Passw0rd!");
    }

    /** The account grid's Payment entry. */
    private static Activity paymentScreen() {
        Activity main = alice();
        ArrayList<View> views = new ArrayList<>();
        // The grid entry is found by its content description and the first match clicked; with no
        // match, get(0) throws IndexOutOfBoundsException.
        main.getWindow().getDecorView().findViewsWithText(views, "Payment", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        views.get(0).performClick();
        return AppStart.follow(main);
    }

    /** Fills SetAmountActivity (a currency from its list, or the default for null) and confirms. */
    private static void setAmount(Activity screen, String currency, String amount, String remark) {
        // With a currency given, the list opens as a popup and the first row whose text contains
        // it is clicked; FIND_VIEWS_WITH_TEXT matches containment, ignoring case.
        if (currency != null) {
            screen.findViewById(R.id.tv_currency).performClick();
            ArrayList<View> rows = new ArrayList<>();
            shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewsWithText(rows, currency, View.FIND_VIEWS_WITH_TEXT);
            rows.get(0).performClick();
        }
        ((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
        ((EditText) screen.findViewById(R.id.et_add_remarks)).setText(remark);
        shadowOf(Looper.getMainLooper()).idle(); // the next frame: ButterKnife's click debounce lets go
        screen.findViewById(R.id.bt_set).performClick();
    }

    /** Waits for the screen to start its next one (after a server answer) and returns that intent. */
    private static Intent started(Activity activity) {
        // peek leaves the intent queued while polling, so the get below still returns it; polling
        // with get would drop it.
        AppStart.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Scans with the account tab's scan button, the camera's next preview frame holding a QR code of
     * the text; returns what MainActivity started from the result, or null.
     */
    private static Intent scan(Activity main, String text) throws Exception {
        // Grants the camera permission before the scan button is tapped, as the capture screen
        // uses the camera.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.iv_scan).performClick();
        // The scan button starts the capture screen for a result; this intent is the request the
        // result is matched to below.
        Intent request = shadowOf(main).getNextStartedActivity();
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, request).setup();
        CaptureActivity capture = controller.get();
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // Runs each registered surface callback with the preview's holder, as the system would
        // when the surface is created, so the capture screen can start its camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // CameraManager keeps its camera in a private field; reflection reads it to get the
        // preview size and to deliver a frame through the shadow camera.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame matches the preview size exactly, first at two pixels per module.
        byte[] frame = frame(text, size.width, size.height, 2);
        try { // zxing's detector misses a few codes at some sizes: the phone is then held a bit farther off
            // Decodes the frame as a full-preview luminance scan would, to check it is readable
            // before handing it over.
            new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(frame, size.width, size.height, 0, 0, size.width, size.height, false))));
        } catch (NotFoundException e) {
            // Unreadable at scale 2, so the frame is rebuilt at one pixel per module, half the
            // size.
            frame = frame(text, size.width, size.height, 1);
        }
        // Hands the frame to the camera's preview callback as if it came from the sensor; the
        // capture screen decodes it and finishes with the text as its result.
        shadowOf(camera).invokePreviewCallback(frame);
        AppStart.await(capture::isFinishing);
        // Tears down the capture screen before passing its result on; each scan builds a new one.
        controller.pause().stop().destroy();
        shadowOf(main).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // null when MainActivity started nothing from the result, as for the quick-pay code in
        // scannedTextsRouteAndPayErrorsShow.
        return shadowOf(main).getNextStartedActivity();
    }

    /** An NV21 preview frame of a white card holding the code in its middle, scale pixels a module. */
    private static byte[] frame(String text, int width, int height, int scale) throws Exception {
        // Width and height 0 ask for the code at its own size, one matrix cell per module, quiet
        // zone included.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        // side is the code's size in pixels, and left and top centre it; a 33-cell matrix at scale
        // 2 is 66 pixels and starts at 287,207 in a 640 by 480 preview.
        int side = code.getWidth() * scale, left = (width - side) / 2, top = (height - side) / 2;
        // NV21 is a full-size luma plane followed by interleaved chroma taking half as many bytes,
        // hence width*height*3/2; 640 by 480 needs 460,800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128); // neutral chroma
        // Only the luma plane becomes white; the order matters, since the first fill set every
        // byte, chroma included, to 128.
        Arrays.fill(frame, 0, width * height, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Integer division maps each pixel back to its module, so every module becomes a
                // scale-by-scale block, dark modules at luma 0 and light ones at 255.
                frame[(top + y) * width + left + x] = (byte) (code.get(x / scale, y / scale) ? 0 : 255);
            }
        }
        return frame;
    }

    /** The text of the QR code an ImageView shows (its transparent background read as white). */
    private static String read(ImageView view) throws Exception {
        // The view must show a BitmapDrawable; any other drawable makes this cast throw
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // A fully transparent pixel is 0 in ARGB and would read as black; opaque white gives
            // the code its light background and quiet zone.
            pixels[i] = pixels[i] == 0 ? 0xffffffff : pixels[i];
        }
        Map<DecodeHintType, Object> pure = new EnumMap<>(DecodeHintType.class);
        pure.put(DecodeHintType.PURE_BARCODE, true); // a drawn code, read module by module
        // Throws NotFoundException when no code is found, which fails the calling test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), pure).getText();
    }

    /** The silent push the server sends the payer when a merchant takes a quick-pay code. */
    private static void push(String payResult) {
        // The keys of a silent quick-pay push; data carries the payment result JSON that the payee
        // side got from the server.
        Map<String, String> data = new HashMap<>();
        data.put("message", "Payment received");
        data.put("type", "quick_pay");
        data.put("content-available", "1");
        data.put("data", payResult);
        // Each push creates a fresh service instance and calls onMessageReceived on it directly.
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(new RemoteMessage("sender", data));
    }

    /** Bob's collect code for an amount in HKD ("" for any amount in any currency); returns its qr_url. */
    private static String bobsCode(String amount, String remark) throws Exception {
        return bob(HOST + "api/1.0/ico/SG/ca-pay-request/", "payment_type", amount.isEmpty() ? "R" : "I", "payment_symbol",
                amount.isEmpty() ? "" : "HKD", "payment_amt", amount, "remark", remark, "expiry_hrs", "24")
                .getJSONObject("data").getString("qr_url");
    }

    /** Bob's balance in the stand-in's currency number i (HKD, USD, SGD). */
    private static String bobsBalance(int i) throws Exception {
        // A GET with no fields; the balance at index i comes back as a string such as 5030.00.
        return bob(HOST + "api/1.0/pb/SG/get-user-info/").getJSONObject("data").getJSONObject("userinfo")
                .getJSONArray("balances").getJSONObject(i).getString("amount");
    }

    /** Bob's device calls the stand-in: a POST of the fields to a "-request/" path, else a GET with them as query. */
    private static JSONObject bob(String url, String... fields) throws Exception {
        OkHttpClient client = new OkHttpClient();
        // Each call first logs the payee account in at o/token/ with a form POST and takes
        // access_token from the JSON answer, so every call carries a fresh token.
        String token = new JSONObject(client.newCall(new Request.Builder().url(HOST + "o/token/")
                .post(new FormBody.Builder().add("username", "bob@example.com").add("password", "Passw0rd!").build())
                .build()).execute().body().string()).getString("access_token");
        HttpUrl.Builder query = HttpUrl.parse(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        // fields alternate key and value; each pair goes into both the query and the form, and
        // only one of the two is sent.
        for (int i = 0; i < fields.length; i += 2) {
            query.addQueryParameter(fields[i], fields[i + 1]);
            form.add(fields[i], fields[i + 1]);
        }
        Request.Builder request = new Request.Builder().header("Authorization", "Bearer " + token);
        // A URL ending in -request/ is posted with the form; any other, a scanned qr_url with its
        // own query included, is fetched by GET with the pairs appended.
        request = url.endsWith("-request/") ? request.url(url).post(form.build()) : request.url(query.build());
        // The whole answer body is parsed as one JSON object.
        return new JSONObject(client.newCall(request.build()).execute().body().string());
    }
}
