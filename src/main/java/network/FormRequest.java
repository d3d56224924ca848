package network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import settings.AdSettings;

/**
 * A string request that sends the given parameters as a form and queues itself on the shared
 * request queue.
 */
public class FormRequest extends StringRequest {
    private final Map<String, String> params;

    public FormRequest(Context context, int method, String url, Map<String, String> params,
                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
        AdSettings.getRequestQueue(context).add(this);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
