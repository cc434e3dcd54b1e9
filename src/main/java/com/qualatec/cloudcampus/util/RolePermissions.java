package com.qualatec.cloudcampus.util;

import com.qualatec.thrift.cloudcampus.UserRole;

/**
 * What a user of one role may do with another user's profile. School staff (teachers, staff,
 * managers) reach everyone; parents reach only school staff; others reach no one.
 */
public class RolePermissions {

    private static boolean isSchoolStaff(UserRole role) {
        return role == UserRole.Teacher || role == UserRole.Staff || role == UserRole.SchoolManager;
    }

    public static boolean canViewContact(UserRole myRole, UserRole targetRole) {
        return isSchoolStaff(myRole) || (myRole == UserRole.Parent && isSchoolStaff(targetRole));
    }

    public static boolean canChat(UserRole myRole, UserRole targetRole) {
        return canViewContact(myRole, targetRole);
    }
}
