package nl.obrorex.codex.fragments.support;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.obrorex.codex.R;
import nl.obrorex.codex.reflection.AllocationUtils;

/**
 * A generic Fragment for displaying a "webview" with an optional filter to prevent
 * links to external pages from opening in this webview.
 */
public class WebViewFragment extends Fragment
{
    // ------------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------------

    public enum Event {
        /**
         * This event is called by the onCreate lifecycle method.
         *
         * The WebView's content should not exist yet when this method is called. Therefor, the fragment's
         * getWebview() method will return null.
         */
        ON_CREATE,

        /**
         * This event is called by the onDestroy lifecycle method.
         */
        ON_DESTROY,

        /**
         * Dispatched when the WebView has started loading. The data argument will contain the current url.
         */
        ON_PAGE_STARTED,

        /** Dispatched when the WebView has finished loading. The data argument will contain the current url. */
        ON_PAGE_FINISHED,

        /**
         * Dispatched when the WebView has encountered an error. The data argument will contain the URL that's been loaded.
         */
        ON_PAGE_ERROR,

        /** Dispatched when the generic Progress Dialog has been canceled. The data argument will contain the dialog. */
        PROGRESS_DIALOG_CANCELLED,
    }

    /** 'Event' listener that can be used instead of the explicit (yet deprecated) Listener. */
    public interface EventListener {
        void onWebViewFragmentEvent(WebViewFragment fragment, Event event, Object data);
    }

    /** @deprecated use {@link EventListener} instead. */
    @Deprecated
    public interface Listener {
        void onPageStarted(WebView webView, String url, Bitmap favicon);
        void onPageFinished(WebView webView, String url);
        void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
    }

    /**
     * Deprecated, pass an EventListener class name through
     * {@link Arguments}!<code>sEventListenerClassName</code> instead.
     */
    @Deprecated
    public void setListener(Listener listener) {
        // The deprecated listener is read at callback time and is always called before the
        // EventListener.
        mListener = listener;
    }

