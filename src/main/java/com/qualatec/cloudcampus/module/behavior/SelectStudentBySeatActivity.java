package com.qualatec.cloudcampus.module.behavior;

import com.qualatec.thrift.cloudcampus.Student;

/**
 * The picker for classes with seats: each student is shown by seat, then name.
 */
public class SelectStudentBySeatActivity extends SelectStudentByNameActivity {

    @Override
    protected String label(Student student) {
        return student.seatName + " " + student.studentName;
    }
}
