/*
 * Lets an indicator fetch a drawable resource id for each page index.
 */
package com.qualatec.cloudcampus.view.indicator;

/**
 * 由ViewPager的adapter实现, 给出每一页指示器的图标(可带selected状态的selector)
 */
public interface IndicatorAdapter {
    int getIconResId(int index);
}
