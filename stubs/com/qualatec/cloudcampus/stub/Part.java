// Stands in for the school's backend: what its handlers share (the store and the Thrift views of its records).
package com.qualatec.cloudcampus.stub;

import com.qualatec.thrift.cloudcampus.ClassInfo;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.Person;
import com.qualatec.thrift.cloudcampus.Student;
import com.qualatec.thrift.cloudcampus.UserInfo;
import com.qualatec.thrift.cloudcampus.UserRole;
import com.qualatec.thrift.common.Gender;
import com.qualatec.thrift.common.ResultCode;

import java.util.ArrayList;
import java.util.List;

abstract class Part {
    final Store s;

    Part(Store s) {
        this.s = s;
    }

    static Api.Fail fail(String msg) {
        return new Api.Fail(ResultCode.RetCode_Error, msg);
    }

    static <T> List<T> list(List<T> l) {
        return l == null ? new ArrayList<>() : l;
    }

    String avatar(Store.User u) {
        return u.avatar != null ? u.avatar : s.url + "/oss/seed/avatar-" + u.id + ".png";
    }

    String tag(Store.User u) {
        if (u.child != 0) {
            return s.student(u.child).name + "'s parent";
        }
        return u.role.equals("Teacher") ? s.subjectName(u.subject) + " teacher" : "School office";
    }

    UserInfo userInfo(Store.User u) {
        Store.Account a = s.account(u.accountId);
        UserInfo info = new UserInfo();
        info.setUserId(u.id);
        info.setNickName(u.name);
        info.setTag(tag(u));
        info.setAvatarURL(avatar(u));
        info.setAccountName(a.userName);
        info.setMobilePhone(a.phone);
        info.setAccountId(a.id);
        info.setSchoolName(s.seed.school.name);
        info.setCustomId(u.customId);
        info.setRole(UserRole.valueOf(u.role));
        if (u.child != 0) {
            info.setFamilyId(u.child);
            info.setFamilyName(s.student(u.child).name);
        }
        return info;
    }

    UserInfo userInfo(long userId) {
        return userInfo(s.user(userId));
    }

    Student student(Store.Kid k) {
        Student st = new Student();
        st.setStudentId(k.id);
        st.setStudentName(k.name);
        st.setSeatName(k.seat);
        return st;
    }

    ClassInfo classInfo(long classId) {
        Store.Clazz c = s.clazz(classId);
        ClassInfo info = new ClassInfo();
        info.setClassId(c.id);
        info.setClassName(c.name);
        info.setIsGraduate(false);
        List<Student> students = new ArrayList<>();
        for (Store.Kid k : s.studentsOf(classId)) {
            students.add(student(k));
        }
        info.setStudents(students);
        return info;
    }

    List<ClassInfo> classInfos(List<Long> classIds) {
        List<ClassInfo> result = new ArrayList<>();
        for (long id : classIds) {
            result.add(classInfo(id));
        }
        return result;
    }

    Person person(Store.User u) {
        Person p = new Person();
        p.setUserId(u.id);
        p.setName(u.name);
        p.setAvatarUrl(avatar(u));
        p.setTel(s.account(u.accountId).phone);
        p.setNote(tag(u));
        p.setRole(UserRole.valueOf(u.role));
        p.setGender(gender(u.gender));
        return p;
    }

    static Gender gender(String name) {
        for (Gender g : Gender.values()) {
            if (g.name().equals(name)) {
                return g;
            }
        }
        return Gender.Unknown;
    }

    static LinkText text(String text) {
        LinkText t = new LinkText();
        t.setText(text);
        t.setLinks(new ArrayList<>());
        return t;
    }

    /** The classes of a call's user that a post names; an error when the user is not in one of them. */
    List<Long> ownClasses(Api.Call c, List<Long> classIds) {
        List<Long> own = s.classesOf(c.user);
        if (classIds == null || classIds.isEmpty()) {
            return own;
        }
        for (long id : classIds) {
            if (!own.contains(id)) {
                throw fail("not a member of class " + id);
            }
        }
        return classIds;
    }
}
