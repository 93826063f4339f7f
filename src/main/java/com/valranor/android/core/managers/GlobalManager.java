/*
 * Holds the application-wide context as a singleton and reads configuration from resources. For
 * each client, server and payment setting, the isTest flag picks the test or production variant.
 * The region flags come from boolean resources regardless of that flag.
 */
package com.valranor.android.core.managers;

import android.content.Context;

import com.valranor.android.core.R;

public class GlobalManager {
  private static GlobalManager instance;
  private boolean isTest = false;

  public boolean isTest() {
    return isTest;
  }

  private Context context;

  private GlobalManager(Context context) {
    this.context = context;
  }

  /**
   * Must run before any getInstance() call; only the first context is kept, and later calls do
   * nothing.
   */
  public static synchronized void initializeInstance(Context context) {
    if (instance == null) {
      instance = new GlobalManager(context);
    }
  }

  /**
   * Throws IllegalStateException rather than creating an instance lazily, because there is no
   * context to build one with.
   */
  public static synchronized GlobalManager getInstance() {
    if (instance == null) {
      throw new IllegalStateException(
          GlobalManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
    }
    return instance;
  }

  public String getClientId() {
    return context.getString(isTest ? R.string.client_id_test : R.string.client_id);
  }

  public String getClientSecret() {
    return context.getString(isTest ? R.string.client_secret_test : R.string.client_secret);
  }

  public String getServerHost() {
    return context.getString(isTest ? R.string.server_host_test : R.string.server_host);
  }

  public String getWebviewHost() {
    // In test mode the web view uses the same host as the API server.
    return context.getString(isTest ? R.string.server_host_test : R.string.webview_host);
  }

  public String getIpsMerchantCode() {
    return context.getString(isTest ? R.string.ips_merchant_code_test : R.string.ips_merchant_code);
  }

  public String getIpsMD5Key() {
    return context.getString(isTest ? R.string.ips_md5_key_test : R.string.ips_md5_key);
  }

  public String getIpsMerchantId() {
    return context.getString(isTest ? R.string.ips_merchant_id_test : R.string.ips_merchant_id);
  }

  public String getIps3DESKey() {
    return context.getString(isTest ? R.string.ips_3des_key_test : R.string.ips_3des_key);
  }

  public String getIps3DESIv() {
    return context.getString(isTest ? R.string.ips_3des_iv_test : R.string.ips_3des_iv);
  }

  public String getIpsHost() {
    // This host comes from fixed literals rather than string resources.
    return isTest ? "http://180.168.26.114:20010" : "https://UFunds.tordeza.com.cn";
  }

  public boolean isChina() {
    return context.getResources().getBoolean(R.bool.is_china);
  }

  public boolean isHK() {
    return context.getResources().getBoolean(R.bool.is_hk);
  }
}
