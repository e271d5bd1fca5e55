/*
 * A pager adapter with exactly one page, an EmptyFragment showing the constructor's text; each
 * call to getItem builds a new fragment carrying that text.
 */
package com.zenvidex.starme;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class EmptyPagerAdapter extends FragmentStatePagerAdapter
{
	private String mText;
	
	public EmptyPagerAdapter(FragmentManager fm, String text)
	{
		super(fm);
		mText = text;
	}
	
	@Override
	public Fragment getItem(int position)
	{
		EmptyFragment fragment = new EmptyFragment();
		fragment.setText(mText);
		return fragment;
	}

	@Override
	public int getCount()
	{
		return 1;
	}

}
