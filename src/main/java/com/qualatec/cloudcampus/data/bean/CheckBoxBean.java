package com.qualatec.cloudcampus.data.bean;

/**
 * A list row with a check mark.
 */
public class CheckBoxBean<T> {
    public T bean;
    public boolean isCheck;

    public CheckBoxBean(T bean, boolean isCheck) {
        this.bean = bean;
        this.isCheck = isCheck;
    }
}