    /** Load a new URL in the fragment's WebView. If the WebView doesn't exist yet, the URL is loaded once it has
     * been created.
     * @param url Complete url, e.g. http://www.android.com/
     */
    public void loadUrl(String url) {
        // mBaseUrl is also the filter prefix, so each call changes which links stay inside this
        // WebView.
        mBaseUrl = url;
        if(mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    // ------------------------------------------------------------------------
    // Implementation
    // ------------------------------------------------------------------------

    /**
     * Url for this WebView. If the user tries to navigate away from this url, a new Intent will be fired (unless
     * url filter has been disabled).
     */
    private String mBaseUrl;

    /**
     * When set to true, URLs that don't start with the base url are opened through a new Intent instead of
     * in this WebView.
     * @default true
     */
    private boolean mHasUrlFilter = true;

    /**
     * The fragment's layout resource.
     * @default R.layout.fragment_web_view.
     */
    private int mLayoutResourceId = R.layout.fragment_web_view;

    /** When true, the WebView's background will be transparent. @default false */
    private boolean mHasTransparentBackground = false;

    /** When true, the WebView's javascript will be enabled. @default true */
    private boolean mHasJavascript = true;

    /** WebView that is defined in the fragment's layout. */
    private WebView mWebView;

    /** Optional event listener, created from the class name in the fragment's arguments. */
    private EventListener mEventListener;

    /** Progress Dialog displayed while loading a page. */
    private ProgressDialog mProgressDialog;

    /** @deprecated Optional listener, set through setListener(). */
    private Listener mListener;

    // ------------------------------------------------------------------------
    // Life Cycle
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if(arguments != null) {
            // containsKey keeps a URL passed to loadUrl() before onCreate when the key is absent.
            // A key that is present but holds null clears mBaseUrl and turns the filter off.
            mBaseUrl                 = arguments.containsKey(Arguments.sUrl) ? arguments.getString(Arguments.sUrl) : mBaseUrl;
            // Absent keys fall back to the field initializers, so each argument is optional.
            mLayoutResourceId        = arguments.getInt(Arguments.sLayoutResourceId, mLayoutResourceId);
            mHasTransparentBackground= arguments.getBoolean(Arguments.sHasTransparentBackground, mHasTransparentBackground);
            mHasUrlFilter            = arguments.getBoolean(Arguments.sUrlFilter, mHasUrlFilter);
            mHasJavascript           = arguments.getBoolean(Arguments.sHasJavascript, mHasJavascript);

            // The event listener is passed by class name, so create an instance of it here.
            if(arguments.containsKey(Arguments.sEventListenerClassName)) {
                String event_listener_class_name = arguments.getString(Arguments.sEventListenerClassName);
                // mEventListener may stay null here. dispatchEvent checks for that before every
                // call.
                mEventListener = AllocationUtils.createSilently(EventListener.class, event_listener_class_name);
            }
        }
        super.onCreate(savedInstanceState);

        // Create the Progress Dialog.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.webview_fragment_loading));
        // Cancelable, so the back key dismisses the dialog and raises PROGRESS_DIALOG_CANCELLED
        // with the dialog as data.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dispatchEvent(Event.PROGRESS_DIALOG_CANCELLED, mProgressDialog);
            }
        });

        // This is dispatched before onCreateView, so getWebView() still returns null for
        // ON_CREATE.
        dispatchEvent(Event.ON_CREATE);
    }

    @Override
    public void onDestroy() {
        // Page callbacks only hide the dialog, so it is dismissed here before the fragment goes
        // away.
        mProgressDialog.dismiss();
        // This is sent before super.onDestroy(), while the fragment is still fully usable by the
        // listener.
        dispatchEvent(Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the fragment's view.
        View fragment_view = inflater.inflate(mLayoutResourceId, container, false);

        // Grab the web view.
        mWebView = (WebView)fragment_view.findViewById(R.id.webview);
        // The layout from sLayoutResourceId must contain a WebView with id "webview". A missing
        // one fails here, when the view is created, rather than on first use.
        if(mWebView == null) {
            throw new RuntimeException("WebViewFragment layout does not contain a WebView with id \"webview\"");
        }

        // If the user doesn't want a white background, make the web view transparent.
        if(mHasTransparentBackground) {
            makeWebViewTransparent(mWebView);
        }

        // Setup the WebViewClient so we can do some URL filtering (and let the fragment know what's going on).
        mWebView.setWebViewClient(new CustomWebViewClient());

        // Enable javascript?
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(mHasJavascript);

        // Load the URL.
        if(mBaseUrl != null) {
            // This loads a URL given before the view existed, from the arguments or from
            // loadUrl(). Later calls to loadUrl() load directly.
            mWebView.loadUrl(mBaseUrl);
        }

        return fragment_view;
    }

    /**
     * Return a reference to the fragment's WebView. The method may return null if the fragment has not been fully
     * initialized..
     */
    protected WebView getWebView() {
        // This is null until onCreateView has run.
        return mWebView;
    }

    // ------------------------------------------------------------------------
    // Utils
    // ------------------------------------------------------------------------

    @TargetApi(11)
    private static void makeWebViewTransparentApi11(WebView webview) {
        // A software layer is what lets Color.TRANSPARENT show through from API 11 on. It also
        // turns off hardware acceleration for this view.
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    private static void makeWebViewTransparent(WebView webview)
    {
        webview.setBackgroundColor(Color.TRANSPARENT);

        // In API 11 (and > 11) , we need a little hack to actually make the background color transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists only from API 11. @TargetApi silences lint but adds no runtime
            // check, so this guard is required.
            makeWebViewTransparentApi11(webview);
        }
    }

    private void dispatchEvent(Event event) {
        dispatchEvent(event, null);
    }
    private void dispatchEvent(Event event, Object data) {
        if(mEventListener != null) {
            mEventListener.onWebViewFragmentEvent(this, event, data);
        }
    }

    // ------------------------------------------------------------------------
    // Nested classes
    // ------------------------------------------------------------------------

    class CustomWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Do we want a URL filter?
            if(mHasUrlFilter && (mBaseUrl != null) && !url.startsWith(mBaseUrl)) {
                Intent browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // When no installed app handles the URI, the link does nothing.
                try {
                    startActivity(browser_intent);
                } catch (ActivityNotFoundException e) {
                }
            }

            // Let the WebView load the URL.
            else {
                view.loadUrl(url);
            }

            // By returning true, the web view won't load the URL because we already have.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            // Show the progress dialog.
            mProgressDialog.show();

            if(mListener != null) {
                mListener.onPageStarted(view, url, icon);
            }
            dispatchEvent(Event.ON_PAGE_STARTED, url);
        }

        /**
         * hide() rather than dismiss() keeps the single dialog reusable for the next page start.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Hide the progress dialog.
            mProgressDialog.hide();

            if(mListener != null) {
                mListener.onPageFinished(view, url);
            }
            dispatchEvent(Event.ON_PAGE_FINISHED, url);
        }

        /**
         * The listener only receives the failing URL. The error code and description reach only
         * the deprecated Listener.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if(mListener != null) {
                mListener.onReceivedError(view, errorCode, description, failingUrl);
            }
            dispatchEvent(Event.ON_PAGE_ERROR, failingUrl);
        }
    }

    // ------------------------------------------------------------------------
    // Nested classes
    // ------------------------------------------------------------------------

    /** Key container, use these keys to construct an argument Bundle for the fragment. */
    public static class Arguments
    {
        /** URL String or null if there's no default URL. */
        public static String sUrl;

        /** Class-name, this class must implement "EventListener". */
        public static String sEventListenerClassName;

        /** Flag, true when URL filter is active, false otherwise. */
        public static String sUrlFilter;

        /** Int  */
        public static String sLayoutResourceId;

        /** Boolean */
        public static String sHasTransparentBackground;

        /** Boolean */
        public static String sHasJavascript;

        static {
            // These strings are the bundle keys. Arguments must be built with these same fields,
            // and reassigning them changes the keys for every fragment.
            sUrl                       = "URL";
            sUrlFilter                 = "URL_FILTER";
            sLayoutResourceId          = "LAYOUT_RESOURCE_ID";
            sHasTransparentBackground  = "HAS_TRANSPARENT_BACKGROUND";
            sEventListenerClassName            = "EVENT_LISTENER_CLASS_NAME";
            sHasJavascript             = "JAVASCRIPT";
        }
    }
}
