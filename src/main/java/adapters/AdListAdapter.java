package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gappshot.ads.R;

import app.prefs.AdPrefs;

import models.Ad;

import settings.AdSettings;

import tasks.ImageLoadTask;

import utils.AdUtils;
import utils.ResourceUtils;

/**
 * Array adapter that draws each Ad row through a view holder. Icons come from the shared image
 * cache, or are fetched when the cache has no entry.
 */
public class AdListAdapter extends ArrayAdapter<Ad> {
    private LayoutInflater inflater;
    private int layoutResId;

    public AdListAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Loads imageName from the image base URL. On success the bitmap is shown, if the view still
     * stands for imageName, and stored both in AdPrefs and in the in-memory cache, under the same
     * name, so later rows and screens find it.
     * On error the view keeps the image it already had.
     */
    private void loadImage(final ImageView imageView, final String imageName) {
        String url = AdUtils.getImageBaseUrl(getContext()) + imageName;
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 100x100 icon takes
        // 20,000 bytes rather than 40,000.
        new ImageLoadTask(getContext(), url
                , new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // A recycled row now tagged with another ad's image keeps that image.
                if (imageName.equals(imageView.getTag())) {
                    imageView.setImageBitmap(response);
                }
                new AdPrefs(getContext()).putBitmap(imageName, response);
                AdSettings.getImageCache().put(imageName, response);
            }
        }
                , 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No action.
                    }
                });

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Get data item for this position.
        Ad ad = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view.
        if (convertView == null) {
            // Inflate layout.
            convertView = inflater.inflate(layoutResId, parent, false);
            // Set up view holder.
            viewHolder = new ViewHolder();
            viewHolder.icon = convertView.findViewById(R.id.ivAdIcon);
            viewHolder.name = convertView.findViewById(R.id.tvAdName);
            viewHolder.description = convertView.findViewById(R.id.tvAdDescription);
            viewHolder.background = convertView.findViewById(R.id.llBackgroundAdapter);
            // The holder travels with the recycled view, so the findViewById lookups run once per
            // inflated row.
            convertView.setTag(viewHolder);
        } else {
            // Get the holder.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null item leaves a recycled row showing the texts and icon of its previous item.
        if (ad != null) {
            // Get the image.
            Bitmap bitmap = AdSettings.getImageCache().get(ad.getImageName());
            viewHolder.icon.setTag(ad.getImageName());
            if (bitmap == null) {
                loadImage(viewHolder.icon, ad.getImageName());
            } else {
                viewHolder.icon.setImageBitmap(bitmap);
            }
            // Fill in the texts.
            viewHolder.name.setText(ad.getTitle());
            viewHolder.description.setText(ad.getDescription());
        }
        // Only theme "0" recolors rows. Any other value keeps the layout's own colors, and
        // recycled rows are never reset.
        if (AdSettings.theme != null && AdSettings.theme.equals("0")) {
            viewHolder.name.setTextColor(ResourceUtils.getColor(getContext(), R.color.gap_white_1001));
            viewHolder.description.setTextColor(ResourceUtils.getColor(getContext(),
                    R.color.gap_white_1001));
            viewHolder.background.setBackgroundColor(ResourceUtils.getColor(getContext(), R.color.gap_black_1001));
        }
        return convertView;
    }

    /**
     * View holder class.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView description;
        LinearLayout background;
    }
}
