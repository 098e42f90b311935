/*
 * Plays one of twelve help animations, chosen by the "position" extra: positions 0 to 11 select
 * gif1 to gif12, and any other position leaves the GifView without a movie. The right title-bar
 * button toggles between playing and paused and swaps the stop and play icons to match.
 */
package com.renvedor.hiband_v3;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.myview.GifView;

public class HelpgifActivity extends BaseActivity {
	private GifView gifView;
	private ImageView img_play;
	/**
	 * Starts true because playback begins unpaused.
	 */
	private boolean isPlay = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpgif);
		img_play = (ImageView) findViewById(R.id.img_play);
		int pos = getIntent().getIntExtra("position", 0);
		titlebar_btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titlebar_btnright.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the state first, then applies it: true resumes the animation and shows the
				// stop icon, false pauses it and shows the play icon.
				isPlay = !isPlay;
				if(isPlay)
				{
					img_play.setBackground(getResources().getDrawable(R.drawable.stop_play));
					gifView.setPaused(false);
				}else
				{
					img_play.setBackground(getResources().getDrawable(R.drawable.start_play));
					gifView.setPaused(true);
				}
			}
		});
		
		gifView = (GifView) findViewById(R.id.gif_view);
		switch (pos) {
		case 0:	
			gifView.setMovieResource(R.raw.gif1);
			break;
		case 1:
			gifView.setMovieResource(R.raw.gif2);
			break;
		case 2:
			gifView.setMovieResource(R.raw.gif3);
			break;
		case 3:
			gifView.setMovieResource(R.raw.gif4);
			break;
		case 4:
			gifView.setMovieResource(R.raw.gif5);
			break;
		case 5:
			gifView.setMovieResource(R.raw.gif6);
			break;
		case 6:
			gifView.setMovieResource(R.raw.gif7);
			break;
		case 7:
			gifView.setMovieResource(R.raw.gif8);
			break;
		case 8:
			gifView.setMovieResource(R.raw.gif9);
			break;
		case 9:
			gifView.setMovieResource(R.raw.gif10);
			break;
		case 10:
			gifView.setMovieResource(R.raw.gif11);
			break;
		case 11:
			gifView.setMovieResource(R.raw.gif12);
			break;
		default:
			break;
		}
	}
}
