// Stand-in for com.zhy:okhttputils (not served): builds a form POST, multipart once a file is added.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder {
    private String url;
    private final Headers.Builder headers = new Headers.Builder();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final MultipartBody.Builder files = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private boolean hasFile;

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addHeader(String name, String value) {
        // A repeated header name is sent twice here, while okhttputils keeps headers in a map, so
        // there a later value for the same name replaces the earlier one.
        headers.add(name, value);
        return this;
    }

    public PostFormBuilder addParams(String name, String value) {
        params.put(name, value);
        return this;
    }

    /**
     * The part's content type is guessed from the file name, else application/octet-stream.
     */
    public PostFormBuilder addFile(String name, String filename, File file) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(filename);
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        files.addFormDataPart(name, filename, RequestBody.create(mediaType, file));
        hasFile = true;
        return this;
    }

    public RequestCall build() {
        RequestBody body;
        if (hasFile) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Text fields are added to the multipart body after the file parts, while
                // okhttputils' PostFormRequest adds the params first and the files after them.
                files.addFormDataPart(param.getKey(), param.getValue());
            }
            body = files.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        }
        return new RequestCall(new Request.Builder().url(url).headers(headers.build()).post(body).build());
    }
}
