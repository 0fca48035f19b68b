/*
 * Shows a web page whose address comes from the launching intent's "link" extra, and lets that
 * page's script call back into the activity to close it or to open links outside the app. onCreate
 * builds a WebView, turns on JavaScript and DOM storage, registers this activity as the script
 * bridge, loads the link and adds the view to the container. If any of that throws, a toast is
 * shown, MainActivity's static custom ad flag is cleared and the activity finishes. openBrowser
 * turns a string into an intent and starts it, and onDestroy detaches and destroys the WebView.
 */
package tech.renrezo.livetalk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AdtActivity  extends Activity {

    private WebView webView;
    private android.widget.FrameLayout container;

    /**
     * Reachable from page script through the bridge registered in onCreate.
     */
    @android.webkit.JavascriptInterface
    public void close() {
        finish();
    }

    /**
     * Called from page script; any failure, from a bad URI to no activity able to handle it, ends
     * in the empty catch below.
     */
    @android.webkit.JavascriptInterface
    public void openBrowser(String url) {
        Intent intent = null;
        try {
            // Strings starting with "intent" are parsed as a full intent URI with no flags, and
            // anything else becomes a plain VIEW intent on the parsed URI.
            if(url.startsWith("intent")){
                intent = Intent.parseUri(url, 0);
            }else{
                intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            }
            // Store links are pinned to the platform's store package.
            if (url.startsWith("market")) {
                intent.setPackage("com.android.vending");
            }
            if (intent != null) {
                String packageName = null;
                Context ctx = getApplicationContext();
                // Only on the one manufacturer checked here is the intent pinned to a browser
                // package: the system default for an https view if it resolves to a real app,
                // otherwise a fallback picked from all matching activities.
                if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                    String defaultPackageName = "com.android.chrome";
                    List<String> packageList = new ArrayList<>();
                    Intent defaultBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
                    ResolveInfo defaultBrowserInfo = ctx.getPackageManager().resolveActivity(defaultBrowserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    packageName = (defaultBrowserInfo != null && defaultBrowserInfo.activityInfo != null) ? defaultBrowserInfo.activityInfo.packageName : null;
                    // A resolved package of "android" means the system chooser answered rather
                    // than a browser, so a fallback is searched for.
                    if (packageName == null || packageName.equals("android")) {
                        String sysPackageName = null;
                        String nonSysPackageName = null;
                        List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(defaultBrowserIntent, 0);
                        for (ResolveInfo resolveInfo : list) {
                            ActivityInfo ai = resolveInfo.activityInfo;
                            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                nonSysPackageName = ai.packageName;
                                packageList.add(nonSysPackageName);
                            } else {
                                sysPackageName = ai.packageName;
                            }
                        }
                        // If the preferred browser package is not among the non-system handlers,
                        // the last non-system match beats the last system match, which beats the
                        // earlier value; for example matches [system A, user B] give B.
                        if (!packageList.contains(defaultPackageName)) {
                            packageName = (sysPackageName != null) ? sysPackageName : packageName;
                            packageName = (nonSysPackageName != null) ? nonSysPackageName : packageName;
                        } else {
                            packageName = defaultPackageName;
                        }
                    }
                    // packageName can still be null here, which removes any package pin set above.
                    intent.setPackage(packageName);
                }
                // setFlags replaces all flags, so only NEW_TASK remains; clearing component and
                // selector leaves resolution to action, data, category and package, even for
                // parsed intent URIs that named a component.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
            }
            startActivity(intent);
        } catch (Exception e) {
            // Links that can't be parsed or opened are ignored
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a);
        container = findViewById(R.id.Q);

        try {
            webView = new WebView(getApplicationContext());
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // The page's script reaches close and openBrowser under this bridge name; only methods
            // marked @JavascriptInterface are visible to it.
            webView.addJavascriptInterface(this, "galroVo");
            webView.loadUrl(getIntent().getStringExtra("link"));
            container.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }catch (Exception e){
            android.widget.Toast.makeText(AdtActivity.this, "Rewards not available, try after sometime.", android.widget.Toast.LENGTH_SHORT).show();
            // Clearing this static flag stops FeatureDataListAdapter from adding the custom link
            // entry when it next builds its list.
            MainActivity.enable_custom_ad_icon = false;
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The page and its bridge to this activity go with the screen.
        if (webView != null) {
            container.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }
}
