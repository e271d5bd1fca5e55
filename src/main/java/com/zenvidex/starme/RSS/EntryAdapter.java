/*
 * Binds RSS entries to list rows: each row is inflated from a layout, then filled with the entry's
 * title, a description cut to a fixed length, and a thumbnail loaded from its URL when the entry
 * has one.
 */
package com.zenvidex.starme.RSS;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidex.starme.ImageLoader;
import com.zenvidex.starme.R;

import java.util.List;

public class EntryAdapter extends BindableAdapter<RssEntry> {

    /**
     * Description characters kept before truncation; a 250-character description becomes its first
     * 200 characters plus "...", 203 in all.
     */
    private static final int MAX_LENGTH = 200;

    private Context mContext;
    
    public EntryAdapter(Context context, List<RssEntry> entries) {
        super(context, entries);
        mContext = context;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.rss_list_item_entry, container, false);
    }

    @Override
    public void bindView(RssEntry item, int position, View view) {
        TextView entryTitleTextView = (TextView) view.findViewById(R.id.rss_entry_title);
        entryTitleTextView.setText(item.getTitle());

        TextView entryDescriptionTextView = (TextView) view.findViewById(R.id.rss_entry_description);
        String description = item.getDescription();
        if (description.length() > MAX_LENGTH) {
            description = description.substring(0, MAX_LENGTH) + "...";
        }
        entryDescriptionTextView.setText(description);
        
        ImageView entryImageView = (ImageView) view.findViewById(R.id.rss_entry_image);
        Uri imageUrl = item.getThumbnail();
        if (imageUrl != null){
            // A new loader is made for each bound row and given the thumbnail URL as a string
            // along with the target view.
            ImageLoader imageLoader = new ImageLoader(mContext);
    		imageLoader.DisplayImage(imageUrl.toString(), entryImageView);
        } else {
            // Clears any picture left in the view from an earlier binding, so an entry without a
            // thumbnail shows none.
            entryImageView.setImageDrawable(null);
        }
    }
}
