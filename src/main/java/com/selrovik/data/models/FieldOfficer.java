package com.selrovik.data.models;

import java.io.Serializable;
import java.util.List;

/** A field officer model class */
public class FieldOfficer implements Serializable{

    /**The field officer _id*/
    public int id;

    /**The field officer name*/
    public String name;

    /**The field officer phone number*/
    public String phone;

    /**The field officer's employee id*/
    public String empId;

    /**The field officer's account*/
    public int account;

    /**The field officer's status*/
    public int status;

    /**The field officer's status description*/
    public String statusDesc;

    /**The field officer's group*/
    public int group;

    /**The field officer's group name*/
    public String groupName;

    /**The field officer's roles*/
    public List<String> roles;

    /**The auth token*/
    public String authToken;

    /**
     * Parameter names differ from the field names; account, status, group and roles are filled
     * from accountId, accountStatus, groupId and assignedRoles.
     */
    public FieldOfficer(int id, String name, String phone, String empId, int accountId, int accountStatus,
                        String accountStatusDescription, int groupId, String groupName, List<String> assignedRoles,
                        String authToken) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.empId = empId;
        account = accountId;
        status = accountStatus;
        statusDesc = accountStatusDescription;
        group = groupId;
        this.groupName = groupName;
        roles = assignedRoles;
        this.authToken = authToken;
    }

    /**
     * Only phone and account are set; every other field keeps its default of null or 0.
     */
    public FieldOfficer(String phone, int account) {
        this.phone = phone;
        this.account = account;
    }
}
