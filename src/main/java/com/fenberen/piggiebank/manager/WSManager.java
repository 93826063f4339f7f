/*
 * Builds the app's server requests as static factory methods. Most methods fill a
 * WSRequest.Builder with the server host, path segments (API, version, PB or ICO, country, action)
 * and form or query fields. They attach a listener that parses the JSON body, and return the built
 * request for the caller to run. One makeInvestment overload instead sends a multipart post
 * through OkHttpUtils itself. Many calls sign their payload: request_data is a JSON string, sign
 * is its MD5 and time_string the current second. Parsed results reach callers through
 * callCallback, and some responses also write to SPManager.
 */
package com.fenberen.piggiebank.manager;

import android.content.Context;
import android.text.TextUtils;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.Logger;
import com.valranor.android.core.helpers.NMJsonHelper;
import com.valranor.android.core.helpers.NMUtils;
import com.valranor.android.core.managers.GlobalManager;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.managers.ThreadManager;
import com.valranor.android.core.objects.AssetBalanceObj;
import com.valranor.android.core.objects.DepositBanksObj;
import com.valranor.android.core.objects.ExchangeRateObj;
import com.valranor.android.core.objects.ExchangeTransferListObj;
import com.valranor.android.core.objects.FeeObj;
import com.valranor.android.core.objects.ICODetailsObj;
import com.valranor.android.core.objects.ICOInvestmentsObj;
import com.valranor.android.core.objects.ICOListObj;
import com.valranor.android.core.objects.LockedUpObj;
import com.valranor.android.core.objects.LoginResultObj;
import com.valranor.android.core.objects.OfferListObj;
import com.valranor.android.core.objects.PBBaseObj;
import com.valranor.android.core.objects.PBContactObj;
import com.valranor.android.core.objects.PBInvestmentsObj;
import com.valranor.android.core.objects.PBUpdateObj;
import com.valranor.android.core.objects.PendingWithdraObj;
import com.valranor.android.core.objects.TransactionObj;
import com.valranor.android.core.objects.TransferAssetObj;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.objects.WalletListObj;
import com.valranor.android.core.objects.qrcode.PayInfoBean;
import com.valranor.android.core.objects.qrcode.PayResultBean;
import com.valranor.android.core.objects.qrcode.QRCodeURLBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WSManager {

    /**
     * Value used both as the app path segment and as the application_name form field in
     * createNotificationDevice when the build is not HK.
     */
    private static final String AAPX = "aapx";

    /**
     * Country path segment used by almost every endpoint here. createNotificationDevice also uses
     * it, in place of COUNTRY, for HK builds.
     */
    public static final String SG = "SG";

    /**
     * Values for the action form field of createNotificationDevice; INSTALL is also written there
     * as the fixed last_action.
     */
    public static final String ACTION_DEVICE_TOKEN_INSTALL = "INSTALL";
    public static final String ACTION_DEVICE_TOKEN_LOGIN = "LOGIN";
    public static final String ACTION_DEVICE_TOKEN_LOGOUT = "LOGOUT";
    public static final String ACTION_DEVICE_TOKEN_REG = "REG";

    public static final String MERCHANT_NAME = "pb-test";

    /**
     * Path segment for the token endpoints: loginUser posts to OAUTH/ACCESS_TOKEN and logOut to
     * OAUTH/REVOKE_TOKEN.
     */
    private static final String OAUTH = "o";
    private static final String API = "api";
    /**
     * Version path segment placed right after API in every WSRequest path here, and concatenated
     * by hand into the multipart URL of makeInvestment(Context, ...).
     */
    private static final String API_VERSION = "1.0";
    private static final String DEVICE = "android";
    /**
     * App-group path segments: PB endpoints cover accounts, offers, transfers and withdrawals,
     * while ICO endpoints cover wallets, assets, token withdrawal and QR payments.
     */
    public static final String PB = "pb";
    public static final String ICO = "ico";
    public static final String HK_API_VERSION = "1.0";
    /**
     * Evaluated once, when WSManager is first loaded. A later change in what GlobalManager reports
     * is not seen here. It is read only by createNotificationDevice for non-HK builds.
     */
    private static final String COUNTRY = GlobalManager.getInstance().isChina() ? "cn" : "sg";
    private static final String ACCESS_TOKEN = "token";
    public static final String API_SECRET = "YOUR_API_SECRET";
    /**
     * Like the other GlobalManager-derived constants, read during class initialisation, so
     * GlobalManager must already return the right host when any WSManager member is first touched.
     * Every derived URL below is fixed at that moment too.
     */
    public static final String HOST = GlobalManager.getInstance().getServerHost();

    public static final String WEB_HOST = GlobalManager.getInstance().getWebviewHost();

    private static final String AUTHORIZATION = "Authorization";
    private static final String REVOKE_TOKEN = "revoke_token";

    public static final String CLIENT_ID = GlobalManager.getInstance().getClientId();
    public static final String CLIENT_SECRET = GlobalManager.getInstance().getClientSecret();

    /**
     * Built from a third host, the IPS host, not from HOST or WEB_HOST.
     */
    public static final String HX_LOGIN = GlobalManager.getInstance().getIpsHost() + "/p2p-deposit/login.html";

    /**
     * These page links prepend a slash to each page path before appending it to WEB_HOST.
     */
    public static final String KYC_LINK = WEB_HOST + "/qualification/investor_profile/";
    public static final String KYC_AMEND_LINK = WEB_HOST + "/qualification/investor_profile/?amend=true";
    public static final String KYC_HOW_WORKS = WEB_HOST + "/how_crowdfunding_works/";
    public static final String PRIVACY = WEB_HOST + "/privacy/";
    public static final String FSG = WEB_HOST + "/fsg/";
    public static final String RISK = WEB_HOST + "/risk-disclosure/";

    public static final String ABOUT = WEB_HOST + "/corporate/about/";
    public static final String GOVERNANCE = WEB_HOST + "/corporate/governance/";
    public static final String CONTACT_US = WEB_HOST + "/corporate/contact_us/";
    public static final String FAQ = WEB_HOST + "/faq/";
    public static final String MEDIA_COVERAGE = WEB_HOST + "/corporate/media_coverage/";

    /**
     * Unlike the WEB_HOST pages, these names are appended to HOST with no slash of their own.
     */
    public static final String PB_TERM_AND_CONDITION = WSManager.HOST + "pb-terms-and-condition";
    public static final String PB_FAQ = WSManager.HOST + "pb_faq";
    public static final String PB_CONTACT_US = WSManager.HOST + "pb_contact_us";
    public static final String PB_ABOUT_US = WSManager.HOST + "pb_about_us";
    public static final String PB_CORPORATE_GOVERNANCE = WSManager.HOST + "pb_corporate_governance";
    public static final String PB_NOTIFICATION_LIST = WSManager.HOST + "pb_notification_list";

    /**
     * Final action segments, placed before the trailing empty segment of each path. Several
     * constant names differ from their values, for example CREATE_QRCODE maps to ca-pay-request,
     * so the value decides the endpoint.
     */
    private static final String SIGN_UP = "sign-up";
    private static final String SEND_VERIFICATION_CODE = "send-verification-code";
    private static final String CREATE_NOTIFICATION_DEVICE = "create-notification-device";
    private static final String GET_USER_INFO = "get-user-info";
    private static final String GET_OFFER_LIST = "get-offer-list";
    private static final String MAKE_INVESTMENT = "make-investment";
    private static final String GET_INTEREST_LIST = "get-interest-list";
    private static final String GET_INVESTMENT_LISTS = "get-investment-list";
    private static final String MAKE_EXCHANGE_TRANSFER = "make-exchange-transfer";
    private static final String GET_EXCHANGE_TRANSFER_LIST = "get-exchange-transfer-list";
    private static final String GET_EXCHANGE_RATE = "get-exchange-rate";
    private static final String REQUEST_WITHDRAW = "request-withdrawal";
    private static final String GET_PENDING_WITHDRAWAL = "get-pending-withdrawal";
    private static final String RESET_PASSWORD = "reset-password";
    private static final String GET_NOTIFICATION_LIST = "get-notification-list";
    private static final String GET_CURRENCY_LIST = "get-currency-list";
    private static final String CHANGE_PASSWORD = "change-password";
    private static final String GET_DEPOSIT_BANKS = "get-deposit-banks";
    private static final String GET_TRANSACTION_LIST = "get-transaction-list";
    private static final String VOID_WITHDRAWAL = "void-withdrawal";
    private static final String POST_USER_INFO = "post-user-info";
    private static final String MAIL_TRANSACTION_LIST = "mail-transaction-list";
    private static final String GET_FEE = "get-fee";
    private static final String GET_WALLET_LIST = "get-wallet-list";
    private static final String CREATE_VERIFY_WALLET = "create-verify-wallet";
    private static final String GET_ASSET_BALANCES = "get-asset-balances";
    private static final String GET_ICO_LIST = "get-ico-list";
    private static final String GET_INVESTMENTS = "get-investments";
    private static final String GET_ICO_DETAILS = "get-ico-details";
    private static final String TRANSFER_ASSET = "transfer-asset";
    private static final String GET_CONTACT_INFO = "get-contact-info";
    private static final String TOKEN_WITHDRAWAL = "token-withdrawal";
    private static final String CREATE_QRCODE = "ca-pay-request";
    private static final String GET_PAY_INFO = "ca-pay-action-info";
    private static final String QUICK_PAY = "ca-pay-quick-pay-request";

    /**
     * Delivers a parsed result to a caller's Callback off the calling thread; a null callback
     * means the result is dropped. obj may be null: makeInvestment(Context, ...) passes null on a
     * network error, so overrides must accept it.
     */
    private static <T> void callCallback(final Callback<T> callback, final T obj) {
        if (callback == null)
            return;
        // The main-thread step is posted once the background step is done, so it can use what
        // that step prepared.
        ThreadManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                callback.doInBackground(obj);
                ThreadManager.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.doInMainThread(obj);
                    }
                });
            }
        });
    }

    /**
     * Requests an OAuth token with the password grant, sending client id and secret with the
     * user's credentials as form fields. There is no Callback: the parsed LoginResultObj is only
     * handed to saveSP, so callers learn the outcome through what that stores.
     */
    public static WSRequest loginUser(String username, String password) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(OAUTH, ACCESS_TOKEN, "");
        builder.bodyFormData(
                "client_id", CLIENT_ID,
                "client_secret", CLIENT_SECRET,
                "grant_type", "password",
                "username", username,
                "password", password
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                LoginResultObj obj = WSUtils.parseJson(response, LoginResultObj.class);
                // Runs inside the response listener, so the stored login result is updated before
                // anything else reads it from this response.
                obj.saveSP();
            }
        });
        return builder.post();
    }

    /**
     * Posts the stored token with the client id and secret to the revoke endpoint. The listener
     * reads nothing from the response.
     */
    public static WSRequest logOut() {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(OAUTH, REVOKE_TOKEN, "");
        // The token is read when the request is built, not when it is sent, so building before
        // login completes would send the older value.
        String token = SPManager.getInstance().getToken();
        builder.bodyFormData(
                "token", token,
                "client_id", CLIENT_ID,
                "client_secret", CLIENT_SECRET
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {

            }
        });

        return builder.post();
    }

    /**
     * Registers this device's push token. The same fields travel twice: once as plain form fields,
     * and once inside a JSON object that is sent as request_data and hashed into sign. isHK
     * chooses the path and form application_name: PB with SG, or AAPX with COUNTRY.
     */
    public static WSRequest createNotificationDevice(String deviceToken, String action, String username, String appVersion, String gcmSenderId) {
        JSONObject object = new JSONObject();
        try {
            object.put("device_token", deviceToken);
            object.put("device_type", "android");
            object.put("application_name", "pb");
            object.put("push_provider", "aws");
            object.put("action", action);
            object.put("username", username);
            object.put("gcm_sender_id", gcmSenderId);
            object.put("app_version", appVersion);
            object.put("client_key", "YOUR_CLIENT_KEY");
            object.put("last_action", "INSTALL");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WSRequest.Builder builder = new WSRequest.Builder();
        boolean isHK = GlobalManager.getInstance().isHK();
        // Example: an HK build posts to api/1.0/pb/SG/create-notification-device/, while a non-HK
        // build in China posts to api/1.0/aapx/cn/create-notification-device/.
        builder.host(HOST).path(API, API_VERSION, isHK ? PB : AAPX, isHK ? SG : COUNTRY, CREATE_NOTIFICATION_DEVICE, "");
        // object is not modified between the two toString calls below, so sign is the MD5 of
        // exactly the request_data text. time_string is not part of the hashed text.
        builder.bodyFormData(
                "device_token", deviceToken,
                "device_type", "android",
                "application_name", isHK ? PB : AAPX,
                "push_provider", "aws",
                "action", action,
                "username", username,
                "gcm_sender_id", gcmSenderId,
                "app_version", appVersion,
                "client_key", "YOUR_CLIENT_KEY",
                "last_action", "INSTALL",
                "sign", AppUtils.getMd5(object.toString()),
                "time_string", AppUtils.getCurrentSecond(),
                "request_data", object.toString()
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                // The flag is set on whatever response the listener receives, without reading the
                // body.
                SPManager.getInstance().setCreateDeviceToken(true);
            }
        });
        return builder.post();
    }

    /**
     * Sends a verification code by email or phone. Unlike most later methods, sign, time_string
     * and request_data are computed by the caller, so this method cannot keep them consistent.
     */
    public static WSRequest sendVerificationCode(String sign, String timeString, String requestData, String credential, String userEmail, String countryCode, String cellPhone, final Callback<PBBaseObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, SEND_VERIFICATION_CODE, "");
        builder.bodyFormData(
                "sign", sign,
                "time_string", timeString,
                "request_data", requestData,
                "credential_type", credential,
                "email", userEmail,
                "country_code", countryCode,
                "cellphone", cellPhone
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                // An OkHttp response body can be consumed only once, so string() here leaves
                // nothing for any other reader of this response.
                PBBaseObj obj = NMJsonHelper.fromJson(response.body().string(), PBBaseObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.post();
    }

    /**
     * Creates an account or, with verify_only true, only checks the code. The boolean is sent as
     * the strings True or False. The caller supplies the signature fields.
     */
    public static WSRequest signUp(boolean verify_only, String sign, String timeString, String requestData, String credentialType, String email, String countryCode, String cellPhone, String verificationCode, String userKey, String referralCode, final Callback<PBBaseObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, SIGN_UP, "");
        String[] params;
        // TextUtils.isEmpty treats both null and "" as empty. Example: referralCode "" gives ten
        // key/value pairs with no referral_code, while "ABC" gives eleven pairs ending with
        // referral_code=ABC.
        if (TextUtils.isEmpty(referralCode))
            params = new String[]{"sign", sign,
                    "time_string", timeString,
                    "request_data", requestData,
                    "credential_type", credentialType,
                    "email", email,
                    "country_code", countryCode,
                    "cellphone", cellPhone,
                    "verification_code", verificationCode,
                    "user_key", userKey,
                    "verify_only", verify_only ? "True" : "False"};
        else
            params = new String[]{"sign", sign,
                    "time_string", timeString,
                    "request_data", requestData,
                    "credential_type", credentialType,
                    "email", email,
                    "country_code", countryCode,
                    "cellphone", cellPhone,
                    "verification_code", verificationCode,
                    "user_key", userKey,
                    "verify_only", verify_only ? "True" : "False",
                    "referral_code", referralCode};
        // bodyFormData takes alternating keys and values, so each array above must keep an even
        // length with keys at even indexes.
        builder.bodyFormData(params);
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PBBaseObj obj = NMJsonHelper.fromJson(response.body().string(), PBBaseObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.post();
    }

    /**
     * Fetches the profile by GET. The signature fields go in the query, and request_data is the
     * literal {}. When parsing succeeds, data.userinfo is stored in SPManager before the callback
     * runs, so callback code reading SPManager sees the fresh profile.
     */
    public static WSRequest getUserInfo(String sign, String timeString, final Callback<UserInfoObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, GET_USER_INFO, "");
        builder.query(
                "sign", sign,
                "time_string", timeString,
                "request_data", "{}"
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                UserInfoObj obj = NMJsonHelper.fromJson(response.body().string(), UserInfoObj.class);
                if (obj != null) {
                    UserInfoObj.Data data = obj.data;
                    SPManager.getInstance().saveUserInfo(data.userinfo);
                }
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Fetches the offer list with caller-supplied sign and time_string over an empty {} payload,
     * and passes the parsed list, or null, to the callback.
     */
    public static WSRequest getOffer(String sign, String timeString, final Callback<OfferListObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, GET_OFFER_LIST, "");
        builder.query(
                "sign", sign,
                "time_string", timeString,
                "request_data", "{}"
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                OfferListObj obj = NMJsonHelper.fromJson(response.body().string(), OfferListObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Places an investment in a PB offer as a multipart form, so an optional cheque image can be
     * attached. It does not return a WSRequest: the call is started here and cannot be handled
     * like the other requests. The Authorization header comes from SPManager, and the URL is
     * written out by hand with the same segments the builder methods use.
     */
    public static void makeInvestment(Context context, String sign, String timeString, String requestData, String offerId, String currency, String investmentAmount, File chequeFile, String paymentOption, String accFund, final Callback<PBBaseObj> callback) {
        PostFormBuilder builder = OkHttpUtils.post()
                .addHeader(AUTHORIZATION, SPManager.getInstance().getAuthorization())
                .url(HOST + "/api/" + API_VERSION + "/pb/SG/" + MAKE_INVESTMENT + "/")
                .addParams("time_string", timeString)
                .addParams("sign", sign)
                .addParams("request_data", requestData)
                .addParams("offer_id", offerId)
                .addParams("currency", currency)
                .addParams("amount", investmentAmount)
                .addParams("payment_option", paymentOption);
        // App-Version is added only when a Context is given and its version name is found.
        // Accept-Language is set only inside that branch, so a null context also drops the
        // language header.
        if (context != null) {
            String appVersion = NMUtils.getAppVersionName(context);
            if (appVersion != null) {
                builder.addHeader("App-Version", appVersion);
                String language = SPManager.getInstance().getLang();
                // Any stored language containing zh selects zh-cn. For example zh_CN and zh_TW
                // both send zh-cn, while en sends no Accept-Language.
                if (language.contains("zh")) {
                    builder.addHeader("Accept-Language", "zh-cn");
                }
            }
        }
        // acc-fund is sent only when the value is exactly yes. Any other value, including null,
        // omits the field.
        if ("yes".equals(accFund)) {
            builder.addParams("acc-fund", accFund);
        }
        if (chequeFile != null) {
            builder.addFile("cheque", chequeFile.getName(), chequeFile);
        }
        // Read timeout of 20 * 1000 = 20000 ms, that is 20 seconds, for this upload only.
        builder.build().readTimeOut(20 * 1000).execute(new com.zhy.http.okhttp.callback.Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                PBBaseObj obj = NMJsonHelper.fromJson(response.body().string(), PBBaseObj.class);
                callCallback(callback, obj);
                return obj;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On network or HTTP failure the callback receives null, which is how callers tell
                // an error from a parsed reply.
                callCallback(callback, null);
            }

            @Override
            public void onResponse(Object response, int id) {
                // parseNetworkResponse has already passed the parsed object on.
            }
        });
    }

    /**
     * Builds a paged GET for the interest list with a page_number query field. There is no
     * Callback parameter, and the listener reads nothing from the response.
     */
    public static WSRequest getInterest(String sign, String timeString, String requestData, String page_number) {
        WSRequest.Builder builder = new WSRequest.Builder();

        builder.host(HOST).path(API, API_VERSION, PB, SG, GET_INTEREST_LIST, "");
        builder.query(
                "sign", sign,
                "time_string", timeString,
                "request_data", requestData,
                "page_number", page_number
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {

            }
        });
        return builder.get();
    }


    /**
     * Fetches the PB investment list. All three signature fields come from the caller and go in
     * the query string.
     */
    public static WSRequest getPBInvestmentList(String sign, String timeString, String requestData, final Callback<PBInvestmentsObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();

        builder.host(HOST).path(API, API_VERSION, PB, SG, GET_INVESTMENT_LISTS, "");
        builder.query(
                "sign", sign,
                "time_string", timeString,
                "request_data", requestData
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PBInvestmentsObj obj = NMJsonHelper.fromJson(response.body().string(), PBInvestmentsObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Parameter order here is sign, requestData, timeString, unlike getInterest's sign,
     * timeString, requestData, so positional arguments must follow this signature. The body is
     * parsed with WSUtils.parseJson on the Response itself rather than through its string.
     */
    public static WSRequest getExchange_TransferList(String sign, String requestData, String timeString, String page_number, final Callback<ExchangeTransferListObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, GET_EXCHANGE_TRANSFER_LIST, "");
        builder.query(
                "sign", sign,
                "request_data", requestData,
                "time_string", timeString,
                "page_number", page_number
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                ExchangeTransferListObj obj = WSUtils.parseJson(response, ExchangeTransferListObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Fetches exchange rates over an empty {} payload signed by the caller.
     */
    public static WSRequest getExchangeRate(String sign, String timeString, final Callback<ExchangeRateObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, GET_EXCHANGE_RATE, "");
        builder.query(
                "sign", sign,
                "time_string", timeString,
                "request_data", "{}"
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                ExchangeRateObj obj = NMJsonHelper.fromJson(response.body().string(), ExchangeRateObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Posts an exchange or transfer. The form carries either from_amount or remark, never both.
     */
    public static WSRequest makeExchangeTransfer(String sign, String to_username, String to_currency, String to_amount, String from_currency, String from_amount, String timeString, String requestData, String remark, final Callback<PBBaseObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, MAKE_EXCHANGE_TRANSFER, "");
        String[] params;
        // Example: from_amount "100" sends from_amount=100 and drops the remark. from_amount ""
        // sends remark instead. A null from_amount is not equal to "", so it takes the first
        // branch.
        if ((!"".equals(from_amount))) {
            params = new String[]{"sign", sign,
                    "to_username", to_username,
                    "to_currency", to_currency,
                    "to_amount", to_amount,
                    "from_currency", from_currency,
                    "time_string", timeString,
                    "request_data", requestData,
                    "from_amount", from_amount
            };
        } else {
            params = new String[]{"sign", sign,
                    "to_username", to_username,
                    "to_currency", to_currency,
                    "to_amount", to_amount,
                    "from_currency", from_currency,
                    "time_string", timeString,
                    "request_data", requestData,
                    "remark", remark
            };
        }
        builder.bodyFormData(params);
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PBBaseObj obj = NMJsonHelper.fromJson(response.body().string(), PBBaseObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.post();
    }

    /**
     * Requests a bank withdrawal. Arguments map onto differently named fields: account to
     * bank_acc_no, name to bank_acc_holder_name, branchCode to bank_branch_code and reason to
     * withdrawal_remark.
     */
    public static WSRequest requestWithdraw(String sign, String timeString, String requestData, String currency,
                                            String amount, String account, String name, String bankName, String branchCode,
                                            String reason, final Callback<PBBaseObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, REQUEST_WITHDRAW, "");
        builder.bodyFormData(
                "sign", sign,
                "time_string", timeString,
                "request_data", requestData,
                "currency", currency,
                "amount", amount,
                "bank_acc_no", account,
                "bank_acc_holder_name", name,
                "bank_name", bankName,
                "bank_branch_code", branchCode,
                "withdrawal_remark", reason
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PBBaseObj obj = NMJsonHelper.fromJson(response.body().string(), PBBaseObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.post();
    }

    /**
     * Fetches pending withdrawals with caller-supplied signature fields.
     */
    public static WSRequest getWithdrawalList(String sign, String timeString, String requestData, final Callback<PendingWithdraObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, GET_PENDING_WITHDRAWAL, "");
        builder.query(
                "sign", sign,
                "time_string", timeString,
                "request_data", requestData
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PendingWithdraObj obj = NMJsonHelper.fromJson(response.body().string(), PendingWithdraObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Resets a password after verification. verifyOnly is passed through as given, unlike signUp,
     * which turns a boolean into True or False.
     */
    public static WSRequest resetPassword(String sign, String timeString, String requestData, String verificationCode, String username, String credentialType, String newPassword, String verifyOnly, final Callback<PBBaseObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, RESET_PASSWORD, "");
        builder.bodyFormData(
                "sign", sign,
                "time_string", timeString,
                "request_data", requestData,
                "verification_code", verificationCode,
                "username", username,
                "credential_type", credentialType,
                "new_password", newPassword,
                "verify_only", verifyOnly
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PBBaseObj obj = NMJsonHelper.fromJson(response.body().string(), PBBaseObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.post();
    }

    /**
     * Signs its own payload: a JSON object of the stored device token, device type and pb. The
     * same three values repeat as plain query fields. The endpoint is the notification list.
     */
    public static WSRequest getPGUpdate(final Callback<PBUpdateObj> callback) {
        String deviceToken = SPManager.getInstance().getDeviceToken();
        JSONObject object = new JSONObject();
        try {
            object.put("device_token", deviceToken);
            object.put("device_type", DEVICE);
            object.put("application_name", "pb");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, GET_NOTIFICATION_LIST, "");
        builder.query(
                "sign", AppUtils.getMd5(object.toString()),
                "time_string", AppUtils.getCurrentSecond(),
                "request_data", object.toString(),
                "device_token", deviceToken,
                "device_type", DEVICE,
                "application_name", "pb"
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PBUpdateObj obj = NMJsonHelper.fromJson(response.body().string(), PBUpdateObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Has no Callback: the listener only stores data.currency_list in SPManager, as a JSON string,
     * when the reply succeeds.
     */
    public static WSRequest getCurrencyList(String sign, String requestData, String timeString) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, GET_CURRENCY_LIST, "");
        builder.query(
                "sign", sign,
                "request_data", requestData,
                "time_string", timeString
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    // get returns the stored JSON value, so only a string status_code of 0000
                    // matches. A numeric status would not.
                    if (obj.get("status_code").equals("0000")) {
                        JSONObject data = (JSONObject) obj.get("data");
                        if (data != null) {
                            SPManager.getInstance().saveCurrencyList(data.get("currency_list").toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return builder.get();
    }

    /**
     * Changes the password. Both passwords are plain form fields next to the caller's signature
     * fields.
     */
    public static WSRequest changePassword(String sign, String requestData, String timeString, String oldPwd, String newPwd, final Callback<PBBaseObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, CHANGE_PASSWORD, "");
        builder.bodyFormData(
                "sign", sign,
                "request_data", requestData,
                "time_string", timeString,
                "new_password", newPwd,
                "old_password", oldPwd
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PBBaseObj obj = NMJsonHelper.fromJson(response.body().string(), PBBaseObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.post();
    }

    /**
     * Fetches the banks available for deposits. All three signature fields come from the caller.
     */
    public static WSRequest getDepositBanks(String sign, String timeString, String requestData, final Callback<DepositBanksObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, GET_DEPOSIT_BANKS, "");
        builder.query(
                "sign", sign,
                "time_string", timeString,
                "request_data", requestData
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                DepositBanksObj obj = NMJsonHelper.fromJson(response.body().string(), DepositBanksObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();

    }

    /**
     * Fetches a page of transactions filtered by trans_set, daterange and the datefr/dateto
     * bounds. All of them are passed through unchanged as query fields.
     */
    public static WSRequest getTransactionList(String sign, String timeString, String requestData, String page_number, String trans_set, String daterange, String datefr, String dateto, final Callback<TransactionObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, GET_TRANSACTION_LIST, "");
        builder.query(
                "sign", sign,
                "time_string", timeString,
                "request_data", requestData,
                "page_number", page_number,
                "trans_set", trans_set,
                "daterange", daterange,
                "datefr", datefr,
                "dateto", dateto
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                TransactionObj obj = NMJsonHelper.fromJson(response.body().string(), TransactionObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Voids a withdrawal by payment_id alone. No sign, time_string or request_data is added.
     */
    public static WSRequest deleteWithdrawRecord(String paymentId, final Callback<PBBaseObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, PB, SG, VOID_WITHDRAWAL, "");
        builder.bodyFormData("payment_id", paymentId);
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PBBaseObj obj = NMJsonHelper.fromJson(response.body().string(), PBBaseObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.post();
    }

    /**
     * Posts profile changes. address_2, city and postal_code are always sent empty, both in the
     * signed JSON and in the form, and cellular is sent under the key cellphone.
     */
    public static WSRequest saveUserInfo(String first_name, String last_name, String email, String country_prefix, String cellular, String address, String country, final Callback<PBBaseObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        JSONObject object = new JSONObject();
        try {
            object.put("first_name", first_name);
            object.put("last_name", last_name);
            object.put("email", email);
            object.put("country_prefix", country_prefix);
            object.put("cellphone", cellular);
            object.put("address_1", address);
            object.put("address_2", "");
            object.put("city", "");
            object.put("postal_code", "");
            object.put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.host(HOST).path(API, API_VERSION, PB, SG, POST_USER_INFO, "");
        builder.bodyFormData(
                "sign", AppUtils.getMd5(object.toString()),
                "time_string", AppUtils.getCurrentSecond(),
                "request_data", object.toString(),
                "first_name", first_name,
                "last_name", last_name,
                "email", email,
                "country_prefix", country_prefix,
                "cellphone", cellular,
                "address_1", address,
                "address_2", "",
                "city", "",
                "postal_code", "",
                "country", country
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PBBaseObj obj = NMJsonHelper.fromJson(response.body().string(), PBBaseObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.post();
    }

    /**
     * Asks the server to email a transaction list over GET. The arguments are renamed on the wire:
     * mail_email becomes mailto_email, date_from becomes datefr and date_to becomes dateto.
     */
    public static WSRequest mailTransactionList(String mail_email, String date_from, String date_to, String trans_set, String daterange, final Callback<PBBaseObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        JSONObject object = new JSONObject();
        try {
            object.put("mailto_email", mail_email);
            object.put("datefr", date_from);
            object.put("dateto", date_to);
            object.put("trans_set", trans_set);
            object.put("daterange", daterange);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.host(HOST).path(API, API_VERSION, PB, SG, MAIL_TRANSACTION_LIST, "");
        builder.query(
                "sign", AppUtils.getMd5(object.toString()),
                "request_data", object.toString(),
                "time_string", AppUtils.getCurrentSecond(),
                "mailto_email", mail_email,
                "datefr", date_from,
                "dateto", date_to,
                "trans_set", trans_set,
                "daterange", daterange
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PBBaseObj obj = NMJsonHelper.fromJson(response.body().string(), PBBaseObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Quotes a fee. The amount is sent under transaction_amt in both the JSON and the query.
     */
    public static WSRequest getFee(String transaction_type, String transaction_amount, String transaction_currency, final Callback<FeeObj.Data> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        JSONObject object = new JSONObject();
        try {
            object.put("transaction_type", transaction_type);
            object.put("transaction_amt", transaction_amount);
            object.put("transaction_currency", transaction_currency);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.host(HOST).path(API, API_VERSION, PB, SG, GET_FEE, "");
        builder.query(
                "sign", AppUtils.getMd5(object.toString()),
                "request_data", object.toString(),
                "time_string", AppUtils.getCurrentSecond(),
                "transaction_type", transaction_type,
                "transaction_amt", transaction_amount,
                "transaction_currency", transaction_currency
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                FeeObj obj = NMJsonHelper.fromJson(response.body().string(), FeeObj.class);
                // The callback receives only obj.data, not the wrapper, and is not invoked at all
                // when parsing yields null.
                if (obj != null) {
                    callCallback(callback, obj.data);
                }
            }
        });
        return builder.get();
    }

    /**
     * ICO-group call that signs the empty payload {} itself, so the caller passes no signature
     * fields.
     */
    public static WSRequest getWalletList(final Callback<WalletListObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, ICO, SG, GET_WALLET_LIST, "");
        builder.query(
                "sign", AppUtils.getMd5("{}"),
                "request_data", "{}",
                "time_string", AppUtils.getCurrentSecond()
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                WalletListObj obj = NMJsonHelper.fromJson(response.body().string(), WalletListObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Creates a wallet when action_type is create; any other non-null action verifies an existing
     * wallet. The JSON holds action_type plus that branch's fields. The verify form carries
     * wallet_id, verify_amt and verify_token_id but not action_type.
     */
    public static WSRequest createVerifyWallet(String action_type, String wallet_name, String wallet_id, String verify_amount, String verify_token, final Callback<PBBaseObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        JSONObject object = new JSONObject();
        String[] params = null;
        try {
            object.put("action_type", action_type);
            // With a null action_type neither branch runs, so params stays null when handed to
            // bodyFormData.
            if (action_type != null) {
                if (action_type.equals("create")) {
                    object.put("wallet_name", wallet_name);
                } else {
                    object.put("wallet_id", wallet_id);
                    object.put("verify_amt", verify_amount);
                    object.put("verify_token_id", verify_token);
                }
                if (action_type.equals("create")) {
                    // sign and request_data are taken after the branch's fields are put, so the
                    // hash covers the finished object.
                    params = new String[]{
                            "sign", AppUtils.getMd5(object.toString()),
                            "request_data", object.toString(),
                            "time_string", AppUtils.getCurrentSecond(),
                            "action_type", action_type,
                            "wallet_name", wallet_name
                    };
                } else {
                    params = new String[]{
                            "sign", AppUtils.getMd5(object.toString()),
                            "request_data", object.toString(),
                            "time_string", AppUtils.getCurrentSecond(),
                            "wallet_id", wallet_id,
                            "verify_amt", verify_amount,
                            "verify_token_id", verify_token
                    };
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.host(HOST).path(API, API_VERSION, ICO, SG, CREATE_VERIFY_WALLET, "");
        builder.bodyFormData(params);
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PBBaseObj obj = NMJsonHelper.fromJson(response.body().string(), PBBaseObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.post();
    }

    /**
     * Fetches asset balances with a self-signed empty {} payload.
     */
    public static WSRequest getAssetBalance(final Callback<AssetBalanceObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, ICO, SG, GET_ASSET_BALANCES, "");
        builder.query(
                "sign", AppUtils.getMd5("{}"),
                "request_data", "{}",
                "time_string", AppUtils.getCurrentSecond()
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                AssetBalanceObj obj = NMJsonHelper.fromJson(response.body().string(), AssetBalanceObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Fetches the list of ICO products with a self-signed empty {} payload.
     */
    public static WSRequest getICOList(final Callback<ICOListObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, ICO, SG, GET_ICO_LIST, "");
        builder.query(
                "sign", AppUtils.getMd5("{}"),
                "request_data", "{}",
                "time_string", AppUtils.getCurrentSecond()
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                ICOListObj obj = NMJsonHelper.fromJson(response.body().string(), ICOListObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Hits the same get-investments endpoint as getInvestment but parses the reply as
     * ICOInvestmentsObj, while getInvestment parses it as LockedUpObj.
     */
    public static WSRequest getICORecords(final Callback<ICOInvestmentsObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, ICO, SG, GET_INVESTMENTS, "");
        builder.query(
                "sign", AppUtils.getMd5("{}"),
                "request_data", "{}",
                "time_string", AppUtils.getCurrentSecond()
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                ICOInvestmentsObj obj = NMJsonHelper.fromJson(response.body().string(), ICOInvestmentsObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * ICO-group investment, unrelated to the multipart makeInvestment(Context, ...) overload. The
     * signed JSON fields repeat as plain form fields, and the call is posted through the builder.
     */
    public static WSRequest makeInvestment(String productUniqueCode, String assetSymbol, String assetQty, String investAmt, String investCurrency, final Callback<PBBaseObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        JSONObject object = new JSONObject();
        try {
            object.put("product_unique_code", productUniqueCode);
            object.put("asset_symbol", assetSymbol);
            object.put("asset_qty", assetQty);
            object.put("investment_amt", investAmt);
            object.put("investment_currency", investCurrency);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.host(HOST).path(API, API_VERSION, ICO, SG, MAKE_INVESTMENT, "");
        builder.bodyFormData(
                "sign", AppUtils.getMd5(object.toString()),
                "request_data", object.toString(),
                "time_string", AppUtils.getCurrentSecond(),
                "product_unique_code", productUniqueCode,
                "asset_symbol", assetSymbol,
                "asset_qty", assetQty,
                "investment_amt", investAmt,
                "investment_currency", investCurrency
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PBBaseObj obj = NMJsonHelper.fromJson(response.body().string(), PBBaseObj.class);
                callCallback(callback, obj);
            }
        });

        return builder.post();
    }

    /**
     * Same endpoint and empty signed payload as getICORecords; only the parse target, LockedUpObj,
     * differs.
     */
    public static WSRequest getInvestment(final Callback<LockedUpObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, ICO, SG, GET_INVESTMENTS, "");
        builder.query(
                "sign", AppUtils.getMd5("{}"),
                "request_data", "{}",
                "time_string", AppUtils.getCurrentSecond()
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                LockedUpObj obj = NMJsonHelper.fromJson(response.body().string(), LockedUpObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Fetches one product's details. The product code goes both inside the signed JSON and as its
     * own query field.
     */
    public static WSRequest getICODetails(String pro_uni_code, final Callback<ICODetailsObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        JSONObject object = new JSONObject();
        try {
            object.put("product_unique_code", pro_uni_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.host(HOST).path(API, API_VERSION, ICO, SG, GET_ICO_DETAILS, "");
        builder.query(
                "sign", AppUtils.getMd5(object.toString()),
                "request_data", object.toString(),
                "time_string", AppUtils.getCurrentSecond(),
                "product_unique_code", pro_uni_code
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                ICODetailsObj obj = NMJsonHelper.fromJson(response.body().string(), ICODetailsObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Transfers an asset to another user. Unlike its neighbours, the form carries only sign,
     * request_data and time_string, so the recipient, symbol and quantity travel only inside the
     * request_data JSON.
     */
    public static WSRequest transferAsset(String to_username, String asset_symbol, String asset_qty, final Callback<TransferAssetObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        JSONObject object = new JSONObject();
        try {
            object.put("to_username", to_username);
            object.put("asset_symbol", asset_symbol);
            object.put("asset_qty", asset_qty);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.host(HOST).path(API, API_VERSION, ICO, SG, TRANSFER_ASSET, "");
        builder.bodyFormData(
                "sign", AppUtils.getMd5(object.toString()),
                "request_data", object.toString(),
                "time_string", AppUtils.getCurrentSecond()
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                TransferAssetObj obj = NMJsonHelper.fromJson(response.body().string(), TransferAssetObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.post();
    }

    /**
     * Fetches contact info with a self-signed {} payload. The sign and time_string are computed
     * once, so the debug log shows exactly the values that are sent.
     */
    public static WSRequest getContactInfo(final Callback<PBContactObj> callback) {
        String sign = AppUtils.getMd5("{}");
        String timeString = AppUtils.getCurrentSecond();
        Logger.d("sign", "sign-----" + sign + "------timestring----" + timeString);
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, ICO, SG, GET_CONTACT_INFO, "");
        builder.query(
                "sign", sign,
                "request_data", "{}",
                "time_string", timeString
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PBContactObj obj = NMJsonHelper.fromJson(response.body().string(), PBContactObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.get();
    }

    /**
     * Withdraws tokens to a wallet address. The JSON key wallet_address is reused as the form key.
     */
    public static WSRequest tokenWithdrawal(String wallet_addr, String token_symbol, String token_amt, final Callback<PBBaseObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        JSONObject object = new JSONObject();
        try {
            object.put("wallet_address", wallet_addr);
            object.put("token_symbol", token_symbol);
            object.put("token_amt", token_amt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.host(HOST).path(API, API_VERSION, ICO, SG, TOKEN_WITHDRAWAL, "");
        builder.bodyFormData(
                "sign", AppUtils.getMd5(object.toString()),
                "request_data", object.toString(),
                "time_string", AppUtils.getCurrentSecond(),
                "wallet_address", wallet_addr,
                "token_symbol", token_symbol,
                "token_amt", token_amt
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PBBaseObj obj = NMJsonHelper.fromJson(response.body().string(), PBBaseObj.class);
                callCallback(callback, obj);
            }
        });
        return builder.post();
    }

    /**
     * Creates a payment QR request. Every argument goes into the signed JSON and again as form
     * fields.
     */
    public static WSRequest createQRCode(String payment_type, String payment_symbol, String payment_amt, String remark, String expiry_hrs, final Callback<QRCodeURLBean> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        JSONObject object = new JSONObject();
        try {
            object.put("payment_type", payment_type);
            object.put("payment_symbol", payment_symbol);
            object.put("payment_amt", payment_amt);
            object.put("remark", remark);
            object.put("expiry_hrs", expiry_hrs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.host(HOST).path(API, API_VERSION, ICO, SG, CREATE_QRCODE, "");
        builder.bodyFormData(
                "sign", AppUtils.getMd5(object.toString()),
                "request_data", object.toString(),
                "time_string", AppUtils.getCurrentSecond(),
                "payment_type", payment_type,
                "payment_symbol", payment_symbol,
                "payment_amt", payment_amt,
                "remark", remark,
                "expiry_hrs", expiry_hrs
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                QRCodeURLBean obj = NMJsonHelper.fromJson(response.body().string(), QRCodeURLBean.class);
                // A reply that parses to null is dropped without calling the callback, so callers
                // get no signal in that case.
                if (obj != null) {
                    callCallback(callback, obj);
                }
            }
        });
        return builder.post();
    }

    /**
     * Looks up a pay request by pay_id and checksum. No sign or time_string is sent, and
     * payInfoUrl is passed as the pay_id value.
     */
    public static WSRequest getPayInfo(String payInfoUrl, String payment_checksum, final Callback<PayInfoBean> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, ICO, SG, GET_PAY_INFO, "");
        builder.query(
                "pay_id", payInfoUrl,
                "payment_checksum", payment_checksum
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PayInfoBean obj = NMJsonHelper.fromJson(response.body().string(), PayInfoBean.class);
                if (obj != null) {
                    callCallback(callback, obj);
                }
            }
        });
        return builder.get();
    }

    /**
     * Targets a host supplied by the caller rather than HOST, with no path segments and no
     * signature. The payment fields go only in the query string.
     */
    public static WSRequest actionQRCode(String host, String payment_type, String payment_symbol, String payment_amt, String remark, final Callback<PayResultBean> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(host);
        builder.query(
                "payment_type", payment_type,
                "payment_symbol", payment_symbol,
                "payment_amt", payment_amt,
                "remark", remark
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                PayResultBean bean = NMJsonHelper.fromJson(response.body().string(), PayResultBean.class);
                if (bean != null) {
                    callCallback(callback, bean);
                }
            }
        });
        return builder.get();
    }

    /**
     * Requests a quick-pay QR code. payment_symbol is sent under the key user_data, and the stored
     * device token is read twice, once for the JSON and once for the form.
     */
    public static WSRequest quickPay(String payment_symbol, String expiry_hrs, String expire_mins, final Callback<QRCodeURLBean> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        JSONObject object = new JSONObject();
        try {
            object.put("user_data", payment_symbol);
            object.put("expiry_hrs", expiry_hrs);
            object.put("expire_mins", expire_mins);
            object.put("device_type", "android");
            object.put("device_token", SPManager.getInstance().getDeviceToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.host(HOST).path(API, API_VERSION, ICO, SG, QUICK_PAY, "");
        builder.bodyFormData(
                "sign", AppUtils.getMd5(object.toString()),
                "request_data", object.toString(),
                "time_string", AppUtils.getCurrentSecond(),
                "user_data", payment_symbol,
                "expiry_hrs", expiry_hrs,
                "expire_mins", expire_mins,
                "device_type", "android",
                "device_token", SPManager.getInstance().getDeviceToken()
        );
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                QRCodeURLBean obj = NMJsonHelper.fromJson(response.body().string(), QRCodeURLBean.class);
                if (obj != null) {
                    callCallback(callback, obj);
                }
            }
        });
        return builder.post();
    }

    /**
     * Result receiver with no-op defaults, so a caller overrides only the step it needs. For one
     * result, callCallback runs doInBackground first on a background thread, then doInMainThread
     * on the main thread, both with the same object, which may be null.
     */
    public static class Callback<T> {
        public void doInBackground(T obj) {

        }

        public void doInMainThread(T obj) {

        }
    }

}
