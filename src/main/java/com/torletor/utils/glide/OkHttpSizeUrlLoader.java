/*
 * Feeds Glide URL requests through OkHttp after rewriting each URL to request an image of the
 * target size. getResourceFetcher rebuilds the model from getUrl and getHeaders, both overridable,
 * then hands it to the OkHttp loader. Factory builds loaders around either a supplied client or
 * one shared OkHttpClient created on first use.
 */
package com.torletor.utils.glide;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 用于在Model加载时设置请求参数
 */

public class OkHttpSizeUrlLoader extends OkHttpUrlLoader {

    public OkHttpSizeUrlLoader(Call.Factory client) {
        super(client);
    }

    protected Headers getHeaders() {
        return Headers.DEFAULT;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // The rebuilt model carries getHeaders() in place of the model's own headers.
        GlideUrl newModel = new GlideUrl(getUrl(model.toStringUrl(), width, height), getHeaders());
        return super.getResourceFetcher(newModel, width, height);
    }


    /**
     * 在这里设置请求的URL
     */
    protected String getUrl(String url, int width, int height) {
        // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so original-size requests keep the url
        // unchanged.
        if (width == Integer.MIN_VALUE || height == Integer.MIN_VALUE) {
            return url;
        }
        // Only urls containing "http:" are rewritten, so an https url stays as is. For example, a
        // url without '?' at 200x100 gets "?imageView2/0/w/200/h/100" appended, and a url that
        // already has a query gets the same text after '&'.
        int index = url.indexOf("http:");
        if (index > -1) {
            if (url.indexOf("?") != -1) {
                url += "&imageView2/0/w/" + width + "/h/" + height;
            } else {
                url += "?imageView2/0/w/" + width + "/h/" + height;
            }
        }
        Log.d("OkHttpSizeUrlLoader",url);
        return url;
    }


    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        private Call.Factory client;

        private static volatile Call.Factory internalClient;

        /**
         * Double-checked locking on the volatile field creates the shared client once across
         * threads.
         */
        private static Call.Factory getInternalClient() {
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        internalClient = new OkHttpClient();
                    }
                }
            }
            return internalClient;
        }

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public Factory() {
            this(getInternalClient());
        }


        public Factory(Call.Factory client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            // Each built loader shares this factory's client.
            return new OkHttpSizeUrlLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }
}
