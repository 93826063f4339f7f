/*
 * Assembles OkHttp Request objects through a fluent Builder and pairs each one with a
 * WSClient.OnResponseListener. Callers set the host, path segments, query pairs, headers and an
 * optional body in any order. They then finish with get(), post(), put(), patch() or delete(),
 * which fixes the HTTP method and calls build(). Variadic arguments for query, headers, form and
 * JSON bodies are read as alternating key/value pairs, and a trailing unpaired key is dropped.
 * Each body call replaces whatever body was set before it.
 */
package com.fenberen.piggiebank.manager;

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
        public final static MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        public final static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

        private RequestBody requestBody;
        private String host;
        private String[] paths;
        private String[] queryParameters;
        private String[] headers;
        private String method = "GET";

        public WSClient.OnResponseListener onResponseListener;

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        /**
         * Each argument becomes one path segment appended by Uri.Builder, so a value containing
         * "/" is encoded rather than split. Without a host, only the first element is used, and it
         * is taken as the full URL.
         */
        public Builder path(String ... paths) {
            this.paths = paths;
            return this;
        }

        /**
         * Pairs become query parameters in order, so query("page", "2", "x") adds only page=2.
         * They are applied only when a host is set.
         */
        public Builder query(String ... queryParameters) {
            this.queryParameters = queryParameters;
            return this;
        }

        /**
         * build() uses Request.Builder.header, which replaces an earlier value with the same name,
         * so a repeated header name keeps its last value.
         */
        public Builder headers(String ... headers) {
            this.headers = headers;
            return this;
        }

        public Builder bodyFormData(String ... keyValues) {
            FormBody.Builder builder = new FormBody.Builder();

            // Steps two at a time. A pair with a null key or value is skipped instead of added, so
            // only complete non-null pairs reach the form body.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                String key = keyValues[i];
                String value = keyValues[i + 1];
                if (key == null || value == null) {
                    continue;
                }

                builder.add(keyValues[i], keyValues[i + 1]);
            }

            requestBody = builder.build();

            return this;
        }

        public Builder bodyJson(String ... keyValues) {
            JSONObject jsonObject = new JSONObject();

            // Every value is stored as a JSON string. A repeated key keeps its last value, and a
            // pair that JSONObject rejects is logged and left out.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                try {
                    jsonObject.put(keyValues[i], keyValues[i + 1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return body(jsonObject.toString());
        }

        public Builder body(String content) {
            Logger.d("WS-Request-Body", content);
            // The content is sent as application/json whatever the string actually holds.
            requestBody = RequestBody.create(MEDIA_TYPE_JSON, content);

            return this;
        }

        public Builder body(RequestBody requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        public Builder body(String fieldName, File file) {
            // WSUtils.getMimeType falls back to application/octet-stream when the extension is
            // missing or unknown.
            String mimeType = WSUtils.getMimeType(file);
            return body(fieldName, file, mimeType);
        }

        public Builder body(String fieldName, File file, String mimeType) {
            return body(fieldName, file, MediaType.parse(mimeType));
        }

        public Builder body(String fieldName, File file, MediaType mediaType) {
            // Builds a multipart/form-data body with one part, carrying the given field name and
            // the file's own name as its filename.
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(fieldName, file.getName(),
                            RequestBody.create(mediaType, file))
                    .build();
            return this;
        }

        public Builder setOnResponseListener(WSClient.OnResponseListener listener) {
            this.onResponseListener = listener;
            return this;
        }

        public WSRequest get() {
            // Any body set earlier is kept. OkHttp's Request.Builder.method throws
            // IllegalArgumentException for GET with a non-null body, so a GET must be built
            // without calling a body method.
            method = "GET";
            return build();
        }

        public WSRequest post() {
            method = "POST";
            // POST, PUT, PATCH and DELETE substitute an empty JSON body when none was set, so they
            // always carry one. OkHttp rejects POST, PUT and PATCH without a body.
            if (requestBody == null) {
                requestBody = defaultBody();
            }
            return build();
        }

        public WSRequest put() {
            method = "PUT";
            if (requestBody == null) {
                requestBody = defaultBody();
            }
            return build();
        }

        public WSRequest patch() {
            method = "PATCH";
            if (requestBody == null) {
                requestBody = defaultBody();
            }
            return build();
        }

        public WSRequest delete() {
            method = "DELETE";
            if (requestBody == null) {
                requestBody = defaultBody();
            }
            return build();
        }

        private WSRequest build() {

            Request.Builder builder = new Request.Builder();
            // without a host, the first path is taken as the full url
            if (host != null) {
                builder.url(url());
            } else {
                // Requires path() to have been called, and query parameters are not applied in
                // this branch.
                builder.url(paths[0]);
            }

            builder.method(method, requestBody);

            // set headers
            if (headers != null) {
                for (int i = 0; i + 1 < headers.length; i += 2) {
                    builder.header(headers[i], headers[i + 1]);
                }
            }
            return new WSRequest(builder.build(), onResponseListener);
        }

        private String url() {
            // Example: path("v1", "users") plus query("page", "2") appends /v1/users?page=2 to the
            // host, and Uri.Builder encodes each part.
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
            return RequestBody.create(WSRequest.Builder.MEDIA_TYPE_JSON, "");
        }
    }
}
