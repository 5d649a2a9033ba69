/*
 * ObjectBox entity that stores one account name with its password under a nullable Long id;
 * toString shows only the account name.
 */
package com.talririo.smartcall.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class AccountRecord {
    @Id
    public Long id;
    public String account;
    public String password;

    @Override
    public String toString() {
        return account;
    }
}
