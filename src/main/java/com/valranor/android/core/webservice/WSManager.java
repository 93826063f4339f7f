/*
 * Builds every HTTP request the app makes to its backend and hands back an unsent WSRequest;
 * nothing in the class runs a request except the balance retry in getBalancesCN, which passes one
 * to WSClient. Each factory sets a host, path segments, query or form fields and an
 * OnResponseListener that parses the body with WSUtils, NMJsonHelper, Gson or org.json. The
 * listener then stores results through SPManager, forwards them through callCallback, or both.
 * When both happen, the store comes first, so a Callback that reads SPManager sees the new value.
 * Host, country segment, client credentials and web links are static values read from
 * GlobalManager once, when the class is initialized.
 */
package com.valranor.android.core.webservice;

import android.net.Uri;
import android.text.TextUtils;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMJsonHelper;
import com.valranor.android.core.managers.GlobalManager;
import com.valranor.android.core.managers.SPManager;
import com.valranor.android.core.managers.ThreadManager;
import com.valranor.android.core.objects.BalanceObj;
import com.valranor.android.core.objects.BankInfoObj;
import com.valranor.android.core.objects.BannerObj;
import com.valranor.android.core.objects.CompanyObj;
import com.valranor.android.core.objects.ContactObj;
import com.valranor.android.core.objects.ContractObj;
import com.valranor.android.core.objects.FundInfoObj;
import com.valranor.android.core.objects.InvestBillObj;
import com.valranor.android.core.objects.InvestmentDashObj;
import com.valranor.android.core.objects.InvestmentDashboardDataObj;
import com.valranor.android.core.objects.InvestmentDashboardObj;
import com.valranor.android.core.objects.InvestmentOverviewObj;
import com.valranor.android.core.objects.InvestmentProfileObj;
import com.valranor.android.core.objects.IpsAccountObj;
import com.valranor.android.core.objects.IpsBillObj;
import com.valranor.android.core.objects.LoginResultObj;
import com.valranor.android.core.objects.MaxInvestmentAmountObj;
import com.valranor.android.core.objects.MediaSampleObj;
import com.valranor.android.core.objects.NotificationDataObj;
import com.valranor.android.core.objects.NotificationObj;
import com.valranor.android.core.objects.OfferObj;
import com.valranor.android.core.objects.ProfileObj;
import com.valranor.android.core.objects.ProjectObj;
import com.valranor.android.core.objects.QualificationInfoObj;
import com.valranor.android.core.objects.QualificationObj;
import com.valranor.android.core.objects.RedObj;
import com.valranor.android.core.objects.ReferralObj;
import com.valranor.android.core.objects.RegionObj;
import com.valranor.android.core.objects.RegisterObj;
import com.valranor.android.core.objects.ResultObj;
import com.valranor.android.core.objects.RollSettingsObj;
import com.valranor.android.core.objects.RolloverObj;
import com.valranor.android.core.objects.StockObj;
import com.valranor.android.core.objects.TopupLimitObj;
import com.valranor.android.core.objects.TransactionRecordObj;
import com.valranor.android.core.objects.UpdateEmailObj;
import com.valranor.android.core.objects.UserObj;
import com.valranor.android.core.objects.VersionObj;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WSManager {
    /**
     * Second path segment of every versioned endpoint (api/1.0/aapx/<country>/...).
     * getInvestmentList also repeats it as the api_version query parameter.
     */
    private static final String API_VERSION = "1.0";
    public static final String HK_API_VERSION = "1.0";

    /**
     * Serves twice: as the last path segment in getInvestBill, and as the callback_type form value
     * in getInvestBill3_0.
     */
    private static final String INVEST = "invest";
    /**
     * First path segment of the two token endpoints, loginUser (o/token) and logOut
     * (o/revoke_token). Neither endpoint carries API or API_VERSION.
     */
    private static final String OAUTH = "o";

    /**
     * Leading segment of almost every path built here. getUserAgreement, getContractTemplate,
     * getAgreement and the two token calls are the exceptions.
     */
    private static final String API = "api";
    /**
     * Third segment of versioned paths. It is also sent as application_name in the notification
     * calls and as api_id in getInvestmentList.
     */
    private static final String AAPX = "aapx";
    /**
     * Used only on the HK branch of createNotificationDevice, in place of AAPX as the path segment
     * and application_name. It is always the application_name inside the signed JSON.
     */
    public static final String PB = "pb";
    public static final String SG = "SG";

    /**
     * Fixed when the class is initialized, so it does not follow later changes to GlobalManager.
     * getInvestmentList and the listeners that branch on isChina() read the flag again at call
     * time instead.
     */
    private static final String COUNTRY = GlobalManager.getInstance().isChina() ? "cn" : "sg";
    private static final String TELL_ME_MORE = "tellmemore";
    private static final String CREATE_NOTIFICATION_DEVICE = "create-notification-device";
    private static final String REGISTER = "register";
    private static final String PROFILE = "profile";
    private static final String OFFER = "offers";
    private static final String COMPANY_INFO = "company_info";
    private static final String INVESTMENT_PROFILE = "investment_profile";
    private static final String DXB_LOGIN_AVAILABLE = "dxb_login_available";
    private static final String DXB_LOGIN_APP = "dxb_login_app";
    private static final String STOCK_PRICE = "stock-price";
    private static final String SUBSCRIBE = "subscribe";
    private static final String INVESTMENT_DASHBOARD_DATA = "investment_dashboard_data";
    private static final String INVESTMENT_OVERVIEW = "investment_overview";
    private static final String INVESTMENT_PROFILE_ORGANIZATION = "profile_organization";
    private static final String INVESTOR_DEAL_LIST = "investor_deal_list";
    private static final String WITH_DRAWL = "withdraw";
    private static final String SIGN_E_CONTRACT = "sign_e_contract";
    private static final String RISK_DISCLOSURE = "risk-disclosure";
    private static final String PROJECT_FUND_INFO =  "project_fund_info";
    private static final String CREATE_ACCOUNT = "create_account";
    private static final String TOP_UP = "top_up";
    private static final String WITHDRAWAL = "withdrawal";
    private static final String INVESTMENT_DASHBOARD = "get_investment_dashboard";
    private static final String GET_CAT_BALANCE = "get_cat_balance";
    private static final String REVOKE_TOKEN = "revoke_token";

    private static final String OFFER_DETAIL = "offer_detail";
    private static final String QUALIFICATION = "qualification";
    private static final String HAS_TIANWEI_ACCOUNT = "has_tianwei_account";
    private static final String BILL_NUMBER_S2S = "bill_number_s2s";
    private static final String BILL_NUMBER_S2S_V3 = "bill_number_s2s_v3";
    private static final String READ_NOTIFICATION = "read-notification";
    private static final String GET_NOTIFICATION_LIST = "get_notification_list";

    private static final String GET_INVESTMENT_LIST = "get_investment_list";
    private static final String GET_COMPLETED_WITHDRAWAL = "get_completed_withdrawal";

    private static final String CHECK_VERIFICATION = "check_verification";
    private static final String CREATE_CAT_ACCOUNT = "create_cat_account";
    /**
     * The four device-token actions are meant for createNotificationDevice's deviceAction. INSTALL
     * is also sent as last_action on every call, whatever deviceAction is.
     */
    public static final String ACTION_DEVICE_TOKEN_REG = "REG";
    public static final String ACTION_DEVICE_TOKEN_LOGIN = "LOGIN";
    public static final String ACTION_DEVICE_TOKEN_INSTALL = "INSTALL";
    public static final String ACTION_DEVICE_TOKEN_LOGOUT = "LOGOUT";

    private static final String PHONE_VERIFICATION = "phone_verification";
    private static final String CHANGE_PHONE = "change_phone";
    private static final String USER_SIGNUP = "user_signup";
    private static final String SEND_SIGNUP_CODE = "send_signup_code";
    private static final String TRANSACTION_RECORD = "transaction_record";
    private static final String HAS_COLLECTED_CAT = "has_collected_CAT";
    private static final String CLAIM_OFFER_CAT = "claim_offer_CAT";
    private static final String APP_VERSION_CHECK = "app_version_check";
    private static final String APP_LANDING_PAGE = "app_landing_page";
    private static final String PN_PRODUCT_LIST = "pn_product_list";
    private static final String CREATE_PN_INVESTMENT = "create_pn_investment";
    private static final String APP_TOPUP_LIMIT = "app_topup_limit";
    private static final String APP_MEDIA_SAMPLE = "app_media_sample";
    private static final String FORGET_PASSWORD = "forget_password";
    private static final String FORGET_PASSWORD_CODE = "forget_password_code";
    private static final String GET_PROJECT_LISTING_POP_UP = "get_project_listing_pop_up";
    private static final String CHANGE_PASSWORD = "change-password";
    private static final String CHANGE_PSW = "change_password";
    private static final String UPDATE_EMAIL = "update_email";
    private static final String SERVICE_AGREEMENT_APP = "service-agreement-app";
    private static final String CHECK_CAT_CAMPAIGN = "check_CAT_campaign";
    private static final String CREATE_REFERRER = "create_referrer";
    private static final String GET_REWARD_PROGRAM = "get_reward_program";
    private static final String GET_REFERRER_CODE = "get_referrer_code";
    private static final String CREATE_REFERRAL = "create_referral";
    private static final String CONTRACT_TEMPLATE_APP = "contract_template_app";
    private static final String E_CONTRACT_SIGN_UP = "e_contract_sign_up";
    private static final String OFFERS = "offers";
    private static final String GET_E_CONTRACT = "get_e_contract";
    private static final String GET_ANNOUNCEMENT = "get_announcements";
    private static final String GET_PAYMENT_INSTRUCTION = "get_payment_instruction";
    private static final String GET_AVAILABLE_INVESTMENT_AMOUNT = "get_available_investment_amount";
    private static final String GET_BALANCE_ALL = "get_balance_all";
    private static final String GET_SLIDER = "get_slider";
    private static final String GET_QUALIFICATION_STATUS = "get_qualification_status";
    private static final String GET_KYC = "get_kyc";
    private static final String UPDATE_ROLLOVER_INFO = "update_rollover_info";
    private static final String UPDATE_BILL = "update_bill";
    private static final String GET_IPS_ACCOUNT = "get_ips_id";
    private static final String GET_ROLLOVER_INFO = "get_rollover_info";
    private static final String UPDATE_BANK_DETAILS = "update_bank_details";
    private static final String ECONTRACT = "econtract";
    private static final String ROLLOVER_SETTING = "rollover_setting";
    private static final String FORGOT_PASSWORD = "reset_password";
    private static final String USER_INFO_UPDATE = "user_info_update";
    private static final String CAT_INVESTMENT_HISTORY = "cat_investment_history";

    /**
     * Last named segment of the OAuth password-grant path in loginUser.
     */
    private static final String ACCESS_TOKEN = "token";


    /**
     * Like every static field that calls GlobalManager, these are read once when WSManager is
     * first touched. GlobalManager must already hold its host, client and test settings by then,
     * or the empty or wrong values stay for the whole process.
     */
    public static final String HOST = GlobalManager.getInstance().getServerHost();
    public static final String WEB_HOST = GlobalManager.getInstance().getWebviewHost();

    /**
     * Web pages opened outside this class, built by string concatenation on WEB_HOST.
     * KYC_AMEND_LINK is the same page as KYC_LINK with amend=true added as a query.
     */
    public static final String KYC_LINK = WEB_HOST + "/" + "qualification/investor_profile/";
    public static final String KYC_AMEND_LINK = WEB_HOST + "/qualification/investor_profile/?amend=true";
    public static final String KYC_HOW_WORKS = WEB_HOST + "/" + "how_crowdfunding_works/";
    public static final String PRIVACY = WEB_HOST + "/privacy/";
    public static final String FSG = WEB_HOST + "/fsg/";
    public static final String RISK = WEB_HOST + "/risk-disclosure/";
    public static final String ABOUT = WEB_HOST + "/corporate/about/";
    public static final String GOVERNANCE = WEB_HOST + "/corporate/governance/";
    public static final String CONTACT_US = WEB_HOST + "/corporate/contact_us/";
    public static final String FAQ = WEB_HOST + "/faq/";
    public static final String MEDIA_COVERAGE = WEB_HOST + "/corporate/media_coverage/";
    /**
     * Client credentials sent as form fields to both OAuth endpoints: the password grant in
     * loginUser and the revoke call in logOut.
     */
    public static final String CLIENT_ID = GlobalManager.getInstance().getClientId();
    public static final String CLIENT_SECRET = GlobalManager.getInstance().getClientSecret();
    /**
     * Picked between two literals by GlobalManager.isTest() at class initialization, like the
     * field that follows.
     */
    public static final String MERCHANT_NAME = GlobalManager.getInstance().isTest() ? "example-test" : "example-merchant";
    public static final String API_SECRET = GlobalManager.getInstance().isTest() ? "YOUR_TEST_API_SECRET" : "YOUR_API_SECRET";
    /**
     * Login page on the host returned by GlobalManager.getIpsHost(), not on HOST.
     */
    public static final String HX_LOGIN = GlobalManager.getInstance().getIpsHost() + "/p2p-deposit/login.html";
    /**
     * Sent as device_type in the notification calls, as device in loginDXB and versionCheck, and
     * as a query value in getNotificationList.
     */
    private static final String DEVICE = "android";

    /**
     * Forwards a parsed result to the caller. A null callback is skipped, so factories can be
     * called without one. The object may be null when parsing failed, and it is passed on
     * unchanged.
     */
    private static <T> void callCallback(final Callback<T> callback, final T object) {
        if (callback == null) {
            return;
        }
        // doInBackground runs first on a ThreadManager background thread. doInMainThread is posted
        // to the main thread only after it returns, so work done in the background step is
        // finished when the UI step sees the same object.
        ThreadManager.runInBackground(new Runnable() {
            public void run() {
                callback.doInBackground(object);
                ThreadManager.runInMainThread(new Runnable() {
                    public void run() {
                        callback.doInMainThread(object);
                    }
                });
            }
        });
    }


    /**
     * Parses HOST into a Uri, rebuilds it unchanged and appends name as plain text. No separator
     * is added, so name must start with the slash it needs.
     */
    public static String getLinkLogoCompany(String name) {
        return Uri.parse(HOST).buildUpon().build().toString() + name;
    }

    /**
     * OAuth password grant. The credentials go as form fields together with CLIENT_ID and
     * CLIENT_SECRET, and the request is posted.
     */
    public static WSRequest loginUser(String username, String password) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(OAUTH, ACCESS_TOKEN, "");
        builder.bodyFormData("client_id", CLIENT_ID
                , "client_secret", CLIENT_SECRET
                , "grant_type", "password"
                , "username", username
                , "password", password);
        // The parsed LoginResultObj is stored through saveSP and nowhere else. This method has no
        // Callback, so callers learn of the login only through what saveSP stores.
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            public void onResponse(Response response) throws IOException {
                LoginResultObj resultObj = WSUtils.parseJson(response, LoginResultObj.class);
                resultObj.saveSP();
            }
        });
        return builder.post();
    }

    /**
     * Posts username, password and DEVICE to the country's dxb_login_app endpoint, then parses the
     * body as a LoginResultObj, as loginUser does.
     */
    public static WSRequest loginDXB(String username, String password, final Callback<LoginResultObj> callback) {
        return new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, DXB_LOGIN_APP, "")
                .bodyFormData("username", username, "password", password, "device", DEVICE)
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        LoginResultObj resultObj = WSUtils.parseJson(response, LoginResultObj.class);
                        // saveSP runs before callCallback. Whatever it stores is in place before
                        // either callback method runs on its thread.
                        resultObj.saveSP();
                        callCallback(callback, resultObj);
                    }
                })
                .post();
    }

    /**
     * GET with no parameters. The raw body is handed on as a JSONObject so the caller can read any
     * field.
     */
    public static WSRequest getLoginAvailable(final Callback<JSONObject> callback) {
        return new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, DXB_LOGIN_AVAILABLE, "")
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        // When the body is not a JSON object, the stack trace is printed and the
                        // callback is never called, so callers get no result at all. The other
                        // JSONObject callbacks below handle failure the same way.
                        try {
                            callCallback(callback, new JSONObject(response.body().string()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).get();
    }

    /**
     * Posts only the email to the versioned reset_password endpoint and hands back the parsed
     * ResultObj. forgetPassword and forgetPswNew further down use other endpoints and a cellphone.
     */
    public static WSRequest forgotPassword(String email, final Callback<ResultObj> callback) {
        return new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, FORGOT_PASSWORD, "")
                .bodyFormData("email", email)
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        ResultObj resultObj = WSUtils.parseJson(response, ResultObj.class);
                        callCallback(callback, resultObj);
                    }
                })
                .post();
    }

    /**
     * Posts the RegisterObj fields as form data to api/profile/register. No listener is set, so
     * the response is neither parsed nor stored here.
     */
    public static WSRequest signUpUser(RegisterObj registerObj) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, PROFILE, REGISTER, "");
        builder.bodyFormData("first_name", registerObj.firstName
                , "last_name", registerObj.lastName
                , "email", registerObj.email
                , "username", registerObj.userName
                , "password", registerObj.password
                , "cellphone", registerObj.mobile
                , "country_prefix", registerObj.countryPrefix);
        return builder.post();
    }

    /**
     * GETs the same user_info_update path that updateUserInfo posts to. Both replace the stored
     * user with the parsed body through SPManager.saveMe, and neither calls a callback.
     */
    public static WSRequest getUserInfo() {
        return new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, USER_INFO_UPDATE, "")
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        UserObj userObj = NMJsonHelper.fromJson(response.body().string(), UserObj.class);
                        SPManager.getInstance().saveMe(userObj);
                    }
                })
                .get();
    }


    /**
     * The path starts as api/offers with an empty last segment and the raw body is returned as a
     * String.
     */
    public static WSRequest getOffer(String slug, final Callback<String> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, OFFER, "")
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        String resultObj = response.body().string();
                        callCallback(callback, resultObj);
                    }
                });
        // With a non-null slug, path is called again with the slug as its last segment instead of
        // the empty one.
        if(slug != null){
            builder.path(API, OFFER, slug);
        }
        return builder.get();
    }

    /**
     * The slug argument is sent as the offer_id query parameter. The body is parsed into one
     * OfferObj.
     */
    public static WSRequest getOfferDetail(String slug, final Callback<OfferObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, OFFER_DETAIL, "")
                .query("offer_id", slug)
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        OfferObj offerObj = WSUtils.parseJson(response, OfferObj.class);
                        callCallback(callback, offerObj);
                    }
                });
        return builder.get();
    }

    /**
     * A fetch sent as a POST: offer_id goes in the form body, not the query.
     */
    public static WSRequest getFundInfo(String offerId, final Callback<FundInfoObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, PROJECT_FUND_INFO, "")
                .bodyFormData("offer_id", offerId)
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        FundInfoObj fundInfo = WSUtils.parseJson(response, FundInfoObj.class);
                        callCallback(callback, fundInfo);
                    }
                });
        return builder.post();
    }

    /**
     * Posts amount and project_id to the versioned subscribe endpoint and returns the raw response
     * text.
     */
    public static WSRequest postInterested(String id, String amount, final Callback<String> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, SUBSCRIBE, "")
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        String resultObj = response.body().string();
                        callCallback(callback, resultObj);
                    }
                });
        return builder.bodyFormData("amount", amount, "project_id", id).post();
    }

    /**
     * The offer id is a path segment (api/offers/tellmemore/<id>/) and the comment text goes as
     * the question field. The response is not read.
     */
    public static WSRequest postQuestionOffer(String id, String comment) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, OFFER, TELL_ME_MORE, id, "");
        return builder.bodyFormData("question", comment).post();
    }

    /**
     * Sends only new_password to api/change-password. changePsw below uses the versioned
     * change_password endpoint and also sends old_password.
     */
    public static WSRequest changePassword(String password) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, CHANGE_PASSWORD, "");
        return builder.bodyFormData("new_password", password).post();
    }

    /**
     * Sent with PUT. Names and email are separate arguments, and the address and phone fields are
     * read from profile.
     */
    public static WSRequest updateProfile(final String firstName, final String lastName, final String email, final ProfileObj profile) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, PROFILE, "");
        builder.bodyFormData("first_name", firstName
                , "last_name", lastName
                , "email", email
                , "address_1", profile.address_1
                , "address_2", profile.address_2
                , "city", profile.city
                , "cellphone", profile.cellphone
                , "region_state", profile.region_state
                , "postal_code", profile.postal_code
                , "country", profile.country
                , "country_prefix", profile.country_prefix);
        // The stored user is patched with the values that were sent, not with anything in the
        // response body. The listener keeps the final arguments for exactly this reason.
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            public void onResponse(Response response) throws IOException {
                UserObj userObj = SPManager.getInstance().getMe();
                userObj.first_name = firstName;
                userObj.last_name = lastName;
                userObj.email = email;
                userObj.profile = profile;
                SPManager.getInstance().saveMe(userObj);
            }
        });
        return builder.put();
    }

    /**
     * TypeToken carries the full ArrayList<ContactObj> type to Gson, which the erased generic type
     * cannot do by itself. The other list results below are parsed the same way.
     */
    public static WSRequest getCompanyInfo(final Callback<ArrayList<ContactObj>> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, COMPANY_INFO, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                ArrayList<ContactObj> contactObjs = WSUtils.parseJson(response, new TypeToken<ArrayList<ContactObj>>(){}.getType());
                callCallback(callback, contactObjs);
            }
        });
        return builder.get();
    }

    public static WSRequest getInvestmentDashboardData(final Callback<InvestmentDashboardDataObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, AAPX, COUNTRY, INVESTMENT_DASHBOARD_DATA, "");
        // The branch is chosen when the response arrives, from isChina() at that moment.
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                // In China the body is parsed as an InvestmentDashboardObj and only stored, so the
                // callback never fires. Elsewhere it is parsed as an InvestmentDashboardDataObj
                // and passed to the callback without being stored.
                if(GlobalManager.getInstance().isChina()) {
                    InvestmentDashboardObj dashboardObj = WSUtils.parseJson(response, InvestmentDashboardObj.class);
                    SPManager.getInstance().saveInvestmentDashboard(dashboardObj);
                } else {
                    InvestmentDashboardDataObj investmentDashboardObj = WSUtils.parseJson(response, InvestmentDashboardDataObj.class);
                    callCallback(callback, investmentDashboardObj);
                }
            }
        });
        return builder.get();
    }

    /**
     * Same versioned prefix as the dashboard data call, but a different endpoint and a different
     * result type. The result always goes to the callback and is never stored.
     */
    public static WSRequest getInvestmentDashboard(final Callback<InvestmentDashObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, AAPX, COUNTRY, INVESTMENT_DASHBOARD, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                InvestmentDashObj dashboardObj = WSUtils.parseJson(response, InvestmentDashObj.class);
                callCallback(callback, dashboardObj);
            }
        });
        return builder.get();
    }

    /**
     * Fetches the investment profile and only stores it through saveInvestmentProfile.
     * updateInvestmentProfile posts to the same path and stores through the same method.
     */
    public static WSRequest getInvestmentProfile() {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, INVESTMENT_PROFILE, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                InvestmentProfileObj object = WSUtils.parseJson(response, InvestmentProfileObj.class);
                SPManager.getInstance().saveInvestmentProfile(object);
            }
        });
        return builder.get();
    }


    /**
     * Reads the organization profile into a CompanyObj and stores it through saveCompany. No
     * callback is taken.
     */
    public static WSRequest getCompany() {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, INVESTMENT_PROFILE_ORGANIZATION, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                CompanyObj object = WSUtils.parseJson(response, CompanyObj.class);
                SPManager.getInstance().saveCompany(object);
            }
        });
        return builder.get();
    }



    /**
     * Unversioned api/stock-price GET. The body is parsed into a StockObj for the callback.
     */
    public static WSRequest getStock(final Callback<StockObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, STOCK_PRICE, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                StockObj stockObj = WSUtils.parseJson(response, StockObj.class);
                callCallback(callback, stockObj);
            }
        });
        return builder.get();
    }

    public static WSRequest postStockInvest(String message, final Callback<String> callback) {
        // The path segment is a literal here rather than one of the constants above.
        // custom_message is the only form field, and the raw reply text goes to the callback.
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, "buy-share", "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                callCallback(callback, resultObj);
            }
        });
        return builder.bodyFormData("custom_message", message).post();
    }


    /**
     * Reads the country's app landing page into one ProjectObj. getOffers2 reads the offers
     * endpoint into a list of OfferObj.
     */
    public static WSRequest getOffers(final Callback<ProjectObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, APP_LANDING_PAGE, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                ProjectObj offers = WSUtils.parseJson(response, ProjectObj.class);
                callCallback(callback, offers);
            }
        });
        return builder.get();
    }

    public static WSRequest getOffers2(final Callback<List<OfferObj>> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, OFFERS, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                List<OfferObj> offers = WSUtils.parseJson(response, new TypeToken<ArrayList<OfferObj>>(){}.getType());
                callCallback(callback, offers);
            }
        });
        return builder.get();
    }

    /**
     * The product_status query filters the list server-side. The reply is parsed into OfferObj
     * items like getOffers2, though from a different endpoint.
     */
    public static WSRequest getPNProjects(String productStatus, final Callback<List<OfferObj>> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, PN_PRODUCT_LIST, "");
        builder.query("product_status", productStatus);
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                List<OfferObj> offers = WSUtils.parseJson(response, new TypeToken<ArrayList<OfferObj>>(){}.getType());
                callCallback(callback, offers);
            }
        });
        return builder.get();

    }



    public static WSRequest updateCompany(CompanyObj fields, File image) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, INVESTMENT_PROFILE_ORGANIZATION, "");
        return builder.post();
    }

    public static WSRequest updateInvestmentProfile(final InvestmentProfileObj investmentProfile) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, INVESTMENT_PROFILE, "");
        // The numeric fields are turned into form text with String.valueOf. The country list comes
        // from getCountryPreferred().
        builder.bodyFormData("currency_preference", investmentProfile.currency_preference
                , "investor_type", investmentProfile.investor_type
                , "project_type", investmentProfile.project_type
                , "investment_budget",String.valueOf(investmentProfile.investment_budget )
                , "target_annualize_return", String.valueOf(investmentProfile.target_annualize_return )
                , "duration_preference_in_month", String.valueOf(investmentProfile.duration_preference_in_month )
                ,"preferred_country_list", investmentProfile.getCountryPreferred()
                ,"website", investmentProfile.website
                ,"description", investmentProfile.description);
        // After a response, the object that was sent is stored, not the server's copy. Later reads
        // through SPManager return the caller's instance.
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            public void onResponse(Response response) throws IOException {
                SPManager.getInstance().saveInvestmentProfile(investmentProfile);
            }
        });
        return builder.post();
    }

    public static WSRequest createNotificationDevice(String deviceToken, String deviceAction, String username, String appVersion, String gcmSenderId) {
        // Android's JSONObject.put removes a key whose value is null. A null username or token is
        // simply missing from request_data, while the same null is passed to bodyFormData below.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_token", deviceToken);
            jsonObject.put("device_type", DEVICE);
            jsonObject.put("application_name", PB);
            jsonObject.put("push_provider", "aws");
            jsonObject.put("action", deviceAction);
            jsonObject.put("username", username);
            jsonObject.put("gcm_sender_id", gcmSenderId);
            jsonObject.put("app_version", appVersion);
            jsonObject.put("client_key", "YOUR_CLIENT_KEY");
            jsonObject.put("last_action", ACTION_DEVICE_TOKEN_INSTALL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The HK flag picks the route: api/1.0/pb/SG for HK, api/1.0/aapx/<COUNTRY> otherwise. The
        // same flag picks the application_name form value.
        boolean isHK = GlobalManager.getInstance().isHK();
        WSRequest.Builder builder = new WSRequest.Builder();
        // toString is called twice on the JSON object, which does not change in between, so the
        // sign and request_data fields come from the same text. time_string comes from
        // AppUtils.getCurrentSecond() at build time.
        builder.host(HOST).path(API, API_VERSION, isHK ? PB : AAPX, isHK ? SG : COUNTRY, CREATE_NOTIFICATION_DEVICE, "");
        // the JSON payload is sent along with its MD5 as signature
        builder.bodyFormData("device_token", deviceToken
            , "device_type", DEVICE
            , "application_name", isHK ? PB : AAPX
            , "push_provider", "aws"
            , "action", deviceAction
            , "username", username
            , "gcm_sender_id", gcmSenderId
            , "app_version", appVersion
            , "client_key", "YOUR_CLIENT_KEY"
            , "last_action", ACTION_DEVICE_TOKEN_INSTALL
            , "sign", AppUtils.getMd5(jsonObject.toString())
            , "time_string", AppUtils.getCurrentSecond()
            , "request_data", jsonObject.toString());
        // Any response that reaches this listener marks the device token as created. The body is
        // not read.
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                SPManager.getInstance().setCreateDeviceToken(true);
            }
        });
        return builder.post();
    }

    /**
     * The device token, DEVICE and AAPX go as query parameters. The listener counts unread items
     * before it forwards the list.
     */
    public static WSRequest getNotificationList(String deviceToken, final Callback<ArrayList<NotificationObj>> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, GET_NOTIFICATION_LIST, "");
        return builder.query("device_token", deviceToken
        , "device_type", DEVICE
        , "application_name", AAPX)
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        ArrayList<NotificationObj> list = WSUtils.parseJson(response, new TypeToken<ArrayList<NotificationObj>>(){}.getType());
                        // Only entries whose data is non-null and isUnRead() are counted. For
                        // example, three items with one null data, one unread and one read store
                        // 1. A null list stores 0 and passes null to the callback.
                        int notify = 0;
                        if(list != null){
                            for(NotificationObj notificationObj: list){
                                NotificationDataObj dataObj = notificationObj.data;
                                if(dataObj != null && dataObj.isUnRead()){
                                    notify += 1;
                                }
                            }
                        }
                        // The count is saved before callCallback, so a callback that reads the
                        // unread count already gets the new value.
                        SPManager.getInstance().setNumberUnreadNotification(notify);
                        callCallback(callback, list);
                    }
                }).get();
    }

    /**
     * Posts the notification id and the new status together with the same device fields as
     * getNotificationList.
     */
    public static WSRequest readNotification(String deviceToken, String id, String status) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, READ_NOTIFICATION, "");
        builder.bodyFormData("device_token", deviceToken
            , "device_type", DEVICE
            , "application_name", AAPX
            , "client_key", "YOUR_CLIENT_KEY"
            , "notification_id", id
            , "notification_status", status);
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                // Subtracts one from the stored unread count for every response, whatever status
                // was sent, and never goes below zero. A count of 2 becomes 1, and a count of 0
                // stays 0.
                int notify = SPManager.getInstance().getNumberUnreadNotification();
                if(notify > 0){
                    SPManager.getInstance().setNumberUnreadNotification(notify-1);
                }
            }
        });
        return builder.post();
    }

    public static WSRequest getInvestorDeal(final Callback<String> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, INVESTOR_DEAL_LIST, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                callCallback(callback, resultObj);
            }
        });
        return builder.get();
    }

    /**
     * All filters go in the query. The version, api id and country are repeated there although the
     * path already has them, and type is always All.
     */
    public static WSRequest getInvestmentList(String startDate, String endDate, String page, final Callback<String> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, GET_INVESTMENT_LIST, "");
        builder.query("api_version", API_VERSION
                ,"api_id", AAPX
                ,"country_code", (GlobalManager.getInstance().isChina() ? "cn" : "sg")
                , "start_date", startDate
                , "end_date", endDate
                , "type", "All"
                ,"page", page);
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                callCallback(callback, resultObj);
            }
        });
        return builder.get();
    }

    /**
     * The username is a path segment: api/profile/get_completed_withdrawal/<username>/.
     */
    public static WSRequest getCompletedWithdrawal(String username, final Callback<HashMap<String, Double>> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, PROFILE, GET_COMPLETED_WITHDRAWAL, username, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                // A LinkedHashMap keeps the keys in the order Gson reads them from the JSON
                // object. The callback is declared with HashMap, which the LinkedHashMap
                // satisfies.
                LinkedHashMap<String, Double> dataBalance = WSUtils.parseJson(response, new TypeToken<LinkedHashMap<String, Double>>(){}.getType());
                callCallback(callback, dataBalance);
            }
        });
        return builder.get();
    }
    /**
     * The raw balance text is stored as it is, then passed to the callback. No parsing happens
     * here.
     */
    public static WSRequest getBalanceSg(final String userId, final Callback<String> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, GET_BALANCE_ALL, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                SPManager.getInstance().saveBalanceSg(resultObj);
                callCallback(callback, resultObj);
            }
        });
        return builder.get();
    }

    /**
     * sendSecondRequest marks a retry. Callers pass false, and the retry built below passes true,
     * so there is never more than one retry.
     */
    public static WSRequest getBalancesCN(final String userId, final boolean sendSecondRequest, final Callback<BalanceObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, GET_BALANCE_ALL, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                // Both the new and the stored current values go through
                // AppUtils.getDoubleNullIsZero before being compared with 0.
                BalanceObj data = WSUtils.parseJson(response, BalanceObj.class);

                // a zero balance while a non-zero one is stored: ask once more before saving it
                if(AppUtils.getDoubleNullIsZero(data.current) == 0 && AppUtils.getDoubleNullIsZero(SPManager.getInstance().getBalance().current) != 0){
                    // Trace with 500 stored: a first reply of 0 starts the retry and returns
                    // without saving or calling back. If the retry also reads 0, it saves 0. If it
                    // reads 250, the outer else saves 250. With 0 stored, a reply of 0 is saved at
                    // once.
                    if(!sendSecondRequest){
                        // The retry takes the stored user's username and the same callback.
                        // WSClient runs it right away, and only the retry's listener reaches
                        // saveBalance and callCallback.
                        WSClient.newInstance().run(getBalancesCN(SPManager.getInstance().getMe().username, true, callback));
                        return;
                    } else {
                        SPManager.getInstance().saveBalance(data);
                    }
                } else {
                    SPManager.getInstance().saveBalance(data);
                }
                callCallback(callback, data);
            }
        });
        return builder.get();
    }

    /**
     * Unversioned withdraw endpoint with the amount turned into text. updateWithdrawal posts to
     * the versioned withdraw path and adds the bank fields.
     */
    public static WSRequest sendWithDrawl(String username, String currency, double amount, final Callback<String> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, WITH_DRAWL, "");
        return builder.bodyFormData("username", username
                , "currency", currency
                , "amount", String.valueOf(amount))
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        String result = response.body().string();
                        callCallback(callback, result);
                    }
                }).post();
    }

    public static WSRequest getIpsAccount() {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, GET_IPS_ACCOUNT, "");
        // user_id is read from the stored user when the request is built, not when it is sent.
        return builder.query("user_id", SPManager.getInstance().getMe().id).setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                IpsAccountObj ipsAccount = NMJsonHelper.fromJson(resultObj, IpsAccountObj.class);
                // A parsed account is stored and the has-account flag is set to true. A null parse
                // leaves both values as they were, so this call never sets the flag to false.
                if(ipsAccount != null){
                    SPManager.getInstance().setMyIpsAccount(ipsAccount);
                    SPManager.getInstance().setHasIPSAccount(true);
                }
            }
        }).get();
    }

    /**
     * Older form of the bill request: a GET to api/bill_number_s2s/create_account/. topUp and
     * withDrawl follow the same pattern with their own last segment.
     */
    public static WSRequest createIpsAccount(final Callback<IpsBillObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, BILL_NUMBER_S2S, CREATE_ACCOUNT, "");
        return builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                IpsBillObj ipsBillObj = NMJsonHelper.fromJson(resultObj, IpsBillObj.class);
                callCallback(callback, ipsBillObj);
            }
        }).get();
    }

    /**
     * Versioned form of createIpsAccount: it POSTs to one bill_number_s2s endpoint, and
     * callback_type names the action. The stored user's id is read at build time. topUpBill3_0 and
     * withDrawlBill3_0 differ only in callback_type.
     */
    public static WSRequest createIpsAccount3_0(final Callback<IpsBillObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, BILL_NUMBER_S2S, "");
        builder.bodyFormData("user_id", SPManager.getInstance().getMe().id, "callback_type", CREATE_ACCOUNT);
        return builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                IpsBillObj ipsBillObj = NMJsonHelper.fromJson(resultObj, IpsBillObj.class);
                callCallback(callback, ipsBillObj);
            }
        }).post();
    }

    public static WSRequest topUp(final Callback<IpsBillObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, BILL_NUMBER_S2S, TOP_UP, "");
        return builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                IpsBillObj ipsBillObj = NMJsonHelper.fromJson(resultObj, IpsBillObj.class);
                callCallback(callback, ipsBillObj);
            }
        }).get();
    }

    public static WSRequest topUpBill3_0(final Callback<IpsBillObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, BILL_NUMBER_S2S, "");
        builder.bodyFormData("user_id", SPManager.getInstance().getMe().id, "callback_type", TOP_UP);
        return builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                IpsBillObj ipsBillObj = NMJsonHelper.fromJson(resultObj, IpsBillObj.class);
                callCallback(callback, ipsBillObj);
            }
        }).post();
    }

    public static WSRequest withDrawl(final Callback<IpsBillObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, BILL_NUMBER_S2S, WITHDRAWAL, "");
        return builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                IpsBillObj ipsBillObj = NMJsonHelper.fromJson(resultObj, IpsBillObj.class);
                callCallback(callback, ipsBillObj);
            }
        }).get();
    }

    public static WSRequest withDrawlBill3_0(final Callback<IpsBillObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, BILL_NUMBER_S2S, "");
        builder.bodyFormData("user_id", SPManager.getInstance().getMe().id, "callback_type", WITHDRAWAL);
        return builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                IpsBillObj ipsBillObj = NMJsonHelper.fromJson(resultObj, IpsBillObj.class);
                callCallback(callback, ipsBillObj);
            }
        }).post();
    }

    /**
     * The maxAmount argument goes as investment_amount, together with the stored user's id and the
     * offer.
     */
    public static WSRequest getInvestBill(String offerId, String maxAmount, final Callback<InvestBillObj> callback) {
        String userId = SPManager.getInstance().getMe().id;
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, BILL_NUMBER_S2S, INVEST, "");
        builder.bodyFormData("user_id", userId, "offer_id", offerId, "investment_amount", maxAmount);
        return builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                InvestBillObj ipsBillObj = WSUtils.parseJson(response, InvestBillObj.class);
                callCallback(callback, ipsBillObj);
            }
        }).post();
    }

    public static WSRequest getInvestBill3_0(String offerId, String maxAmount, int promoCode, final Callback<InvestBillObj> callback) {
        String userId = SPManager.getInstance().getMe().id;
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, BILL_NUMBER_S2S, "");
        // A promoCode of 0 leaves co_amount out of the form. Any other value is sent as its
        // decimal text, so 50 becomes co_amount=50. callback_type is INVEST in both cases.
        if(promoCode == 0) {
            builder.bodyFormData("user_id", userId, "offer_id", offerId, "investment_amount", maxAmount, "callback_type", INVEST);
        } else {
            builder.bodyFormData("user_id", userId, "offer_id", offerId, "investment_amount", maxAmount, "co_amount", String.valueOf(promoCode), "callback_type", INVEST);
        }
        return builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                InvestBillObj ipsBillObj = WSUtils.parseJson(response, InvestBillObj.class);
                callCallback(callback, ipsBillObj);
            }
        }).post();
    }

    public static WSRequest signEContract(String contractId, String code, final Callback<ResultObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, SIGN_E_CONTRACT, "");
        // Two-step signing. A null or empty code sends mode=send to request a code. A non-empty
        // code sends mode=verify together with that code.
        String[] params = TextUtils.isEmpty(code) ? new String[]{"contract_id", contractId, "mode", "send"} : new String[]{"contract_id", contractId, "mode", "verify", "code", code};
        builder.bodyFormData(params);
        return builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                ResultObj ipsBillObj = WSUtils.parseJson(response, ResultObj.class);

                callCallback(callback, ipsBillObj);
            }
        }).post();
    }


    /**
     * The user name comes from the stored user when the request is built, and the new address goes
     * as new_email.
     */
    public static WSRequest updateEmail(String email) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, PROFILE, UPDATE_EMAIL, "");
        builder.bodyFormData("user_name", SPManager.getInstance().getMe().username, "new_email", email);
        return builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                // The stored email is replaced with the email in the response, not with the
                // argument that was sent.
                UpdateEmailObj data = WSUtils.parseJson(response, UpdateEmailObj.class);
                UserObj me = SPManager.getInstance().getMe();
                me.email = data.email;
                SPManager.getInstance().saveMe(me);
            }
        }).post();
    }

    /**
     * Posts the withdrawal with the bank and contact fields copied from bankInfo. The form keys
     * here are spelled bank_acc_*.
     */
    public static WSRequest updateWithdrawal(String username, String currency, double amount, BankInfoObj bankInfo, final Callback<ResultObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, WITH_DRAWL, "");
        return builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                ResultObj ipsBillObj = NMJsonHelper.fromJson(response.body().string(), ResultObj.class);
                callCallback(callback, ipsBillObj);
            }
        }).bodyFormData("username", username
                , "currency", currency
                , "amount", String.valueOf( amount)
                , "cellphone", bankInfo.cellphone
                , "first_name", bankInfo.first_name
                , "last_name", bankInfo.last_name
                , "bank_acc_holder_name", bankInfo.bank_acc_holder_name
                , "bank_acc_no", bankInfo.bank_acc_no
                , "preferred_payment_method", bankInfo.preferred_payment_method
                , "bank_name", bankInfo.bank_name
                , "country_prefix", bankInfo.country_prefix
                , "other_bank_name", bankInfo.other_bank_name).post();
    }

    /**
     * Posts the bill number and mapInfo (as sent_info) with no listener, so the reply is not read.
     */
    public static WSRequest updateBillV3(String billNum, String mapInfo) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, UPDATE_BILL, "");
        return builder.bodyFormData("bill_num", billNum, "sent_info", mapInfo).post();
    }


    /**
     * Same api/risk-disclosure GET as getRiskDisclosures. This one parses the body into a
     * ResultObj, the other returns the raw text.
     */
    public static WSRequest getRiskDisclosure(final Callback<ResultObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, RISK_DISCLOSURE , "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                ResultObj riskDis = NMJsonHelper.fromJson(response.body().string(), ResultObj.class);
                callCallback(callback, riskDis);
            }
        });
        return builder.get();
    }

    public static WSRequest hasTianWeiAccount(final Callback<String> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, HAS_TIANWEI_ACCOUNT , "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String result = response.body().string();
                callCallback(callback, result);
            }
        });
        return builder.get();
    }

    public static WSRequest getUserAgreement(final Callback<String> callback) {
        // The path has no API prefix: just service-agreement-app/ on HOST. The raw body goes to
        // the callback.
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(SERVICE_AGREEMENT_APP , "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                callCallback(callback, response.body().string());

            }
        });
        return builder.get();
    }


    public static WSRequest getAgreement(final Callback<String> callback) {
        // Uses a fixed host of its own instead of HOST, and a path without the trailing empty
        // segment.
        WSRequest.Builder builder = new WSRequest.Builder().host("http://m.partner.example").path("entry", "protocol.htm");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                callCallback(callback, response.body().string());

            }
        });
        return builder.get();
    }

    public static WSRequest twSignUp(String action, String code, final Callback<ResultObj> callback) {
        // Only a null code leaves the code field out. Unlike signEContract, an empty string is
        // still sent as code.
        String[] optional = code == null ? new String[]{"mode", action} : new String[]{"mode", action, "code", code};
        return new WSRequest.Builder().host(HOST).path(API, E_CONTRACT_SIGN_UP, "")
                .bodyFormData(optional)
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        ResultObj signUp = NMJsonHelper.fromJson(response.body().string(), ResultObj.class);
                        callCallback(callback, signUp);
                    }
                })
                .post();
    }

    /**
     * Fetches a contract by id with type=images, sent as form fields in a POST, and parses it into
     * a ContractObj.
     */
    public static WSRequest getContract(String id, final Callback<ContractObj> callback) {
        return new WSRequest.Builder().host(HOST).path(API, GET_E_CONTRACT, "")
                .bodyFormData("contract_id", id, "type", "images")
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        ContractObj contract = NMJsonHelper.fromJson(response.body().string(), ContractObj.class);
                        callCallback(callback, contract);
                    }
                })
                .post();
    }

    public static WSRequest getRiskDisclosures(final Callback<String> callback) {
        return new WSRequest.Builder().host(HOST).path(API, RISK_DISCLOSURE, "")
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        String result = response.body().string();
                        callCallback(callback, result);
                    }
                })
                .get();
    }

    /**
     * The slug sits between the endpoint segment and the trailing empty segment.
     */
    public static WSRequest getAnnouncement(String slug, final Callback<String> callback){
        return new WSRequest.Builder().host(HOST).path(API, GET_ANNOUNCEMENT, slug, "")
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        String result = response.body().string();
                        callCallback(callback, result);
                    }
                })
                .get();
    }


    public static WSRequest checkVerification(final Callback<String> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, CHECK_VERIFICATION, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                callCallback(callback, resultObj);
            }
        });
        return builder.get();
    }


    /**
     * POST with no body and no listener.
     */
    public static WSRequest createCATAccount() {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, PROFILE, CREATE_CAT_ACCOUNT, "");
        return builder.post();
    }

    public static WSRequest getBalanceCAT(String userId, final Callback<String> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, GET_CAT_BALANCE, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                // The CAT balance defaults to 0 when the body is empty or not a number.
                float balanceCAT = 0;
                if(!TextUtils.isEmpty(resultObj)) {
                    try {
                        // Float.parseFloat ignores surrounding whitespace, so "12.5\n" stores 12.5
                        // and "abc" stores 0. The callback always gets the raw text, even when
                        // parsing failed.
                        balanceCAT = Float.parseFloat(resultObj);
                    } catch (NumberFormatException e) {
                        // not a number: balance stays 0
                    }
                }
                SPManager.getInstance().setBalanceCAT(balanceCAT);
                callCallback(callback, resultObj);
            }
        });
        return builder.get();
    }

    public static WSRequest changePhone(String countryCode, String phone) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, CHANGE_PHONE, "");
        return builder.bodyFormData("country_code", countryCode, "new_phone", phone).post();
    }

    /**
     * phoneVerification and sendPhoneVerification share one endpoint and differ by mode. send asks
     * for a code, and verify carries the code back.
     */
    public static WSRequest phoneVerification(String code, final Callback<String> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, PHONE_VERIFICATION, "")
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        String resultObj = response.body().string();
                        callCallback(callback, resultObj);
                    }
                });
        return builder.bodyFormData("mode", "verify" ,"code", code).post();
    }

    public static WSRequest sendPhoneVerification(final Callback<String> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, PHONE_VERIFICATION, "").setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String result = response.body().string();
                callCallback(callback, result);
            }
        });
        return builder.bodyFormData("mode", "send").post();
    }

    public static WSRequest checkCATCampaign(String offerId) {
        // The offer id is a path segment. No callback is taken; the outcome is only stored through
        // the region setters.
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, CHECK_CAT_CAMPAIGN, offerId, "");
        return builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String dataRespone = response.body().string();
                if(!TextUtils.isEmpty(dataRespone)){
                    try {
                        // The body may be a JSON object or an array. An empty body changes
                        // nothing, and so does a body that parses to some other value, such as a
                        // bare string or number.
                        Object jsonObject = new JSONTokener(dataRespone).nextValue();
                        if(jsonObject instanceof JSONObject){
                            // A missing result key gives an empty string, which enables the
                            // region. Only "not ongoing", compared without regard to case,
                            // disables it.
                            String result = ((JSONObject)jsonObject).optString("result");
                            SPManager.getInstance().setEnableRegion(!"not ongoing".equalsIgnoreCase(result));
                        } else if(jsonObject instanceof JSONArray){
                            // The region is enabled before the first element is read. If
                            // getJSONObject(0) then throws, the catch below sets it back to false.
                            SPManager.getInstance().setEnableRegion(true);
                            JSONArray jsonArray = (JSONArray)jsonObject;
                            // Only the first array element is stored as a RegionObj. An empty
                            // array, or a first element that is not an object, throws
                            // JSONException.
                            JSONObject objData = jsonArray.getJSONObject(0);
                            RegionObj regionObj = new Gson().fromJson(objData.toString(), RegionObj.class);
                            SPManager.getInstance().saveRegion(regionObj);
                        }

                    } catch (JSONException e) {
                        // Any parse failure, including the array cases above, leaves the region
                        // disabled.
                        e.printStackTrace();
                        SPManager.getInstance().setEnableRegion(false);
                    }
                }
            }
        }).get();
    }

    /**
     * Reads the reward programs as a list of ReferralObj for the callback.
     */
    public static WSRequest getRewardProgram(final Callback<ArrayList<ReferralObj>> callback){
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, GET_REWARD_PROGRAM, "")
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        ArrayList<ReferralObj> objs = WSUtils.parseJson(response, new TypeToken<ArrayList<ReferralObj>>(){}.getType());
                        callCallback(callback, objs);
                    }
                });
        return builder.get();
    }

    /**
     * createReferrer and getReferrerCode post the same single program_code field to two different
     * endpoints. Both return the body as a JSONObject.
     */
    public static WSRequest createReferrer(String code, final Callback<JSONObject> callback){
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, CREATE_REFERRER, "")
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            callCallback(callback, new JSONObject(response.body().string()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.bodyFormData("program_code", code);
        return builder.post();
    }

    public static WSRequest getReferrerCode(final String code, final Callback<JSONObject> callback){
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, GET_REFERRER_CODE, "")
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            callCallback(callback, new JSONObject(response.body().string()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.bodyFormData("program_code", code);
        return builder.post();
    }

    /**
     * The referral's contact details go as form fields next to program_code.
     */
    public static WSRequest createReferral(final String code, String countryCode, String cellphone, String email, String firstName, String lastName, final Callback<JSONObject> callback){
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, CREATE_REFERRAL, "")
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            callCallback(callback, new JSONObject(response.body().string()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.bodyFormData("program_code", code
        , "country_code", countryCode
        , "cellphone", cellphone
        , "email", email
        , "first_name", firstName
        , "last_name", lastName);
        return builder.post();
    }


    public static WSRequest getInvestmentOverview(final Callback<InvestmentOverviewObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, INVESTMENT_OVERVIEW, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                InvestmentOverviewObj investmentOverviewObj = NMJsonHelper.fromJson(response.body().string(), InvestmentOverviewObj.class);
                callCallback(callback, investmentOverviewObj);
            }
        });

        return builder.get();
    }

    /**
     * The path starts with ECONTRACT, not API, and offer_id goes in the query. The contract
     * template arrives as raw text.
     */
    public static WSRequest getContractTemplate(String offer, final Callback<String> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(ECONTRACT, CONTRACT_TEMPLATE_APP, "").query("offer_id", offer)
                .setOnResponseListener(new WSClient.OnResponseListener() {
                    @Override
                    public void onResponse(Response response) throws IOException {
                        callCallback(callback, response.body().string());
                    }
                });
        return builder.get();
    }

    /**
     * A paged fetch sent as a POST, with the dates and page in the form body.
     */
    public static WSRequest getTransactionRecord(String page, String startDate, String endDate, final Callback<TransactionRecordObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, TRANSACTION_RECORD, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                TransactionRecordObj transactionRecordObj = NMJsonHelper.fromJson(response.body().string(), TransactionRecordObj.class);
                callCallback(callback, transactionRecordObj);
            }
        });
        return builder.bodyFormData("start_date", startDate, "end_date", endDate, "page", page).post();
    }
    /**
     * Sends the cellphone and country code to request a sign-up code. userSignUp then uses that
     * code in the China flow.
     */
    public static WSRequest signUp(String phone, String prefix, final Callback<JSONObject> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, SEND_SIGNUP_CODE, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                try {
                    callCallback(callback, new JSONObject(resultObj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return builder.bodyFormData("cellphone", phone, "country_code", prefix).post();
    }
    public static WSRequest userSignUp(String email, String code, String password, String confirmPassword, final Callback<JSONObject> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, USER_SIGNUP, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                try {
                    callCallback(callback, new JSONObject(resultObj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // In China the argument named email is sent as cellphone, together with the code and both
        // passwords. Elsewhere only email and a fixed application_name are sent, and the code and
        // passwords are ignored.
        String[] params;
        if(GlobalManager.getInstance().isChina()){
            params = new String[]{"cellphone", email, "code", code, "password", password, "password_confirm", confirmPassword};
        }else {
            params = new String[]{"email", email, "application_name", "android app"};
        }
        return builder.bodyFormData(params).post();
    }

    /**
     * First step of the phone-based password reset: sends the cellphone to get a code.
     * forgetPswNew then posts that code with the new password and its confirmation.
     */
    public static WSRequest forgetPassword(String phone, final Callback<JSONObject> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, FORGET_PASSWORD_CODE, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                try {
                    callCallback(callback, new JSONObject(resultObj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return builder.bodyFormData("cellphone", phone).post();
    }

    public static WSRequest forgetPswNew(String phone, String code, String newPsw, String confirm, final Callback<JSONObject> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, FORGET_PASSWORD, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                try {
                    callCallback(callback, new JSONObject(resultObj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return builder.bodyFormData("cellphone", phone, "code", code, "password", newPsw, "password_confirm", confirm).post();
    }

    /**
     * Versioned password change that needs the old password. The reply comes back as a JSONObject.
     */
    public static WSRequest changePsw(String oldPsw, String newPsw, final Callback<JSONObject> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, CHANGE_PSW, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resultObj = response.body().string();
                try {
                    callCallback(callback, new JSONObject(resultObj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return builder.bodyFormData("old_password", oldPsw, "new_password", newPsw).post();
    }


    /**
     * Paged history posted as form data and parsed into one RedObj.
     */
    public static WSRequest getRedHistory(String page, final Callback<RedObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, CAT_INVESTMENT_HISTORY, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                RedObj resultObj = NMJsonHelper.fromJson(response.body().string(), RedObj.class);
                callCallback(callback, resultObj);
            }
        });
        return builder.bodyFormData("page", page).post();
    }

    public static WSRequest hasCollectedCAT(String id, final Callback<ResultObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, HAS_COLLECTED_CAT, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                ResultObj resultObj = NMJsonHelper.fromJson(response.body().string(), ResultObj.class);
                callCallback(callback, resultObj);
            }
        });
        return builder.bodyFormData("offer_id", id).post();
    }

    /**
     * Posts the offer id. The listener is empty, so the reply is not used.
     */
    public static WSRequest claimOfferCat(String id) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, CLAIM_OFFER_CAT, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
            }
        });
        return builder.bodyFormData("offer_id", id).post();
    }


    public static WSRequest getBanner(String country, boolean getSlideSet, final Callback<ArrayList<BannerObj>> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, GET_SLIDER, "");
        // country_a2 comes from the argument, while the path uses the COUNTRY fixed at class
        // initialization. slider_set_2=true is added only when getSlideSet is true.
        String[] params = getSlideSet ? new String[]{"country_a2", country, "slider_set_2", "true"} : new String[]{"country_a2", country};
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                ArrayList<BannerObj> list = WSUtils.parseJson(response, new TypeToken<ArrayList<BannerObj>>(){}.getType());
                callCallback(callback, list);
            }
        });
        return builder.query(params).get();
    }

    /**
     * The qualification status is stored before it is passed to the callback.
     */
    public static WSRequest getQualification(final Callback<QualificationObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, GET_QUALIFICATION_STATUS, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                QualificationObj object = NMJsonHelper.fromJson(response.body().string(), QualificationObj.class);
                SPManager.getInstance().saveQualificationStatus(object);
                callCallback(callback, object);
            }
        });
        return builder.get();
    }

    /**
     * The offer id is added as a query after the listener is set. The reply is parsed into a
     * MaxInvestmentAmountObj.
     */
    public static WSRequest getMaxInvestmentAmount(String offerId, final Callback<MaxInvestmentAmountObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, AAPX, COUNTRY, GET_AVAILABLE_INVESTMENT_AMOUNT, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                MaxInvestmentAmountObj investmentAmountObj = NMJsonHelper.fromJson(response.body().string(), MaxInvestmentAmountObj.class);
                callCallback(callback, investmentAmountObj);
            }
        });
        builder.query("offer_id", offerId);
        return builder.get();
    }

    public static WSRequest getTopupLimit( final Callback<ArrayList<TopupLimitObj>> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, APP_TOPUP_LIMIT, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                ArrayList<TopupLimitObj> list = WSUtils.parseJson(response, new TypeToken<ArrayList<TopupLimitObj>>(){}.getType());
                callCallback(callback, list);
            }
        });
        return builder.get();
    }


    /**
     * params is a flat name-value list handed to bodyFormData as given. The reply replaces the
     * stored user, as in getUserInfo.
     */
    public static WSRequest updateUserInfo(String[] params) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, USER_INFO_UPDATE, "");
        builder.bodyFormData(params);
        return builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                UserObj userObj = NMJsonHelper.fromJson(response.body().string(), UserObj.class);
                SPManager.getInstance().saveMe(userObj);
            }
        }).post();
    }

    public static WSRequest getMediaSample(final Callback<ArrayList<MediaSampleObj>> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, APP_MEDIA_SAMPLE, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                ArrayList<MediaSampleObj> list = WSUtils.parseJson(response, new TypeToken<ArrayList<MediaSampleObj>>(){}.getType());
                callCallback(callback, list);
            }
        });
        return builder.get();
    }

    /**
     * Unversioned api/app_version_check GET with device=android as a query.
     */
    public static WSRequest versionCheck(final Callback<VersionObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, APP_VERSION_CHECK, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                VersionObj versionObj = NMJsonHelper.fromJson(response.body().string(), VersionObj.class);
                callCallback(callback, versionObj);
            }
        });
        builder.query("device", DEVICE);
        return builder.get();
    }

    public static WSRequest getQualificationInfo(String userID, final Callback<QualificationInfoObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder().host(HOST).path(API, API_VERSION, AAPX, COUNTRY, GET_KYC, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                QualificationInfoObj qualificationInfoObj = NMJsonHelper.fromJson(response.body().string(), QualificationInfoObj.class);
                callCallback(callback, qualificationInfoObj);
            }
        });
        return builder.get();
    }

    /**
     * The form keys here are spelled bank_acct_*. updateWithdrawal uses bank_acc_*, so copying
     * keys between the two changes what the server receives.
     */
    public static WSRequest updateBankDetails(String bankName, String bankAcctNo, String bankAcctName, String other, final Callback<JSONObject> callback){
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, AAPX, COUNTRY, UPDATE_BANK_DETAILS, "");
        builder.bodyFormData("bank_name", bankName
        , "bank_acct_no", bankAcctNo
        , "bank_acct_holder_name", bankAcctName
        , "other_bank_name", other);
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    callCallback(callback, new JSONObject(response.body().string()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return builder.post();
    }

    /**
     * Posts the product id and amount for a PN investment. The reply comes back as a JSONObject.
     */
    public static WSRequest createPNInvestment(String productId, String amount, final Callback<JSONObject> callback){
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, AAPX, COUNTRY, CREATE_PN_INVESTMENT, "");
        builder.bodyFormData("product_id", productId, "amount", amount);
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    callCallback(callback, new JSONObject(response.body().string()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return builder.post();
    }

    /**
     * Reads the project-listing pop-up data as a raw JSONObject.
     */
    public static WSRequest getDialogInfo(final Callback<JSONObject> callback){
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, AAPX, COUNTRY, GET_PROJECT_LISTING_POP_UP, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    callCallback(callback, new JSONObject(response.body().string()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return builder.get();
    }

    /**
     * investment_id goes in the query. The reply is parsed into a RolloverObj.
     */
    public static WSRequest getRolloverInfo(String investmentId, final Callback<RolloverObj> callback){
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, AAPX, COUNTRY, GET_ROLLOVER_INFO, "");
        builder.query("investment_id", investmentId);
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                RolloverObj rolloverObj = NMJsonHelper.fromJson(response.body().string(), RolloverObj.class);
                callCallback(callback, rolloverObj);
            }
        });
        return builder.get();
    }

    public static WSRequest updateRolloverInfo(String investmentId, String amount, String project_name, final Callback<JSONObject> callback){
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, AAPX, COUNTRY, UPDATE_ROLLOVER_INFO, "");
        // The argument named amount is sent as withdrawal_amount, and project_name as
        // roll_over_to.
        builder.bodyFormData("withdrawal_amount", amount, "roll_over_to", project_name, "investment_id", investmentId);
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    callCallback(callback, new JSONObject(response.body().string()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return builder.post();
    }

    public static WSRequest getPayment(String offerId, final Callback<JSONObject> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, AAPX, COUNTRY, GET_PAYMENT_INSTRUCTION, "");
        // The argument named offerId is sent as the project_id query parameter.
        builder.query("project_id", offerId);
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    callCallback(callback, new JSONObject(response.body().string()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return builder.get();
    }

    /**
     * getRolloverSetting and updateRolloverSetting share one path, read with GET and changed with
     * POST. Both parse the reply into a RollSettingsObj.
     */
    public static WSRequest getRolloverSetting(final Callback<RollSettingsObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, AAPX, COUNTRY, ROLLOVER_SETTING, "");
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                RollSettingsObj rollSettingsObj = NMJsonHelper.fromJson(response.body().string(), RollSettingsObj.class);
                callCallback(callback, rollSettingsObj);
            }
        });
        return builder.get();
    }

    public static WSRequest updateRolloverSetting(String switchRollover, String remainingAmout, String maxRolloverAmount, String reinvestChoiceHK, final Callback<RollSettingsObj> callback) {
        WSRequest.Builder builder = new WSRequest.Builder();
        builder.host(HOST).path(API, API_VERSION, AAPX, COUNTRY, ROLLOVER_SETTING, "");
        // The argument named reinvestChoiceHK is sent as choice, and remainingAmout as
        // remain_amount.
        builder.bodyFormData("rollover_switch", switchRollover, "remain_amount", remainingAmout, "max_rollover_amount"
        , maxRolloverAmount, "choice", reinvestChoiceHK);
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {
                RollSettingsObj rollSettingsObj = NMJsonHelper.fromJson(response.body().string(), RollSettingsObj.class);
                callCallback(callback, rollSettingsObj);
            }
        });
        return builder.post();
    }

    public static WSRequest logOut() {
        WSRequest.Builder builder = new WSRequest.Builder();
        // Sends the stored token with the client credentials to the revoke endpoint. The listener
        // is empty, so nothing stored locally is cleared by this call.
        builder.host(HOST).path(OAUTH, REVOKE_TOKEN, "");
        builder.bodyFormData("token", SPManager.getInstance().getToken(), "client_id", CLIENT_ID, "client_secret", CLIENT_SECRET);
        builder.setOnResponseListener(new WSClient.OnResponseListener() {
            @Override
            public void onResponse(Response response) throws IOException {

            }
        });
        return builder.post();
    }

    /**
     * Both methods have empty bodies, so a caller overrides only the thread it needs. callCallback
     * calls doInBackground first, then doInMainThread.
     */
    public static class Callback<T>{
        public void doInBackground(T object){}
        public void doInMainThread(T object){}
    }
}
