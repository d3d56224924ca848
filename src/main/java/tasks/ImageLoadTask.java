package tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import settings.AdSettings;

/**
 * An image request that queues itself on the shared request queue.
 */
public class ImageLoadTask extends ImageRequest {

    public ImageLoadTask(Context context, String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                         ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
        AdSettings.getRequestQueue(context).add(this);
    }
}
