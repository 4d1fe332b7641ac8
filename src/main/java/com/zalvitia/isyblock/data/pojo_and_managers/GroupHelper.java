package com.zalvitia.isyblock.data.pojo_and_managers;

import android.content.Context;
import android.database.Cursor;

import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;

import java.util.ArrayList;

/**
 * Groups of one contact, split into all groups, blocking groups (calls or SMS) and white-list
 * groups. initInfoAboutContact must run before the getters.
 */
public class GroupHelper {
    private Context context;
    private int contactId;
    private ArrayList<Group> arrayGroups = new ArrayList<>();
    private ArrayList<Group> arrayBlock = new ArrayList<>();
    private ArrayList<Group> arrayWhiteList = new ArrayList<>();

    public GroupHelper(Context context) {
        this.context = context;
    }

    /**
     * @param contactId database _id of the contact
     */
    public void initInfoAboutContact(int contactId) {
        this.contactId = contactId;
        arrayGroups.clear();
        arrayBlock.clear();
        arrayWhiteList.clear();

        Cursor cursorGroup = context.getContentResolver().query(Const.URI_GROUP, null, null, null, null);
        if (cursorGroup != null && cursorGroup.getCount() != 0) {
            cursorGroup.moveToFirst();
            do {
                Group group = new Group();
                group.initFromCursor(cursorGroup);
                if (group.isContactInGroup(contactId)) {
                    arrayGroups.add(group);
                    if (group.isBlockedCall() || group.isBlockedSMS()) arrayBlock.add(group);
                    if (group.isInWhiteList()) arrayWhiteList.add(group);
                }
            } while (cursorGroup.moveToNext());
        }
        if (cursorGroup != null) cursorGroup.close();
        L.print(this, "contact " + contactId + " groups - " + arrayGroups.size()
                + " block - " + arrayBlock.size() + " white - " + arrayWhiteList.size());
    }

    public ArrayList<Group> getArrayGroups() {
        return arrayGroups;
    }

    public ArrayList<Group> getArrayBlock() {
        return arrayBlock;
    }

    public ArrayList<Group> getArrayWhiteList() {
        return arrayWhiteList;
    }

    public String getGroupNames() {
        return joinNames(arrayGroups);
    }

    public String getGroupBlockedNames() {
        return joinNames(arrayBlock);
    }

    public String getGroupWhiteNames() {
        return joinNames(arrayWhiteList);
    }

    /**
     * Takes the contact out of its white-list groups (type 1, when it gets blocked) or out of its
     * blocking groups (type 0, when it is white-listed), then reloads the lists.
     */
    public void removeFromAllGroups(int type) {
        ArrayList<Group> groups = type == 1 ? arrayWhiteList : arrayBlock;
        for (Group group : groups) {
            group.removeParticipant(context, contactId);
        }
        initInfoAboutContact(contactId);
    }

    private static String joinNames(ArrayList<Group> groups) {
        String result = "";
        for (int i = 0; i < groups.size(); i++) {
            result += (i == 0 ? "" : ", ") + groups.get(i).getName();
        }
        return result;
    }
}
