/*
 * Dark variant of the play bar that swaps the audio icon, uses one dark background for idle and
 * playing, and turns the time text white.
 */
package com.qualatec.cloudcampus.media;

import android.content.Context;
import android.util.AttributeSet;

import com.qualatec.cloudcampus.R;

public class PlayProgressBarBlack extends PlayProgressBar {

    public PlayProgressBarBlack(Context context) {
        this(context,null);
    }

    public PlayProgressBarBlack(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public PlayProgressBarBlack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super, which has already inflated the layout and filled audioIcon, timeText
        // and both background fields.
        applyBlackStyle();
    }

    private void applyBlackStyle(){
        audioIcon.setImageResource(R.drawable.ic_record_audio_white);
        idleBackground = R.drawable.selector_circle_dark;
        playingBackground = R.drawable.selector_circle_dark;
        timeText.setTextColor(0xFFFFFFFF);
    }


}
