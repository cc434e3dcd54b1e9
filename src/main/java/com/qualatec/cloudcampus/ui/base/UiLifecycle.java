package com.qualatec.cloudcampus.ui.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * The host screen's lifecycle, handed on to the parts of the screen.
 */
public interface UiLifecycle {

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onDestroyView();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
