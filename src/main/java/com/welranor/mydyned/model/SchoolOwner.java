/*
 * Serializable holder for an owner's name and list of School objects. The setter stores the given
 * list reference itself, so later changes to that list show through.
 */
package com.welranor.mydyned.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolOwner implements Serializable {
    private String name;
    private ArrayList<School> listSchool;

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        this.name = aName;
    }

    public ArrayList<School> getListSchool() {
        return listSchool;
    }

    public void setListSchool(ArrayList<School> aList) {
        this.listSchool = aList;
    }
}
