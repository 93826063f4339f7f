/*
 * Asks a remote service whether a newer patch exists, downloads and checks it, and reports the
 * outcome. a(callback) builds a signed query from device info through b(deviceInfo, null), sends
 * it, and parses the reply with a(l). If a 403 came with a different server date, it retries once,
 * then hands the result to dealPatchInfo, which maps it to callback codes or starts the download.
 * The download listener checks the file's HMAC, hands the file to f and posts a "100" or "101"
 * report through a(state, version). The clientDate field is shared by every request: it is part of
 * each signature and is replaced by the server's timestamp after a 403. appSecret keys every
 * signature and HMAC.
 */
package com.taobao.sophix.a;

import android.text.TextUtils;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.c.k;
import com.taobao.sophix.c.l;
import com.taobao.sophix.d.h;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 补丁更新处理者，封装补丁查询、下载、上报以及重试逻辑
 */

public class d {

    /**
     * Passed unchanged to f's constructor on each successful download; set through a(String).
     */
    private String a_8;
    /**
     * Passed unchanged to f's constructor next to a_8; set through b(String).
     */
    private String b_3;
    /**
     * Key for the request token, the response-body HMAC check and the download call.
     */
    private String appSecret;
    /**
     * Date string appended to each signed path; a() lazily sets it to today's GMT date, and a 403
     * whose server timestamp differs overwrites it.
     */
    private String clientDate;

    public void a(final com.taobao.sophix.aidl.b callback) {
        com.taobao.sophix.d.b.b("PatchHandler", "start doUpdate");
        // A null request means no token could be built; the default detail built with false then
        // goes straight to dealPatchInfo without any network call.
        k req = b(SophixManager.getInstance().internal().a(SophixManager.getInstance().internal().i()), null);
        com.taobao.sophix.b.a patchUpdateDetail = null;
        if (req == null) {
            patchUpdateDetail = new com.taobao.sophix.b.a(false);
        } else {
            final String tag = "doUpdate";
            l response = com.taobao.sophix.c.e.a(req, tag);
            patchUpdateDetail = a(response);
            // h is set only when a 403 carried a server date that differs from clientDate. Parsing
            // has already stored that date, so rebuilding the request re-signs it with the
            // server's date. The retry happens once only, and its result is used whatever it is.
            if(patchUpdateDetail!=null && patchUpdateDetail.h){
                com.taobao.sophix.d.b.c("PatchHandler", "doUpdate", "403 exception as serverTimestamp not equals clinetTimestamp, retry doUpate");
                req = b(SophixManager.getInstance().internal().a(SophixManager.getInstance().internal().i()), null);
                patchUpdateDetail = a(com.taobao.sophix.c.e.a(req, tag));
            }
        }
        a(patchUpdateDetail, callback);
    }

    /**
     * Sends the given full test URL with only SDK-version and OS headers and no token. The reply
     * goes through the same parsing and dispatch as a normal query; an empty URL skips the
     * request.
     */
    public void a(String test_url, final com.taobao.sophix.aidl.b callback) {
        com.taobao.sophix.d.b.b("PatchHandler", "doTest", "full url", test_url);
        com.taobao.sophix.b.a patchUpdateDetail = null;
        if (TextUtils.isEmpty(test_url)) {
            patchUpdateDetail = new com.taobao.sophix.b.a(false);
        } else {
            k.a reqBuilder = new k.a();
            k req = reqBuilder.a(test_url).a();
            req.a("x-hotfix-sdk-version", "2.0");
            req.a("x-hotfix-os", "android");
            final String tag = "doTest";
            l response = com.taobao.sophix.c.e.a(req, tag);
            patchUpdateDetail = a(response);
        }
        a(patchUpdateDetail, callback);
    }

    /**
     * Runs only in the main process, as a task handed to g.b that first waits 1.5 s. If that wait
     * is interrupted, this is only logged and the report is still sent. state becomes part of the
     * /r/ path.
     */
    public void a(final String state, final int version) {
        if (!SophixManager.getInstance().internal().j()) {
            com.taobao.sophix.d.b.d("PatchHandler", "skip doReport as not in main process");
            return;
        }
        com.taobao.sophix.d.g.b(new Runnable() {
            @Override
            public void run() {
                try { Thread.sleep(1500);
                } catch (InterruptedException e) { com.taobao.sophix.d.b.d("PatchHandler", "doReport", "InterruptedException in sleep");}
                com.taobao.sophix.b.b b = SophixManager.getInstance().internal().a(version);
                l response = d.this.a(b, state);
                // On a 403 whose server date differs from a(), the date is stored through d() and
                // the report is sent once more; the retry's response is ignored.
                if (response != null && 403 == response.a) {
                    try {
                        // A missing header makes Map.get return null and the chained get(0) throw;
                        // the Throwable catch absorbs it, so the report is simply not retried.
                        String serverTimestamp = response.c.get("x-hotfix-cur-time").get(0);
                        if (!TextUtils.isEmpty(serverTimestamp) && !serverTimestamp.equals(d.this.a())) {
                            d.this.d(serverTimestamp);
                            com.taobao.sophix.d.b.c("PatchHandler", "doReport", "update clientTimestamp", serverTimestamp);
                            d.this.a(b, state);    //retry doreport
                        }
                    } catch (Throwable t) {
                        com.taobao.sophix.d.b.b("PatchHandler", "doReport 403 handle exception", t, new Object[0]);
                    }
                }
            }
        });
    }

