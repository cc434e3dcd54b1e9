/*
 * Called with the wheel and its old and new item indexes.
 */
package com.qualatec.cloudcampus.view.datepicker.wheel;

public interface WheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
