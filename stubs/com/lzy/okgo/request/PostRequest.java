// Stand-in for OkGo's PostRequest (com.lzy.net:okgo, not served here): a POST with a given body,
// executed synchronously on OkGo's OkHttp client.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest<T> {
    private final String url;
    private RequestBody body;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> upRequestBody(RequestBody body) {
        this.body = body;
        return this;
    }

    /**
     * Blocking call; the caller reads and closes the response.
     */
    public Response execute() throws IOException {
        RequestBody requestBody = body != null ? body : RequestBody.create(new byte[0], null);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        return OkGo.getOkHttpClient().newCall(request).execute();
    }
}