    /**
     * Returns null when no token could be made, which the caller treats the same as no response.
     */
    private l a(com.taobao.sophix.b.b b, String state) {
        com.taobao.sophix.d.b.b("PatchHandler", "start doReport");
        k req = b(b, state);
        if (req == null) return null;
        return com.taobao.sophix.c.e.a(req, "doReport");
    }

    /**
     * A nonzero error code takes priority: -101, -102 and 11 map to callback codes 15, 16 and 17,
     * and any other value maps to 5. Code 12 reports 18, calls internal().d() and returns. With no
     * error, a detail without an update gives 6. For example, a reply with patch_version 3 while
     * version 3 is current in PATCH_NORMAL state gives 7, so the same patch is not fetched again.
     * Otherwise the file is downloaded into internal().g().
     */
    private void a(com.taobao.sophix.b.a patchUpdateDetail, final com.taobao.sophix.aidl.b callback) {
        if (patchUpdateDetail.i != 0) {
            com.taobao.sophix.d.b.b("PatchHandler", "dealPatchInfo", "detail", patchUpdateDetail, "errorCode", patchUpdateDetail.i);
            String msg = "pull patch info detail fail, please check log.";
            int errorCode = 5;
            if (patchUpdateDetail.i == -101) {
                msg = "appid is not found.";
                errorCode = 15;
            } else if (patchUpdateDetail.i == -102) {
                msg = "token is invaild, please check APPSECRET.";
                errorCode = 16;
            }else if (patchUpdateDetail.i == 11){
                msg = "req is unavailable as has already been in arrearage.";
                errorCode = 17;
            }else if (patchUpdateDetail.i == 12){
                msg = "clean client patch as server publish clear cmd.";
                b.a(callback, 18, msg);
                SophixManager.getInstance().internal().d();
                return;
            }
            b.a(callback, errorCode, msg);
        } else if (!patchUpdateDetail.a) {
            com.taobao.sophix.d.b.b("PatchHandler","dealPatchInfo", "there is not update.");
            b.a(callback, 6, "there is not update.");
        } else if(SophixManager.getInstance().internal().k() == g.a.PATCH_NORMAL &&
                patchUpdateDetail.d <= SophixManager.getInstance().internal().i()) {  //避免重复下载当前补丁
            com.taobao.sophix.d.b.d("PatchHandler", "dealPatchInfo", "the query patchversion equals or less than current patchversion, stop download.");
            b.a(callback, 7, "the query patchversion equals or less than current patchversion, stop download.", patchUpdateDetail.d);
        } else {
            com.taobao.sophix.d.b.b("PatchHandler", "dealPatchInfo start download patch file");
            try {
                // If resolving the canonical path throws, the exception is only printed and the
                // callback is never told.
                a(patchUpdateDetail, callback, SophixManager.getInstance().internal().g().getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed download reports code 8 and posts a "101" report. A successful one is accepted when
     * the server sent no file_hmac or when it equals the HMAC computed during download. The
     * listener then reports 9, applies the patch through f and posts a "100" report.
     */
    private void a(final com.taobao.sophix.b.a info, final com.taobao.sophix.aidl.b callback, String savePath) {
        if(info==null){
            com.taobao.sophix.d.b.e("PatchHandler","downloadPatch patchInfo is null.");
            return ;
        }
        com.taobao.sophix.listener.a listener = new com.taobao.sophix.listener.a() {
            @Override
            public void a(String url, int errorCode, String msg) {
                h.a().a("hotfix", "download_rate", "download patch fail", String.valueOf(errorCode), msg);
                String finalmsg = "patch download failed, url:" + url + " errorCode:" + errorCode + " msg:" + msg;
                com.taobao.sophix.d.b.b("PatchHandler", finalmsg);
                com.taobao.sophix.a.b.a(callback, 8, finalmsg, info.d);
                d.this.a("101", info.d);

            }

            @Override
            public void a(String savepath, String localhmac) {
                com.taobao.sophix.d.b.b("PatchHandler", "patch download success", "patchVersion", info.d);
                // An empty file_hmac skips verification, and g records the verdict on the shared
                // detail object.
                if (TextUtils.isEmpty(info.f) || info.f.equals(localhmac)) {
                    info.g = true;
                } else {
                    com.taobao.sophix.d.b.e("PatchHandler", "patch file verify hmac error as", "localmac", localhmac, "remotemac", info.f);
                    info.g = false;
                    h.a().a("hotfix", "download_rate", "download patch fail", "8", "patch file verify hmac error.");
                    com.taobao.sophix.a.b.a(callback, 8, "patch file verify hmac error.", info.d);
                    d.this.a("101", info.d);
                    return;
                }
                h.a().a("hotfix", "download_rate", "download patch success");
                com.taobao.sophix.a.b.a(callback, 9, "patch download success.", info.d);
                final f patchManipulateImp = new f(d.this.a_8, d.this.b_3);
                patchManipulateImp.a(callback, savepath, info);
                d.this.a("100", info.d);
            }
        };

        // Save name comes from the URL's last segment and the patch version; it is null for an
        // empty URL.
        String patchName = b(info.b, info.d);
        k.a reqBuilder = new k.a();
        reqBuilder.a(info.b); //url
        reqBuilder.b(savePath); //saveDir
        reqBuilder.c(patchName); //saveName
        com.taobao.sophix.c.e.a(reqBuilder.a(), listener, appSecret);
    }

    /**
     * A non-empty state selects the report path /r/{a}/{b}/{state}; otherwise the query path
     * /u/{a}/{b} is used. Both end with /{c}/{d}/, so with a=p, b=q, c=r, d=s and no state the
     * path is /u/p/q/r/s/. The token is an HMAC of that path plus clientDate, so a new clientDate
     * yields a new token.
     */
    private k b(com.taobao.sophix.b.b deviceInfo, String state) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(state)) {
            sb.append("/r/");
            sb.append(deviceInfo.a);
            sb.append("/");
            sb.append(deviceInfo.b);
            sb.append("/");
            sb.append(state);
        } else {
            sb.append("/u/");
            sb.append(deviceInfo.a);
            sb.append("/");
            sb.append(deviceInfo.b);
        }
        sb.append("/");
        sb.append(deviceInfo.c);
        sb.append("/");
        sb.append(deviceInfo.d);
        sb.append("/");
        com.taobao.sophix.d.b.b("PatchHandler", "getRequestObj", "sign path", sb);
        String clientDate = a();
        String token = a(sb.toString(), clientDate, appSecret);
        if (TextUtils.isEmpty(token)) {
            com.taobao.sophix.d.b.d("PatchHandler", "getRequestObj", "token is null");
            return null;
        }
        // Host parts come from constants in class a, and the signed path is appended unchanged, so
        // the signature covers exactly the path sent.
        String hostUrl = a.d + a.c + sb;
        com.taobao.sophix.d.b.b("PatchHandler", "getRequestObj", "req url", hostUrl);
        k.a reqBuilder = new k.a();
        k req = reqBuilder.a(hostUrl).a();
        req.a("x-hotfix-token", token);
        req.a("x-hotfix-sdk-version", "2.0");
        req.a("x-hotfix-os", "android");
        // Only queries carry the device info and the date used in signing; reports send just the
        // token and the two fixed headers.
        if (TextUtils.isEmpty(state)) {
            req.a("x-hotfix-info", deviceInfo.e);
            req.a("x-hotfix-ext", "cdate=" + clientDate);
        }
        return req;
    }

    /**
     * Starts from a detail built with false and fills it only on a 200 reply. That reply needs
     * retcode 0, a body, and a body HMAC keyed with appSecret that equals x-hotfix-hmac. Status
     * codes other than 200 and 403 return the default untouched.
     */
    private com.taobao.sophix.b.a a(l response) {
        com.taobao.sophix.b.a info = new com.taobao.sophix.b.a(false);
        if (response == null) {
            return info;
        } else if (200 == response.a) {  //200
            Map< String, List< String >> map = response.c;
            int retcode = 0;
            try {
                // A missing or non-numeric header makes parseInt throw; the catch leaves retcode
                // at 0 and parsing goes on.
                retcode = Integer.parseInt(com.taobao.sophix.c.f.b(map, "x-hotfix-retcode"));
            } catch (Exception e) {
                com.taobao.sophix.d.b.d("PatchHandler", "parsePatchUpdateResponse parseInt x-hotfix-retcode has exception");
            }
            info.i = retcode;
            if (retcode != 0) {
                com.taobao.sophix.d.b.e("PatchHandler", "parsePatchUpdateResponse x-hotfix-retcode!=0", "code", retcode);
                return info;
            }
            if (response.b == null) {
                com.taobao.sophix.d.b.b("PatchHandler", "parsePatchUpdateResponse", "bytedata is null");
                return info;
            }

            try {
                //解析body的内容
                String value = new String(response.b, "utf-8");
                String localHmac = com.taobao.sophix.d.d.a(value, appSecret);
                String remoteHmac = com.taobao.sophix.c.f.b(map, "x-hotfix-hmac");
                // A signature mismatch reuses -102, the same code the server returns for a bad
                // token, so dealPatchInfo reports it as a wrong secret.
                if (TextUtils.isEmpty(localHmac) || !localHmac.equals(remoteHmac)) {
                    com.taobao.sophix.d.b.e("PatchHandler", "parsePatchUpdateResponse api response sign verify error, please check APPSECRET.", "remoteHmac", remoteHmac, "localHmac", localHmac);
                    info.i = -102;
                    return info;
                }
                JSONObject jsonObject = new JSONObject(value);
                // getLong and getInt throw when file_size or patch_version is absent; the catch
                // then returns a fresh default detail, dropping any fields already filled.
                info.c = jsonObject.getLong("file_size");
                info.e = jsonObject.optString("file_token");
                info.b = jsonObject.optString("file_url");
                info.d = jsonObject.getInt("patch_version");
                info.f = jsonObject.optString("file_hmac");
                //结合file_token、file_url判断是否有更新
                if (!TextUtils.isEmpty(info.e) && !TextUtils.isEmpty(info.b)) {
                    info.a = true;
                }
                com.taobao.sophix.d.b.b("PatchHandler", "parsePatchUpdateResponse", "api response detail", info);
                return info;
            } catch (Exception e) {
                com.taobao.sophix.d.b.b("PatchHandler", "parsePatchUpdateResponse parse api response body error", e, new Object[0]);
                return new com.taobao.sophix.b.a(false);
            }

        } else if (403 == response.a) {
            try {
                // A server date that differs from clientDate replaces it and sets h, so the caller
                // retries. The same date means the token itself was rejected, reported as -102. A
                // missing header throws into the catch, and the default detail is returned.
                String serverTimestamp = response.c.get("x-hotfix-cur-time").get(0);
                if (!TextUtils.isEmpty(serverTimestamp) && !serverTimestamp.equals(clientDate)) {
                    clientDate = serverTimestamp;
                    com.taobao.sophix.d.b.c("PatchHandler", "parsePatchUpdateResponse", "update clientTimestamp", clientDate);
                    info.h = true;
                    return info;
                }else {
                    info.i = -102;
                    return info;
                }
            } catch (Throwable t) {
                com.taobao.sophix.d.b.b("PatchHandler", "parsePatchUpdateResponse 403 handle exception", t, new Object[0]);
            }
        }
        return info;
    }

    public void a(String value) {
        this.a_8 = value;
    }

    public void b(String value) {
        this.b_3 = value;
    }

    public void c(String appSecret) {
        this.appSecret = appSecret;
    }

    public void d(String clientDate) {
        this.clientDate = clientDate;
    }

    /**
     * Lazily fills clientDate with today's date in GMT as an eight-digit yyyyMMdd string; once
     * set, it stays until d() or a 403 replaces it.
     */
    public String a(){
        if (TextUtils.isEmpty(clientDate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            clientDate = sdf.format(new Date());
        }
        return clientDate;
    }

    /**
     * An empty date signs the path alone; otherwise the date is joined straight onto the path, so
     * path /u/p/q/r/s/ with date D signs "/u/p/q/r/s/D".
     */
    private String a(String req, String clientTimeStamp, String appSecret) {
        return com.taobao.sophix.d.d.a((TextUtils.isEmpty(clientTimeStamp) ? req : (req + clientTimeStamp)), appSecret);
    }

    /**
     * Takes the text after the last '/', splits it on dots and keeps only the first two pieces. So
     * "p.tar.gz" with version 5 gives "p_5.tar", and a name without dots gives "p_5.patch". An
     * empty URL or any exception returns null.
     */
    private String b(String url, int patchVersion) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                String[] fileNames = fileName.split("\\.");
                if (fileNames != null && fileNames.length >= 2) {
                    return fileNames[0] + "_" + patchVersion + "." + fileNames[1];
                }
                return fileName + "_" + patchVersion + ".patch";
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
