/*
 * Event carrying the name of the network type the device switched to.
 */
package com.qualatec.cloudcampus.event;

public class NetworkChangeEvent {
    public final String networkTypeName;

    public NetworkChangeEvent(String networkTypeName) {
        this.networkTypeName = networkTypeName;
    }
}
