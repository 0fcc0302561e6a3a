/*
 * Shows the online SDK page in a WebView and routes the command URLs the page navigates to. exit,
 * match and failed finish the activity with a result intent, which PropellerSDK.onActivityResult
 * turns into listener calls. Social commands go to the listener, and when it takes one, the
 * activity waits in sWaiting until a PropellerSDK complete method runs the page's callback. Every
 * lifecycle callback is forwarded to the listener of the launch, and the screen orientation is
 * taken from the launch URL's query.
 */
package org.welnofen.lib.propeller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the online SDK page and takes its commands, the URLs of PropellerSDKConstant.WELNOFEN_URL_SCHEME
 * whose host names the command and whose query holds its parameters.
 */
public class PropellerSDKActivity extends Activity {

    /**
     * Runs the page's callback of the social request that waits for the host, if it is of the
     * given command.
     */
    static boolean completeSocial(String command, final String arguments) {
        // Read once into a local. A second completion of the same request then sees null and
        // returns false.
        final PropellerSDKActivity activity = sWaiting;
        if (activity == null || !command.equals(activity.mPendingCommand)) {
            return false;
        }
        // Cleared before the callback is posted, so each waiting request completes at most once.
        sWaiting = null;
        // completeSocial can be called from any thread, while evaluateJavascript must run on the
        // UI thread.
        activity.runOnUiThread(() -> activity.runCallback(activity.mPendingCallback, arguments));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(PropellerSDKParam.WEBSITE.value());
        // Reads back the orientation that launch put in the query. Any other value, or none,
        // leaves the default.
        String orientation = Uri.parse(url).getQueryParameter(PropellerSDKParam.ORIENTATION.value());
        if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mWebView = new WebView(this);
        // The page receives its callbacks as evaluated JavaScript, so scripts must be enabled.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Ordinary links load in the WebView as usual; only URLs with the SDK's scheme are
                // consumed as commands.
                if (!url.startsWith(PropellerSDKConstant.WELNOFEN_URL_SCHEME)) {
                    return false;
                }
                command(Uri.parse(url));
                return true;
            }
        });
        setContentView(mWebView);
        mWebView.loadUrl(url);
        listener().sdkOnCreate(this, savedInstanceState);
    }

    private void command(Uri uri) {
        // The host part names the command, for example match in a URL whose host is match and
        // whose query is tournamentID=t1.
        String command = uri.getHost();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // A repeated query name keeps only its first value, because getQueryParameter returns the
        // first one.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        // The callback name is removed so it does not reach the host as data.
        String callback = (String) params.remove(PropellerSDKParam.CALLBACK.value());
        boolean hostHandles;
        switch (command) {
        case "exit":
        case "match":
        case "failed":
            // The result carries the command as sdkAction plus every query parameter as a string
            // extra, so failed?message=offline gives sdkAction=failed and message=offline.
            Intent result = new Intent().putExtra(PropellerSDKParam.SDK_ACTION.value(), command);
            for (Map.Entry<String, Object> param : params.entrySet()) {
                result.putExtra(param.getKey(), (String) param.getValue());
            }
            // All three commands use RESULT_OK, and the sdkAction extra tells them apart. The back
            // key finishes without this intent, which onActivityResult reads as an exit.
            setResult(RESULT_OK, result);
            finish();
            return;
        case "socialLogin":
            hostHandles = listener().sdkSocialLogin(this,
                    Boolean.parseBoolean((String) params.get(PropellerSDKParam.ALLOW_CACHE.value())));
            break;
        case "socialInvite":
            hostHandles = listener().sdkSocialInvite(this, params);
            break;
        case "socialShare":
            hostHandles = listener().sdkSocialShare(this, params);
            break;
        default:
            // An unknown command is logged and consumed, and no callback runs.
            PropellerSDKUtil.log(PropellerSDKUtil.LogLevel.WARN, "Unknown command from the page: " + command);
            return;
        }
        // If the listener took the request, this activity waits for the matching complete call.
        // Otherwise the callback runs at once with no value, so the page is not left waiting.
        if (hostHandles) {
            // A newer request replaces one that is still pending.
            mPendingCommand = command;
            mPendingCallback = callback;
            sWaiting = this;
        } else {
            runCallback(callback, "");
        }
    }

    private void runCallback(String callback, String arguments) {
        // Builds calls such as onShare() or onLogin({"name":"ann"}); the script's result is
        // ignored.
        mWebView.evaluateJavascript(callback + "(" + arguments + ")", null);
    }

    private PropellerSDKListener listener() {
        // Every hook reads the listener from the shared instance that launch set.
        return PropellerSDK.instance().mListener;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        listener().sdkOnRestart(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        listener().sdkOnStart(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listener().sdkOnRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        listener().sdkOnActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        listener().sdkOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        listener().sdkOnPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listener().sdkOnSaveInstanceState(this, outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        listener().sdkOnStop(this);
    }

    @Override
    protected void onDestroy() {
        // Drops the static reference, so a later completion cannot reach a destroyed activity.
        if (sWaiting == this) {
            sWaiting = null;
        }
        super.onDestroy();
        listener().sdkOnDestroy(this);
    }

    /**
     * The SDK activity whose page waits for the host to complete a social request.
     */
    private static PropellerSDKActivity sWaiting;

    private WebView mWebView;
    private String mPendingCommand;
    private String mPendingCallback;
}
