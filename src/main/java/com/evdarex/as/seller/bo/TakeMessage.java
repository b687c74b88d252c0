/*
 * Bundles two lists, messages and officils, each null until assigned, since neither is created
 * here.
 */
package com.evdarex.as.seller.bo;

import com.evdarex.as.seller.interfaces.http.BaseData;

import java.util.List;

/***
 * 消息
 */
public class TakeMessage extends BaseData {

    private static final long serialVersionUID = 4004390204364850890L;

    public List<TakeMessageInfo> messages;
    public List<OfficialInformationInfo> officils;
}
