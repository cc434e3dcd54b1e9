package com.qualatec.cloudcampus.ui.base;

/**
 * The logical association between a Presenter and screen.
 */
//  The contract that clearly defines the responsibilities of the UI and action that can be performed on the UI
public interface BaseView extends UiLifecycle {

    /**
     * The presenter is passed in as a UiBlock.
     */
    void setPresenter(UiBlock presenter);

}
