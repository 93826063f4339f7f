/*
 * Pairs an OkHttp Request with the listener meant to receive its response, assembled by a fluent
 * Builder. The builder collects a host, path segments, query pairs, header pairs and a body. One
 * of get, post, put, patch or delete then sets the method and calls build, which forms the URL and
 * the request. Each body method replaces any earlier body, so the last call wins. Query, header,
 * form and JSON arguments are flat key/value lists read two at a time, and a trailing odd entry is
 * ignored.
 */
package com.valranor.android.core.webservice;

import android.net.Uri;

import com.valranor.android.core.helpers.Logger;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WSRequest {

    public Request request;

    public WSClient.OnResponseListener onResponseListener;

    private WSRequest(Request request, WSClient.OnResponseListener onResponseListener) {
        this.request = request;
        this.onResponseListener = onResponseListener;
    }

    public static class Builder {

        public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

        private String host;
        private String[] paths;
        private String[] queryParameters;
        private String[] headers;
        private String method = "GET";
        private RequestBody requestBody;
        public WSClient.OnResponseListener onResponseListener;

        public Builder() {

        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder path(String... paths) {
            this.paths = paths;
            return this;
        }

        public Builder query(String... queryParameters) {
            this.queryParameters = queryParameters;
            return this;
        }

        public Builder headers(String... headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Pairs with a null key or value are skipped: ("a", "1", "b", null) gives a form with a=1
         * only.
         */
        public Builder bodyFormData(String... params) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i] != null && params[i + 1] != null) {
                    formBuilder.add(params[i], params[i + 1]);
                }
            }
            requestBody = formBuilder.build();
            return this;
        }

        public Builder bodyJson(String... params) {
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i + 1 < params.length; i += 2) {
                // Values stay strings, so ("n", "5") gives {"n":"5"}; a pair that makes put throw
                // JSONException is printed and left out.
                try {
                    jsonObject.put(params[i], params[i + 1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return body(jsonObject.toString());
        }

        public Builder body(String body) {
            // Logs the full body text before wrapping it with the JSON media type.
            Logger.d("WS-Request-Body", body);
            requestBody = RequestBody.create(MEDIA_TYPE_JSON, body);
            return this;
        }

        public Builder body(RequestBody body) {
            requestBody = body;
            return this;
        }

        /**
         * The MIME type comes from the file's extension and falls back to application/octet-stream
         * when none is known.
         */
        public Builder body(String formField, File file) {
            String mimeType = WSUtils.getMimeType(file);
            return body(formField, file, mimeType);
        }

        public Builder body(String formField, File file, String mimeType) {
            MediaType mediaType = MediaType.parse(mimeType);
            return body(formField, file, mediaType);
        }

        public Builder body(String formField, File file, MediaType mediaType) {
            RequestBody fileBody = RequestBody.create(mediaType, file);
            // Builds a one-part multipart form that uses the file's own name as the part's
            // filename.
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(formField, file.getName(), fileBody)
                    .build();
            return this;
        }

        public Builder setOnResponseListener(WSClient.OnResponseListener onResponseListener) {
            this.onResponseListener = onResponseListener;
            return this;
        }

        public WSRequest get() {
            // A body set earlier is still passed to OkHttp, which rejects a GET that has a body,
            // so no body should be set before calling get.
            method = "GET";
            return build();
        }

        public WSRequest post() {
            method = "POST";
            // OkHttp requires a body for POST, PUT and PATCH, so an empty JSON-typed body is used
            // when none was set.
            if (requestBody == null) requestBody = defaultBody();
            return build();
        }

        public WSRequest put() {
            method = "PUT";
            if (requestBody == null) requestBody = defaultBody();
            return build();
        }

        public WSRequest patch() {
            method = "PATCH";
            if (requestBody == null) requestBody = defaultBody();
            return build();
        }

        private WSRequest build() {
            Request.Builder builder = new Request.Builder();
            builder.url(url());
            builder.method(method, requestBody);
            if (headers != null) {
                for (int i = 0; i + 1 < headers.length; i += 2) {
                    // header replaces any earlier value with the same name, so with duplicate
                    // names the last value is kept.
                    builder.header(headers[i], headers[i + 1]);
                }
            }
            // The builder's listener travels with the request so the client can route the
            // response.
            return new WSRequest(builder.build(), onResponseListener);
        }

        public WSRequest delete() {
            method = "DELETE";
            if (requestBody == null) requestBody = defaultBody();
            return build();
        }

        private String url() {
            // With paths ("v1", "wallet") and query ("id", "7"), the host gains /v1/wallet?id=7,
            // and Uri.Builder encodes each segment and value.
            Uri.Builder builder = Uri.parse(host).buildUpon();
            if (paths != null) {
                for (String path : paths) {
                    builder.appendPath(path);
                }
            }
            if (queryParameters != null) {
                for (int i = 0; i + 1 < queryParameters.length; i += 2) {
                    builder.appendQueryParameter(queryParameters[i], queryParameters[i + 1]);
                }
            }
            return builder.build().toString();
        }

        private RequestBody defaultBody() {
            return RequestBody.create(MEDIA_TYPE_JSON, "");
        }
    }
}
