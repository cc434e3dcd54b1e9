package com.qualatec.cloudcampus.data.bean;

/**
 * One row of a sectioned list: a header row shows header, an item row carries data.
 */
public class SectionData<T> {
    public boolean isHeader;
    public String header;
    public T data;
}
