package com.zenvidex.starme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class SuperstarScreenSlideFragment extends Fragment {
    private UserData mUser;

    public void setUser(UserData user) {
        mUser = user;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.superstar_item, container, false);

        // SuperStar
        ImageView image = (ImageView)rootView.findViewById(R.id.superstar_user_image);
        String imageURL = mUser.getImageURL(".mid.png");
        ImageLoader imageLoader = new ImageLoader(getActivity().getApplicationContext());
        imageLoader.DisplayImage(imageURL, image);

        TextView text = (TextView)rootView.findViewById(R.id.superstar_user_name);
        text.setText(mUser.getName());

        // SuperItem
        text = (TextView)rootView.findViewById(R.id.superstar_item_name);
        text.setText(mUser.getItemName());

        text = (TextView)rootView.findViewById(R.id.superstar_item_starnum);
        text.setText("Stars: " + mUser.getNumberStarsString());

        return rootView;
    }
}
