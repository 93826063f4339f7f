/*
 * Keeps app settings and session data in the default SharedPreferences, behind a singleton that
 * initializeInstance must create before any getInstance call. Flags, tokens and counters are read
 * and written straight through to storage. Model objects are stored as JSON through NMJsonHelper
 * and also held in fields. Each getter parses the stored text only while its field is null, and
 * each save updates the field and the stored copy together. clear ends a session by removing the
 * session keys and resetting the in-memory copies. Callers can register listeners to observe key
 * changes.
 */
package com.valranor.android.core.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valranor.android.core.helpers.AppUtils;
import com.valranor.android.core.helpers.NMJsonHelper;
import com.valranor.android.core.objects.BalanceObj;
import com.valranor.android.core.objects.CompanyObj;
import com.valranor.android.core.objects.InvestmentDashboardObj;
import com.valranor.android.core.objects.InvestmentOverviewObj;
import com.valranor.android.core.objects.InvestmentProfileObj;
import com.valranor.android.core.objects.IpsAccountObj;
import com.valranor.android.core.objects.QualificationObj;
import com.valranor.android.core.objects.RegionObj;
import com.valranor.android.core.objects.UserInfoObj;
import com.valranor.android.core.objects.UserObj;

import java.util.ArrayList;
import java.util.Locale;

public class SPManager {
    /**
     * Each key begins with "SPManager.", which keeps these entries apart from other keys written
     * to the same default preferences file.
     */
    public static final String SP_IS_FIRST = "SPManager.IsFirst";
    public static final String SP_IS_ACCOUNT_FIRST = "SPManager.IsAccountFirst";
    public static final String SP_TOKEN = "SPManager.Token";
    private static final String SP_LANG = "SPManager.Lang";
    public static final String SP_AUTHORIZATION = "SPManager.Authorization";
    public static final String SP_USER = "SPManager.User";
    public static final String SP_LAST_VERSION = "SPManager.LastVersion";
    public static final String SP_INVESTMENT_DASHBOARD = "SPManager.InvestmentDashboard";
    public static final String SP_INVESTMENT_PROFILE = "SPManager.InvestmentProfile";
    public static final String SP_DEVICE_TOKEN = "SPManager.DeviceToken";
    public static final String SP_NUMBER_UNREAD_NOTIFICATION = "SPManager.NumberUnReadNotification";
    public static final String SP_BALANCE_CAT = "SPManager.Balance";
    public static final String SP_MY_IPS_ACCOUNT = "SPManager.MyIpsAccount";
    public static final String SP_COMPANY = "SPManager.Company";
    private static final String SP_BALANCE_ALL = "SPManager.BalanceAll";
    private static final String SP_INVESTMENT_OVERVIEW = "SPManager.InvestmentOverview";
    public static final String SP_HAS_IPS_ACCOUNT = "SPManager.HasIpsAccount";
    public static final String SP_BALANCES = "SPManager.Balances";
    public static final String SP_CREATE_DEVICE_TOKEN = "SPManager.CreateDeviceToken";
    private static final String SP_HAS_HX_BANK = "SPManager.HasHXBank";
    public static final String SP_REGION = "SPManager.Region";
    public static final String SP_HAS_LOGIN = "SPManager.HasLogin";
    public static final String SP_ENABLE_REGION = "SPManager.EnableRegion";
    private static final String SP_QUALIFICATION = "SPManager.Qualification";
    private static final String SP_HK_USER = "SPManager.HKUser";
    private static final String SP_HK_CURRENCY_LIST = "SPManager.HKCurrency";
    private static final String SP_USERNAME = "SPManager.UserName";
    /**
     * Stays null until initializeInstance runs; getInstance throws while it is null.
     */
    private static SPManager instance;
    /**
     * Default preferences of the Context given to the first initializeInstance call; later calls
     * keep this one.
     */
    private SharedPreferences sp;

    /**
     * Cached copies of the JSON-backed values. A null field makes the matching getter parse the
     * stored text again on its next call.
     */
    private UserObj mUser;
    private CompanyObj mCompany;
    private InvestmentOverviewObj mOverviewObj;
    private InvestmentDashboardObj mInvestmentDashboard;
    private InvestmentProfileObj mInvestmentProfile;
    private IpsAccountObj mIpsAccount;
    private BalanceObj mBalance;
    private RegionObj mRegion;
    /**
     * Set by saveBalanceSg; getBalanceSg reads the stored string instead of this field.
     */
    private String balance;
    private QualificationObj mQualificationObj;
    private UserInfoObj.UserInfo mUserInfoObj;
    private String currencyList;
    private String username;

