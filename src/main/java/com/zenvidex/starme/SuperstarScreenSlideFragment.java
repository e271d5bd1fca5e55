/*
 * Displays one user as a pager page. setUser copies the user's ".mid.png" image address, name,
 * item name and star count into the fragment arguments. onCreateView reads them back to fill the
 * superstar_item layout. setUser must run before the view is created, since getArguments is read
 * without a null check.
 */
package com.zenvidex.starme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class SuperstarScreenSlideFragment extends Fragment {
    public void setUser(UserData user) {
        // Kept in the arguments, so that a page that the system recreates shows its superstar
        Bundle args = new Bundle();
        args.putString("image", user.getImageURL(".mid.png"));
        args.putString("name", user.getName());
        args.putString("item", user.getItemName());
        args.putString("stars", user.getNumberStarsString());
        setArguments(args);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.superstar_item, container, false);

        // SuperStar
        ImageView image = (ImageView)rootView.findViewById(R.id.superstar_user_image);
        // A new ImageLoader is created for every page view, built from the application context
        // rather than the activity.
        String imageURL = getArguments().getString("image");
        ImageLoader imageLoader = new ImageLoader(getActivity().getApplicationContext());
        imageLoader.DisplayImage(imageURL, image);

        TextView text = (TextView)rootView.findViewById(R.id.superstar_user_name);
        text.setText(getArguments().getString("name"));

        // SuperItem
        text = (TextView)rootView.findViewById(R.id.superstar_item_name);
        text.setText(getArguments().getString("item"));

        text = (TextView)rootView.findViewById(R.id.superstar_item_starnum);
        // The star count arrives already as a string, so "7" is shown as "Stars: 7".
        text.setText("Stars: " + getArguments().getString("stars"));

        return rootView;
    }
}
