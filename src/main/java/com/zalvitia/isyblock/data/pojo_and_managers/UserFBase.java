/*
 * Plain record for the Firebase Realtime Database, with public fields and a no-argument
 * constructor for its object mapping; @IgnoreExtraProperties makes reads skip stored properties
 * that have no matching field.
 */
package com.zalvitia.isyblock.data.pojo_and_managers;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class UserFBase {
    public String subsDate;
    public String id;

    public UserFBase() {
    }

    public UserFBase(String subsDate, String id) {
        this.subsDate = subsDate;
        this.id = id;
    }

    @Override
    public String toString() {
        return "UserFBase{" +
                "subsDate='" + subsDate + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