    private SPManager(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call builds the instance; later calls, even with another Context, change
     * nothing. It is synchronized together with getInstance, so two threads cannot both create an
     * instance.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new SPManager(context);
        }
    }

    /**
     * Fails fast with IllegalStateException instead of returning null when initializeInstance has
     * not yet run.
     */
    public static synchronized SPManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(SPManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * An absent key reads as false, which is also the state after clear removes it.
     */
    public boolean hasLogin() {
        return sp.getBoolean(SP_HAS_LOGIN, false);
    }

    public void setHasLogin(boolean hasLogin) {
        sp.edit().putBoolean(SP_HAS_LOGIN, hasLogin).apply();
    }

    public boolean hasIPSAccount() {
        return sp.getBoolean(SP_HAS_IPS_ACCOUNT, false);
    }

    public void setHasIPSAccount(boolean hasIPSAccount) {
        sp.edit().putBoolean(SP_HAS_IPS_ACCOUNT, hasIPSAccount).apply();
    }

    public boolean isFirst() {
        return sp.getBoolean(SP_IS_FIRST, false);
    }

    public void setIsFirst(boolean b) {
        sp.edit().putBoolean(SP_IS_FIRST, b).apply();
    }

    /**
     * Uses the SP_IS_ACCOUNT_FIRST key shared with setNotAccountFirst; it reads false when unset
     * and again after clear.
     */
    public boolean notAccountFirst() {
        return sp.getBoolean(SP_IS_ACCOUNT_FIRST, false);
    }

    public void setNotAccountFirst(boolean b) {
        sp.edit().putBoolean(SP_IS_ACCOUNT_FIRST, b).apply();
    }

    /**
     * Returns null until a token is saved and again after clear.
     */
    public String getToken() {
        return sp.getString(SP_TOKEN, null);
    }

    public void saveToken(String token) {
        sp.edit().putString(SP_TOKEN, token).apply();
    }

    /**
     * Falls back to the device locale's language code, e.g. "en" on an English device, until
     * saveLang stores one; clear leaves this key in place.
     */
    public String getLang() {
        return sp.getString(SP_LANG, Locale.getDefault().getLanguage());
    }

    public void saveLang(String lang) {
        sp.edit().putString(SP_LANG, lang).apply();
    }

    public String getAuthorization() {
        return sp.getString(SP_AUTHORIZATION, null);
    }

    public void saveAuthorization(String authorization) {
        sp.edit().putString(SP_AUTHORIZATION, authorization).apply();
    }

    /**
     * The field is set before the write, so getMe returns this same object at once. apply updates
     * the in-memory preference map immediately and writes to disk asynchronously.
     */
    public void saveMe(UserObj user) {
        this.mUser = user;
        sp.edit().putString(SP_USER, NMJsonHelper.toJson(mUser)).apply();
    }

    /**
     * The "{}" default passes JSON object text to the parser even when nothing was saved, whereas
     * getCompany passes null. A non-null result is cached, so later direct writes to SP_USER are
     * not seen here until clear resets the field.
     */
    public UserObj getMe() {
        if (mUser == null) {
            mUser = NMJsonHelper.fromJson(sp.getString(SP_USER, "{}"), UserObj.class);
        }
        return mUser;
    }

    public void saveCompany(CompanyObj company) {
        this.mCompany = company;
        sp.edit().putString(SP_COMPANY, NMJsonHelper.toJson(mCompany)).apply();
    }

    /**
     * Passes null to the parser when no company was saved; a null result is not cached, so the
     * next call tries again.
     */
    public CompanyObj getCompany() {
        if (mCompany == null) {
            mCompany = NMJsonHelper.fromJson(sp.getString(SP_COMPANY, null), CompanyObj.class);
        }
        return mCompany;
    }

    /**
     * Reads 0 until a version is stored; clear keeps this value.
     */
    public int getLastVersion() {
        return sp.getInt(SP_LAST_VERSION, 0);
    }

    public void setLastVersion(int version) {
        sp.edit().putInt(SP_LAST_VERSION, version).apply();
    }

    public void saveInvestmentDashboard(InvestmentDashboardObj investmentDashboard) {
        mInvestmentDashboard = investmentDashboard;
        sp.edit().putString(SP_INVESTMENT_DASHBOARD, NMJsonHelper.toJson(mInvestmentDashboard)).apply();
    }

    /**
     * Same lazy pattern as getCompany: parse once with a null default, then reuse the cached
     * object.
     */
    public InvestmentDashboardObj getInvestmentDashboard() {
        if (mInvestmentDashboard == null) {
            mInvestmentDashboard = NMJsonHelper.
                    fromJson(sp.getString(SP_INVESTMENT_DASHBOARD, null), InvestmentDashboardObj.class);
        }
        return mInvestmentDashboard;
    }

    public void saveInvestmentProfile(InvestmentProfileObj investmentProfile) {
        mInvestmentProfile = investmentProfile;
        sp.edit().putString(SP_INVESTMENT_PROFILE, NMJsonHelper.toJson(mInvestmentProfile)).apply();
    }

    public InvestmentProfileObj getInvestmentProfile() {
        if (mInvestmentProfile == null) {
            mInvestmentProfile = NMJsonHelper.
                    fromJson(sp.getString(SP_INVESTMENT_PROFILE, null), InvestmentProfileObj.class);
        }
        return mInvestmentProfile;
    }

    public String getDeviceToken() {
        return sp.getString(SP_DEVICE_TOKEN, null);
    }

    public void setDeviceToken(String token) {
        sp.edit().putString(SP_DEVICE_TOKEN, token).apply();
    }

    /**
     * Flag paired with the device token; clear removes neither of them.
     */
    public void setCreateDeviceToken(boolean b) {
        sp.edit().putBoolean(SP_CREATE_DEVICE_TOKEN, b).apply();
    }

    public boolean isCreatedDeviceToken() {
        return sp.getBoolean(SP_CREATE_DEVICE_TOKEN, false);
    }

    /**
     * Reads 0 when unset; clear removes the key, so the count restarts at 0 after logout.
     */
    public int getNumberUnreadNotification() {
        return sp.getInt(SP_NUMBER_UNREAD_NOTIFICATION, 0);
    }

    public void setNumberUnreadNotification(int value) {
        sp.edit().putInt(SP_NUMBER_UNREAD_NOTIFICATION, value).apply();
    }

    /**
     * Lazily parsed from SP_MY_IPS_ACCOUNT with a null default; setMyIpsAccount replaces both the
     * cache and the stored JSON.
     */
    public IpsAccountObj getMyIpsAccount() {
        if (mIpsAccount == null) {
            mIpsAccount = NMJsonHelper.
                    fromJson(sp.getString(SP_MY_IPS_ACCOUNT, null), IpsAccountObj.class);
        }
        return mIpsAccount;
    }

    public void setMyIpsAccount(IpsAccountObj value) {
        mIpsAccount = value;
        sp.edit().putString(SP_MY_IPS_ACCOUNT, NMJsonHelper.toJson(mIpsAccount)).apply();
    }

    public void setEnableRegion(boolean b){
        sp.edit().putBoolean(SP_ENABLE_REGION, b).apply();
    }
    public boolean isEnableRegion(){
        return sp.getBoolean(SP_ENABLE_REGION, false);
    }

    public void setBalanceCAT(float balance) {
        sp.edit().putFloat(SP_BALANCE_CAT, balance).apply();
    }
    public void setHasHXBank(boolean b){
        sp.edit().putBoolean(SP_HAS_HX_BANK, b).apply();
    }
    public boolean hasHXBank(){
        return sp.getBoolean(SP_HAS_HX_BANK, false);
    }

    /**
     * Returns -1 when nothing is stored, including after clear removes the key, so a caller can
     * tell an unset balance from a stored 0.
     */
    public float getBalanceCAT() {
        return sp.
                getFloat(SP_BALANCE_CAT, -1);
    }
    public void saveRegion(RegionObj region) {
        mRegion = region;
        sp.edit().putString(SP_REGION, NMJsonHelper.toJson(mRegion)).apply();
    }
    /**
     * clear nulls mRegion but keeps SP_REGION, so the next call parses the saved region again
     * instead of getting the "{}" default.
     */
    public RegionObj getRegion() {
        if (mRegion == null) {
            mRegion = NMJsonHelper.fromJson(sp.getString(SP_REGION, "{}"), RegionObj.class);
        }
        return mRegion;
    }

    public void saveBalance(BalanceObj balance) {
        mBalance = balance;
        sp.edit().putString(SP_BALANCE_ALL, NMJsonHelper.toJson(mBalance)).apply();
    }
    public BalanceObj getBalance() {
        if (mBalance == null) {
            mBalance = NMJsonHelper.fromJson(sp.getString(SP_BALANCE_ALL, "{}"), BalanceObj.class);
        }
        return mBalance;
    }
    /**
     * Stores the raw string without JSON conversion.
     */
    public void saveBalanceSg(String balance) {
        this.balance = balance;
        sp.edit().putString(SP_BALANCES, balance).apply();
    }

    public QualificationObj getQualificationStatus() {
        if(mQualificationObj==null){
            mQualificationObj =NMJsonHelper.fromJson(sp.getString(SP_QUALIFICATION, null), QualificationObj.class);
        }
        return mQualificationObj;
    }

    public void saveQualificationStatus(QualificationObj mQualificationObj) {
        this.mQualificationObj = mQualificationObj;
        sp.edit().putString(SP_QUALIFICATION, NMJsonHelper.toJson(mQualificationObj)).apply();
    }

    /**
     * Reads storage on every call rather than using the balance field.
     */
    public String getBalanceSg() {
        return sp.getString(SP_BALANCES, null);
    }
    /**
     * SharedPreferences holds listeners by weak reference, so the caller must keep its own
     * reference or the listener may stop receiving changes.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        sp.registerOnSharedPreferenceChangeListener(listener);
    }
    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
         sp.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public void saveUserInfo(UserInfoObj.UserInfo user) {
        this.mUserInfoObj = user;
        sp.edit().putString(SP_HK_USER, NMJsonHelper.toJson(mUserInfoObj)).apply();
    }

    public UserInfoObj.UserInfo getUserInfo() {
        if (mUserInfoObj == null) {
            mUserInfoObj = NMJsonHelper.fromJson(sp.getString(SP_HK_USER, "{}"), UserInfoObj.UserInfo.class);
        }
        return mUserInfoObj;
    }

    /**
     * Goes through getUserInfo, so it uses the cached or freshly parsed user info and returns null
     * only when that result is null.
     */
    public ArrayList<UserInfoObj.Datas> getHKBalance(){
        UserInfoObj.UserInfo user = SPManager.getInstance().getUserInfo();
        if(user!=null){
            return user.balances;
        }
        return null;
    }

    public void saveCurrencyList(String currencyList) {
        this.currencyList = currencyList;
        sp.edit().putString(SP_HK_CURRENCY_LIST, currencyList).apply();
    }
    /**
     * Caches the string only once a non-null value is found, so an unset list is looked up again
     * on each call.
     */
    public String getCurrencyList(){
        if(currencyList==null){
            currencyList = sp.getString(SP_HK_CURRENCY_LIST, null);
        }
        return currencyList;
    }

    public void saveUserName(String name) {
        this.username = name;
        sp.edit().putString(SP_USERNAME,name).apply();
    }
    public String getUserName(){
        if(username==null){
            username = sp.getString(SP_USERNAME, null);
        }
        return username;
    }

    /**
     * Calls AppUtils.clearCookies first, then removes all listed keys in one editor and a single
     * apply. The first-run flag, language, last version, device token and its creation flag,
     * region and the region-enable flag are kept across the clear.
     */
    public void clear() {
        AppUtils.clearCookies();

        sp.edit().remove(SP_HAS_LOGIN)
                .remove(SP_AUTHORIZATION)
                .remove(SP_COMPANY)
                .remove(SP_TOKEN)
                .remove(SP_INVESTMENT_DASHBOARD)
                .remove(SP_USER)
                .remove(SP_INVESTMENT_PROFILE)
                .remove(SP_NUMBER_UNREAD_NOTIFICATION)
                .remove(SP_BALANCE_CAT)
                .remove(SP_MY_IPS_ACCOUNT)
                .remove(SP_HAS_IPS_ACCOUNT)
                .remove(SP_BALANCE_ALL)
                .remove(SP_HAS_HX_BANK)
                .remove(SP_BALANCES)
                .remove(SP_IS_ACCOUNT_FIRST)
                .remove(SP_QUALIFICATION)
                .remove(SP_HK_USER)
                .remove(SP_HK_CURRENCY_LIST)
                .remove(SP_USERNAME)
                .apply();

        // Resetting the fields makes each getter read storage again. For the removed keys that
        // means the getter's default, such as "{}" for the user and null for the company.
        mUser = null;
        mCompany = null;
        mInvestmentDashboard = null;
        mInvestmentProfile = null;
        mIpsAccount = null;
        mBalance = null;
        mRegion = null;
        mQualificationObj = null;
        mUserInfoObj = null;
        currencyList = null;
        username = null;
    }
}
