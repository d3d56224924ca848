/*
 * Reports install, impression and click events as form POSTs to a single statistics endpoint. Each
 * event builds a parameter map whose key_code names the event type. Responses and errors are both
 * ignored, so callers get no feedback on whether a report was delivered. Install reports leave out
 * the developer id that the other two events include.
 */
package events;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import network.FormRequest;
import network.NetworkSetup;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    private Context context;

    public EventTracker(Context context) {
        this.context = context;
    }

    private void sendStatistics(Map<String, String> param) {
        // NetworkSetup.prepare runs before every request. The FormRequest is built and not kept,
        // and nothing here adds it to a queue, so sending depends on FormRequest itself.
        NetworkSetup.prepare();
        new FormRequest(context, Request.Method.POST, "https://www.adstats.example/RegisterStatistics", param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    /**
     * Package-private; InstallAppService in this package calls it once the watched package
     * appears.
     */
    void reportInstall(String platform, String packageName, String countryCode, String type) {
        Map<String, String> param = new HashMap<>();
        param.put("key_code", "install");
        param.put("platform", platform);
        param.put("package_name", packageName);
        param.put("country_code", countryCode);
        param.put("type", type);
        sendStatistics(param);
    }

    public void reportImpression(String idDeveloper, String platform, String packageName, String countryCode, String type) {
        Map<String, String> param = new HashMap<>();
        param.put("key_code", "impression");
        param.put("id_developer", idDeveloper);
        param.put("platform", platform);
        param.put("package_name", packageName);
        param.put("country_code", countryCode);
        param.put("type", type);
        sendStatistics(param);
    }

    public void reportClick(String idDeveloper, String platform, String packageName, String countryCode, String type) {
        Map<String, String> param = new HashMap<>();
        param.put("key_code", "click");
        param.put("id_developer", idDeveloper);
        param.put("platform", platform);
        param.put("package_name", packageName);
        param.put("country_code", countryCode);
        param.put("type", type);
        sendStatistics(param);
    }
}
