/*
 * Lists COVID help entries, each with a name, an optional phone number and an optional link, and
 * sends taps to the matching screen. onBindViewHolder shows the name, shows an underlined,
 * tappable number only when one is present, and attaches a row click that opens the link. Links
 * ending in .pdf go to the in-app PDFViewer. Any other link opens in a Custom Tab styled with app
 * colours through CustomTabActivityHelper.
 */
package com.pelbeza.onesutherland.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.activities.PDFViewer;
import com.pelbeza.onesutherland.customtab.CustomTabActivityHelper;
import com.pelbeza.onesutherland.customtab.WebviewFallback;
import com.pelbeza.onesutherland.utils.IOUtils;

import java.util.List;

public class CowidWebsiteAdapter extends RecyclerView.Adapter<CowidWebsiteAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Held by reference and read directly by getItemCount and onBindViewHolder, so later changes
     * to this list need a notify call from its owner.
     */
    private List<CovidWeb> items;

    public CowidWebsiteAdapter(Activity activity, List<CovidWeb> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.covid_website_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CovidWeb item = items.get(position);
        holder.title.setText(item.name);
        holder.subTitle.setText(item.number);
        holder.subTitle.setPaintFlags(holder.subTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Null, empty or whitespace-only numbers hide the subtitle. For example, three spaces trim
        // to an empty string and are hidden.
        if (item.number != null && !item.number.trim().equalsIgnoreCase("")) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the number back from the view rather than the item. ACTION_DIAL then
                    // opens the dialer with it filled in. A SecurityException is logged to
                    // Crashlytics instead of crashing the app.
                    Uri number = Uri.parse("tel:" + holder.subTitle.getText().toString());
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    try {
                        activity.startActivity(callIntent);
                    } catch (SecurityException s) {
                        FirebaseCrashlytics.getInstance().log(s.toString());
                    }
                }
            });
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }

        // The row view carries its item as a tag, readable through getTag.
        holder.itemView.setTag(item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null or empty url makes the tap do nothing.
                if (item.url != null && !item.url.equalsIgnoreCase("")) {
                    // The .pdf check is case-sensitive, so a url ending in .PDF takes the Custom
                    // Tab branch.
                    if (item.url.endsWith(".pdf")) {
                        Intent open = new Intent(activity, PDFViewer.class);
                        open.putExtra("file_path", item.url);
                        // Passes the url as file_path with the download option turned off.
                        open.putExtra("isDownloadOption", false);
                        activity.startActivity(open);
                    } else {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        // Sets a white navigation bar and primary-colour toolbars. These params
                        // are registered for COLOR_SCHEME_DARK.
                        CustomTabColorSchemeParams colorParams = new CustomTabColorSchemeParams.Builder()
                                .setNavigationBarColor(ContextCompat.getColor(activity, R.color.white))
                                .setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                                .setSecondaryToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                                .build();
                        builder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, colorParams);
                        builder.setExitAnimations(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        builder.setCloseButtonIcon(IOUtils.getBitmapFromDrawable(activity, R.drawable.ic_arrow_back_black_24dp));
                        builder.setShowTitle(true);

                        CustomTabsIntent customTabsIntent = builder.build();

                        // Hands the parsed url, the built intent and a WebviewFallback to the
                        // helper, which decides how the link is opened.
                        CustomTabActivityHelper.openCustomTab(activity, customTabsIntent, Uri.parse(item.url), new WebviewFallback());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Plain data holder with public fields. onBindViewHolder and the row click check number and
     * url for null before using them.
     */
    public static class CovidWeb {
        public String name, number, url;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView image;
        public TextView title, subTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            image = itemView.findViewById(R.id.scannedImage);
            subTitle = itemView.findViewById(R.id.list_description);
            title = itemView.findViewById(R.id.list_title);
        }
    }

}
