/*
 * Empty event class with no fields; only its type carries meaning.
 */
package com.qualatec.cloudcampus.event;

public class LessonTabEvent {
}
