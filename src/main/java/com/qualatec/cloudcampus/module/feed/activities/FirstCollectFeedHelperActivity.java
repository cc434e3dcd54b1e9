/*
 * Shows a one-screen helper layout for the favorite feature and closes it when its button is
 * tapped.
 */
package com.qualatec.cloudcampus.module.feed.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qualatec.cloudcampus.R;

public class FirstCollectFeedHelperActivity extends AppCompatActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_collect_feed_helper);
		ButterKnife.bind(this);
	}
	
	@OnClick(R.id.click_use_favorite_function)
	public void onClick(View v){
		// Closing is the button's only action; nothing is returned to the caller.
		finish();
	}

}
