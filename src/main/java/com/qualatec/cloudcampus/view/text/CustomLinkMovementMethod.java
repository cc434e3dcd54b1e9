/*
 * Inherits the link-only touch handling unchanged; getInstance lazily creates and reuses its own
 * shared instance, separate from the parent's.
 */
package com.qualatec.cloudcampus.view.text;

public class CustomLinkMovementMethod extends CustomMovementMethod {
    private static CustomLinkMovementMethod instance;

    public static CustomLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new CustomLinkMovementMethod();
        }
        return instance;
    }
}
