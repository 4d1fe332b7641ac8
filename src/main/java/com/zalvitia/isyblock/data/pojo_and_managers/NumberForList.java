package com.zalvitia.isyblock.data.pojo_and_managers;

/**
 * One (contact name, number) row of the recipient search list.
 */
public class NumberForList {
    private String name;
    private String phone;

    public NumberForList(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
