/*
 * Carries a list of UserInfo entries under users, null until assigned.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

public class UserData extends BaseData {
    private static final long serialVersionUID = 4004390204364850890L;

    public List<UserInfo> users;
}
