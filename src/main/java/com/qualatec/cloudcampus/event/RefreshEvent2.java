/*
 * Second empty event type, distinct from RefreshEvent only by its class.
 */
package com.qualatec.cloudcampus.event;

public class RefreshEvent2 {
}
