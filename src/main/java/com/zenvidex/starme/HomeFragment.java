/*
 * Shows a sorted list of other users near the current location, lets the current user star,
 * follow, unfollow or report them, and reacts to the server's replies. On resume it reads a GPS
 * fix and passes it to the host activity. If the activity has no current user yet, it loads one
 * first; it then asks the user database to load data for that location. A listener attached to the
 * database filters the returned users and binds them to the list view through an adapter. Row
 * clicks store the row index in mCurrentPosition, which the action and done-handlers later read to
 * find the affected user.
 */
package com.zenvidex.starme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Request codes given to setTargetFragment on the confirm dialogs and matched in
     * onActivityResult to pick follow, unfollow or report.
     */
    private static final int CONFIRM_DIALOG_FOLLOW = 3;
    private static final int CONFIRM_DIALOG_UNFOLLOW = 4;
    private static final int CONFIRM_DIALOG_REPORT = 5;

    /**
     * Sort modes read by filterUser: distance sorts by distance, and any other value sorts by star
     * count.
     */
    private static final int SORT_ORDER_DISTANCE = 11;
    private static final int SORT_ORDER_NUM_STAR = 12;

    private ListView mListView;
    private UserListAdapter mAdapter;

    private UserDB mUserDB;
    /**
     * Users currently shown. onDestroy sets it to null, and the action listeners check for that to
     * drop replies that arrive after the fragment is gone.
     */
    private List<UserData> mUserList;

    private MainActivity mActivity;

    private int mSortOrder;
    /**
     * Index into mUserList of the row last clicked, taken from the clicked view's tag.
     * toggleFollowing, reportUser and the done-handlers all read it later, so it must still point
     * at the same user when a server reply arrives.
     */
    private int mCurrentPosition;

    /**
     * Set in onResume from the activity. filterUser and setupUserList read its name, stars and
     * following lists, so they must not run before it is set.
     */
    private CurrentUserData mCurrentUserData;

    /**
     * Injects the user database, which must be set before onResume because onResume calls loadData
     * on it.
     */
    public static HomeFragment newInstance(UserDB userDB) {
        HomeFragment fragment = new HomeFragment();
        fragment.setUserDB(userDB);
        return fragment;
    }

    public void setUserDB(UserDB userDB) {
        mUserDB = userDB;
    }

    GPSTracker gps;
    ArrayAdapter<String> adapter;
    double latitude;
    double longitude;

    /**
     * Shows a welcome toast and attaches a database listener that replaces the list with a
     * filtered copy, rebinds it and closes the progress dialog each time data arrives. The
     * first-load listener in onResume calls it after the first list is bound.
     */
    public void firstDBLoad() {
        Toast toast = Toast.makeText(mActivity, "Welcome to starMe", Toast.LENGTH_LONG);
        toast.show();
        mUserDB.attachListener(new UserDBListener() {
            @Override
            public void onDataLoaded(List userList) {
                mUserList = filterUser(userList);
                setupUserList();
                mActivity.stopProgressDialog();
            }
        });
    }



    /**
     * Returns a new list without the current user (matched by user name), anyone with a non-empty
     * room name, and anyone already in the current user's stars, sorted in the chosen order.
     * Example: current user "a" and input [a, b in room "x", c starred, d] gives [d]. Because it
     * returns a fresh list, callers pass mUserList back in to re-sort after an action or a sort
     * change.
     */
    public List<UserData> filterUser(List<UserData> initialUserList) {
        List<UserData> userList = new ArrayList<UserData>();
        for (UserData user : initialUserList) {
        if (!user.getUserName().equals(mCurrentUserData.mUserName)) {
            String testRoom = user.getRoomName();
            boolean roomIsEmpty = (testRoom.length() <= 0);
            if (roomIsEmpty) {
                // A user is kept unless their name matches an entry in the stars list; the scan is
                // skipped when that list is null or empty.
                boolean addThisUser = true;
                //Check if the user is starred or not
                if (mCurrentUserData.mMyStars != null && mCurrentUserData.mMyStars.size() > 0) {
                    for (UserData starred : mCurrentUserData.mMyStars) {
                        if (user.getUserName().equals(starred.getUserName())) {
                            addThisUser = false;
                            break;
                        }
                    }
                }

                if (addThisUser) {
                    userList.add(user);
                }
            }
        }
        }

        // Collections.sort orders userList in place with a comparator defined on UserData.
        if (mSortOrder == HomeFragment.SORT_ORDER_DISTANCE) {
            Collections.sort(userList, UserData.DistanceComparator);
        } else {
            Collections.sort(userList, UserData.NumStarComparator);
        }

        return userList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.home_fragment, container, false);

        Button menuButton = (Button) rootView.findViewById(R.id.home_content_button);
        menuButton.setOnClickListener(this);

        Button sortButton = (Button) rootView.findViewById(R.id.sort_button);
        sortButton.setOnClickListener(this);

        // The host must be MainActivity, or the cast fails; nearly every other method calls back
        // into the activity through this field.
        mActivity = (MainActivity) getActivity();

        // The sort order resets to star count each time the view is created.
        mSortOrder = SORT_ORDER_NUM_STAR;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new tracker is made on each resume so the position is read fresh. Without a fix,
        // latitude and longitude keep their previous values (0.0 before any fix), and those values
        // are still passed on below.
        gps = new GPSTracker(getActivity());
        Log.d("starMe", getActivity().toString());

