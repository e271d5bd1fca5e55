/*
 * Holds the star reason labels. load starts a non-blocking GET of "staroptions", and only a
 * successful callback runs processJSONArray to fill the list, so size() stays 0 until that
 * callback runs.
 */
package com.zenvidex.starme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarOptions {
	/**
	 * These are the fallback labels, copied in when the server yields no options.
	 */
	private static String[] mDefaultOptions = {
		"Great job",
		"Hard working",
		"Keep it up!",
		"Outstanding performace",
		"Always ready to help",
		"Thank you",
		"Rockstar",
		"Went beyond expectations",
		"Great to work with/for",
		"Other"
	};
	private long				mExpiration;

    private List<String>		mOptions = new ArrayList<String>();

    StarOptions()
    {
    }

    public int size() {
    	return mOptions.size();
    }
    
    public String getOption(int index) {
    	return mOptions.get(index);
    }
    
    public void load(AccessTokens accessTokens) {
    	final HTTPAccess httpAccess = new HTTPAccess();
		httpAccess.setURL("staroptions");
		httpAccess.setMode(HTTPAccess.HTTPAccessMode.HTTP_ACCESS_MODE_GET);
		
		// Add complete listener
        httpAccess.setListener(new ActionListener() {
       		@Override
       		public void onDone(boolean isSuccess) {
      			if (isSuccess) {
     				processJSONArray(httpAccess.getJSONResult());
       			}
       		}
       	});
        httpAccess.setAccessToken(accessTokens);
		httpAccess.executeNonBlocking();
    }
    
    /**
     * Flattens the "work" array of each object into one ordered list, e.g.
     * [{"work":["A","B"]},{"work":["C"]}] gives A, B, C. Entries are appended, so a second call
     * adds to the existing list.
     */
    protected void processJSONArray(JSONArray jsonArray) {
    	if (jsonArray != null && jsonArray.length() > 0) {
		   	 try {
		   		int i = 0;
				    while (i < jsonArray.length()) {
					    	JSONObject obj = jsonArray.getJSONObject(i);
					    	JSONArray opArr = obj.getJSONArray("work");
					    	
					    	int j = 0;
					    	while (j < opArr.length()) {
					    		String option = opArr.getString(j);
					    		mOptions.add(option);
					    		j += 1;
					    	}
					    	i += 1;
				    }
		   	 } catch (JSONException e) {
					// A malformed entry stops parsing, but options added before it are kept.
					e.printStackTrace();
		   	 }
		}
    	// Defaults are used only when nothing at all was added, including for a null or empty
    	// array.
    	if (mOptions.size() == 0) {
    		int i = 0;
    		while (i < mDefaultOptions.length) {
        		mOptions.add(mDefaultOptions[i]);
        		i += 1;
        	}
    	}
    }
}
