/*
 * Serves the game's WebView requests from local folders where it can, and otherwise lets them load
 * as usual. createGameWebView installs a client whose shouldInterceptRequest sends GET requests to
 * loadFromStaticCache while cacheMode is above 0. That method maps the URL path to a file through
 * findStaticFile and keeps each answer, hit or miss, in resolvedFiles. All WebViews share the
 * static search paths and lookup map, and every change to the search paths calls clearCache so
 * later requests search the new list.
 */
package com.obravan.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obravan.app.GameActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the game's web views and keeps their static cache: a list of local folders (search
 * paths) from which page files are served in place of the network. A GET request for
 * http(s)://host/a/b.js is answered with the first existing file &lt;search path&gt;/a/b.js.
 * The static cache is used when the cache mode is above 0. Looked-up paths are remembered
 * until clearCache or a change of the search paths.
 */
public class GameWebViewManager {
    private static final String TAG = "Landlord";
    private static final String NOT_FOUND = "";

    /**
     * Read on every intercepted request, so init also affects WebViews made earlier; 0 or below
     * turns the static cache off.
     */
    private static int cacheMode = 0;
    private static boolean debugMode = false;

    /**
     * Search order is insertion order; the copy-on-write list lets requests iterate while paths
     * are added or removed.
     */
    private static final List<String> staticCachePaths = new CopyOnWriteArrayList<String>();
    /**
     * URL path to absolute file path, or NOT_FOUND for a remembered miss, because
     * ConcurrentHashMap cannot hold null values.
     */
    private static final Map<String, String> resolvedFiles = new ConcurrentHashMap<String, String>();
    /**
     * Bumped before the map is emptied, so a lookup that spans a clearCache can tell its answer
     * may come from the old search paths.
     */
    private static final AtomicInteger resolvedGeneration = new AtomicInteger();

    public static void init(Context context, int mode, boolean debug) {
        cacheMode = mode;
        debugMode = debug;
        WebView.setWebContentsDebuggingEnabled(debugMode);
    }

    public static GameWebView createGameWebView(GameActivity activity, int id) {
        GameWebView webView = new GameWebView(activity);
        webView.setId(id);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Non-GET requests and a cache mode of 0 skip the lookup, and a null response
                // falls through to the default handling.
                if (cacheMode > 0 && "GET".equalsIgnoreCase(request.getMethod())) {
                    WebResourceResponse response = loadFromStaticCache(request.getUrl());
                    if (response != null) {
                        return response;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        return webView;
    }

    private static WebResourceResponse loadFromStaticCache(Uri url) {
        String scheme = url.getScheme();
        String path = url.getPath();
        if (!("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) || TextUtils.isEmpty(path)) {
            return null;
        }

        // A lookup that started before a clearCache can put a stale answer back after the clear;
        // the generation check undoes that put, and the two-argument remove leaves any newer
        // answer from another thread alone.
        String filePath = resolvedFiles.get(path);
        if (filePath == null) {
            int generation = resolvedGeneration.get();
            filePath = findStaticFile(path);
            resolvedFiles.put(path, filePath);
            if (resolvedGeneration.get() != generation) {
                resolvedFiles.remove(path, filePath);
            }
        }
        if (NOT_FOUND.equals(filePath)) {
            return null;
        }

        try {
            // A file path ending in b.js gives the extension js and its MIME type from the
            // platform map; unknown extensions are served as binary.
            String ext = MimeTypeMap.getFileExtensionFromUrl(filePath);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }
            if (debugMode) {
                Log.d(TAG, "GameWebView static cache => " + url + " : " + filePath);
            }
            return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(filePath));

        } catch (Exception e) {
            Log.e(TAG, "GameWebView static cache Error => " + filePath + " : " + e.getMessage());
            // Forget the failed path so the next request searches again instead of reusing this
            // answer.
            resolvedFiles.remove(path);
            return null;
        }
    }

    private static String findStaticFile(String urlPath) {
        // For example /a/b.js becomes a/b.js, which is tried under each search path in order; the
        // path / becomes empty and is a miss.
        String relative = urlPath.startsWith("/") ? urlPath.substring(1) : urlPath;
        // Any path holding two dots in a row is reported as a miss without touching the disk.
        if (relative.length() == 0 || relative.contains("..")) {
            return NOT_FOUND;
        }

        for (String base : staticCachePaths) {
            File file = new File(base, relative);
            if (file.isFile() && file.canRead()) {
                return file.getAbsolutePath();
            }
        }
        return NOT_FOUND;
    }

    public static void clearCache() {
        resolvedGeneration.incrementAndGet();
        resolvedFiles.clear();
    }

    public static void addPathToStaticCache(String path) {
        // Empty and already-listed paths return before clearCache, so remembered lookups survive.
        if (TextUtils.isEmpty(path) || staticCachePaths.contains(path)) {
            return;
        }
        staticCachePaths.add(path);
        clearCache();
    }

    public static void removePathFromStaticCache(String path) {
        staticCachePaths.remove(path);
        clearCache();
    }

    public static void clearStaticCachePath() {
        staticCachePaths.clear();
        clearCache();
    }
}
