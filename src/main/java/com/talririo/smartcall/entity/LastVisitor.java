/*
 * Plain record of one stored visitor entry, with a nullable id the store fills in.
 */
package com.talririo.smartcall.entity;

public class LastVisitor {
    public Long id;
    public String cid;
    public String name;
    public Long visitorTime;
    public Long ossType;
    public String imgUrl;
    public int personType;
}