// check if GPS enabled
        if (gps.canGetLocation()) {

             latitude = gps.getLatitude();
             longitude = gps.getLongitude();

        } else {
            Log.d("starMe", "Didn't get location");
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
        Log.d("starMe", "ON HOME RESUME");

        mActivity.setLocation(latitude, longitude);

        // On the first visit the activity has no current user yet, so one is loaded with the
        // access token behind a progress dialog before any user data is requested.
        if (mActivity.getCurrentUser() == null) {
            mActivity.startProgressDialog(null);
            //manually load current user
            new FirstTimeLoader(mActivity, mActivity.getAccessToken(), new ActionListener() {
                @Override
                public void onDone(boolean isSuccess) {
                    if (!isSuccess) {
                        mActivity.stopProgressDialog();
                        failServerUpdate();
                        return;
                    }

                    // The current user is read only after the loader reports success, because
                    // filterUser needs it.
                    mCurrentUserData = mActivity.getCurrentUser();
                    // The listener is attached before loadData so it catches the first delivery.
                    // After binding the list it calls firstDBLoad, which attaches another listener
                    // for later loads.
                    mUserDB.attachListener(new UserDBListener() {
                        @Override
                        public void onDataLoaded(List userList) {
                            mUserList = filterUser(userList);

                            setupUserList();
                            firstDBLoad();
                            mActivity.stopProgressDialog();
                        }
                    });

                    mUserDB.loadData(latitude,longitude);
                }
            });
        } else {
            // Later visits reuse the current user and rely on a listener already attached to the
            // database to rebuild the list when loadData delivers.
            mCurrentUserData = mActivity.getCurrentUser();

            mUserDB.loadData(latitude,longitude);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter and drops the list. The null list tells pending action listeners to
        // ignore late replies.
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        mUserList = null;
        super.onDestroy();
    }

    /**
     * Binds mUserList to the list view in the activity's layout. It first marks each user who
     * appears, by user name, in the current user's following list, so rows can show follow state.
     * An empty list switches the activity to the RSS fragment instead, and every call builds a new
     * adapter.
     */
    public void setupUserList() {
        if (mUserList.size() > 0) {
            mListView = (ListView) mActivity.findViewById(R.id.user_list);
            // The following scan is skipped when the stored following count is zero.
            if (mCurrentUserData.mNumFollowing > 0) {
                for (UserData user : mUserList) {
                    for (UserData follow : mCurrentUserData.mFollowing) {
                        if (user.getUserName().equals(follow.getUserName())) {
                            user.setIsFollowed(true);
                            break;
                        }
                    }
                }
            }
            mAdapter = new UserListAdapter(mActivity, this, mUserList);
            mListView.setAdapter(mAdapter);
        } else {
            mActivity.switchToRssFragment();
        }
    }

    /**
     * Opens a picker centred on the activity's container. Choosing "distance" sorts by distance
     * and any other value by star count; a list that is already loaded is re-filtered and rebound
     * at once.
     */
    public void showSortOrderPicker() {
        SortOrderPicker picker = new SortOrderPicker(mActivity, new SortOrderPickerListener() {
            @Override
            public void onPickerButtonClicked(String sortOrder) {
                mSortOrder = sortOrder.equals("distance") ? SORT_ORDER_DISTANCE : SORT_ORDER_NUM_STAR;
                if (mUserList != null) {
                    mUserList = filterUser(mUserList);
                    setupUserList();
                }
            }
        });
        picker.showAtLocation((FrameLayout) mActivity.findViewById(R.id.container), Gravity.CENTER, 0, 0);
    }

    /**
     * The user is read before re-filtering, because filterUser can remove or move entries and
     * mCurrentPosition refers to the list as it was.
     */
    public void doneStarring() {
        UserData user = mUserList.get(mCurrentPosition);
        mUserList = filterUser(mUserList);
        setupUserList();

        OkDialog dialog = new OkDialog("Congratulation", "You have starred " + user.getName());
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "star message");
    }

    /**
     * Sends a star for the given user through StarUserAction. On success the reply goes to
     * doneStarring, on failure to failServerUpdate.
     */
    public void starUser(UserData user, String category, String itemName) {
        ActionListener listener = new ActionListener() {
            @Override
            public void onDone(boolean isSuccess) {
                if (mUserList == null) {
                    return; // home was closed before the reply came
                }
                if (isSuccess) {
                    doneStarring();
                } else {
                    failServerUpdate();
                }
            }
        };

        // When both are null (the quick star button), an empty category and "Good job" are sent;
        // if only one is null, it is passed on as is.
        if (category == null && itemName == null) {
            category = "";
            itemName = "Good job";
        }

        StarUserAction action = new StarUserAction(mActivity, listener);
        action.execute(user, category, itemName);
    }

    /**
     * isFollowing picks the message. The user is read before re-filtering for the same reason as
     * in doneStarring.
     */
    public void doneFollowing(boolean isFollowing) {
        UserData user = mUserList.get(mCurrentPosition);
        mUserList = filterUser(mUserList);
        setupUserList();
        OkDialog dialog;
        if (isFollowing) {
            dialog = new OkDialog("Congratulation", "You are now following user " + user.getName() + ".");

        } else {
            dialog = new OkDialog("Congratulation", "You have successfully stopped following user " + user.getName()
                    + ", view updates in your dashboard.");
        }

        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "following message");
    }

    /**
     * The user is read before the list is re-filtered, since the position refers to the old order.
     */
    public void doneReporting() {
        UserData user = mUserList.get(mCurrentPosition);
        mUserList = filterUser(mUserList);
        setupUserList();
        OkDialog dialog = new OkDialog("Reported successfully", "You have successfully reported user " + user.getName()
                + ", will will review and take appropriate action.");

        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "reporting message");
    }

    /**
     * A generic error dialog, shown when a server action or the first current-user load fails.
     */
    public void failServerUpdate() {
        OkDialog dialog = new OkDialog("Error", "Fail to update server. Check your internet connection and try again.");

        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "fail update message");
    }

    /**
     * Takes the user at mCurrentPosition now and sends a follow (true) or unfollow (false)
     * request. isFollow is final so the listener can pass it to doneFollowing.
     */
    public void toggleFollowing(final boolean isFollow) {

        UserData user = mUserList.get(mCurrentPosition);

        ActionListener listener = new ActionListener() {
            @Override
            public void onDone(boolean isSuccess) {
                if (mUserList == null) {
                    return; // home was closed before the reply came
                }
                if (isSuccess) {
                    doneFollowing(isFollow);
                } else {
                    failServerUpdate();
                }
            }
        };

        FollowUserAction action = new FollowUserAction(mActivity, listener);
        action.execute(user, isFollow);
    }

    /**
     * Takes the user at mCurrentPosition when called and sends the report. The reply goes to
     * doneReporting or failServerUpdate unless the fragment has been destroyed.
     */
    public void reportUser() {
        UserData user = mUserList.get(mCurrentPosition);
        ActionListener listener = new ActionListener() {
            @Override
            public void onDone(boolean isSuccess) {
                if (mUserList == null) {
                    return; // home was closed before the reply came
                }
                if (isSuccess) {
                    doneReporting();
                } else {
                    failServerUpdate();
                }
            }
        };
        ReportUserAction action = new ReportUserAction(mActivity, listener);
        action.execute(user);
    }


    /**
     * Handles ConfirmDialog results. A known request code with RESULT_OK dismisses the dialog
     * found by the tag it was shown with, then runs the action for the user at mCurrentPosition;
     * other results or codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment prev;
        ConfirmDialog df;
        switch (requestCode) {
            case CONFIRM_DIALOG_FOLLOW:
                if (resultCode == Activity.RESULT_OK) {
                    prev = getFragmentManager().findFragmentByTag("user_follow_dialog");
                    if (prev != null) {
                        df = (ConfirmDialog) prev;
                        df.dismiss();
                    }
                    toggleFollowing(true);
                }
                break;
            case CONFIRM_DIALOG_UNFOLLOW:
                if (resultCode == Activity.RESULT_OK) {
                    prev = getFragmentManager().findFragmentByTag("user_unfollow_dialog");
                    if (prev != null) {
                        df = (ConfirmDialog) prev;
                        df.dismiss();
                    }
                    toggleFollowing(false);
                }
                break;
            case CONFIRM_DIALOG_REPORT:
                if (resultCode == Activity.RESULT_OK) {
                    prev = getFragmentManager().findFragmentByTag("user_report_dialog");
                    if (prev != null) {
                        df = (ConfirmDialog) prev;
                        df.dismiss();
                    }
                    reportUser();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons that don't depend on a row return here, before the list is read.
        switch (view.getId()) {
            case R.id.home_content_button:
                mActivity.onClickDrawerButton(view);
                return;
            case R.id.go_to_rss_button:
                mActivity.switchToRssFragment();
                return;
            case R.id.sort_button:
                showSortOrderPicker();
                return;
        }

        // Only these row widgets carry an Integer tag holding their position; for any other id,
        // mCurrentPosition keeps its last value.
        if (view != null) {
            if (view.getId() == R.id.star_button ||
                    view.getId() == R.id.follow_button||
                    view.getId() == R.id.report_button||
                    view.getId() == R.id.user_image ||
                    view.getId() == R.id.user_info_frame ||
                    view.getId() == R.id.first_name_text) {
                mCurrentPosition = (Integer) view.getTag();
            }
        }

        // Reads the user for the current row, so mUserList must already be loaded.
        UserData user = mUserList.get(mCurrentPosition);
        String currentRealName = user.getName();

        switch (view.getId()) {
            case R.id.staruser_star_button:
                Log.d("starMe", "STARRING " + currentRealName);
                starUser(user, null, null);
                break;
            case R.id.user_image:
                Log.d("starMe", "image " + mCurrentPosition + " pressed");
                StarUserDialog starUserDialog = new StarUserDialog(getActivity().getBaseContext(), this, user);
                FrameLayout layoutView = (FrameLayout) getActivity().findViewById(R.id.container);
                starUserDialog.showAtLocation(layoutView, Gravity.CENTER, 0, 0);
                break;
            case R.id.user_info_frame:
                UserPhotoDialog userPhotoDialog = new UserPhotoDialog(getActivity().getBaseContext(), this, user);
                FrameLayout photoLayoutView = (FrameLayout) getActivity().findViewById(R.id.container);
                userPhotoDialog.showAtLocation(photoLayoutView, Gravity.CENTER, 0, 0);
                break;
            case R.id.star_button:
                Log.d("starMe", "star button " + mCurrentPosition + " for " + currentRealName + " pressed");
                // Opens an object picker built from the activity's star options; the chosen
                // category and item go to starUser.
                ObjectPickerListener listener = new ObjectPickerListener() {
                    @Override
                    public void onPickerButtonClicked(UserData user, String objectCategory, String objectName) {
                        starUser(user, objectCategory, objectName);
                    }
                };
                ObjectPicker objectPicker = new ObjectPicker(getActivity().getBaseContext(), mActivity.mStarOptions, listener, user, ObjectPicker.PICKER_TYPE_USER);
                FrameLayout pickerLayoutView = (FrameLayout) getActivity().findViewById(R.id.container);
                objectPicker.showAtLocation(pickerLayoutView, Gravity.CENTER, 0, 0);
                break;
            case R.id.follow_button:
                ConfirmDialog dialog;
                Log.d("starMe", "follow button " + mCurrentPosition + " pressed");
                // Asks to unfollow when the user is already marked as followed (set in
                // setupUserList), and otherwise to follow. The dialog tag must match the one
                // onActivityResult looks up.
                if (user.getIsFollowed()) {
                    dialog = new ConfirmDialog(this, "Unfollow Requested", "Confirm to unfollow " + currentRealName);
                    dialog.setTargetFragment(this, CONFIRM_DIALOG_UNFOLLOW);
                    dialog.show(getFragmentManager(), "user_unfollow_dialog");
                } else {
                    dialog = new ConfirmDialog(this, "Follow Requested", "Confirm to follow " + currentRealName);
                    dialog.setTargetFragment(this, CONFIRM_DIALOG_FOLLOW);
                    dialog.show(getFragmentManager(), "user_follow_dialog");
                }
                break;
            case R.id.report_button:
                Log.d("starMe", "report button " + mCurrentPosition + " pressed");
                dialog = new ConfirmDialog(this, "Report Requested", "Confirm to report " + currentRealName);
                dialog.setTargetFragment(this, CONFIRM_DIALOG_REPORT);
                dialog.show(getFragmentManager(), "user_report_dialog");
                break;
        }
    }
}
