/*
 * Describes one device for the cloud storage feature: its id, alias, region, os and whether the
 * service is turned on. It implements Serializable so the whole object can go through Java
 * serialization.
 */
package com.talririo.smartcall.oss;

import java.io.Serializable;

public class OssDev implements Serializable{
    public String cid;
    public String alias;
    public int region;
    public int os;
    public boolean isOpened;

    /**
     * region starts at 0 and isOpened at false until their setters run.
     */
    public OssDev(String cid, String alias, int os){
        this.cid = cid;
        this.alias = alias;
        this.os = os;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setOpened(boolean opened) {
        isOpened = opened;
    }


    @Override
    public boolean equals(Object obj) {
        // Identity is cid plus alias. region, os and isOpened play no part, which matches
        // hashCode.
        return ((obj instanceof OssDev) && ((OssDev) obj).cid.equals(cid) && ((OssDev) obj).alias.equals(alias));
    }

    @Override
    public int hashCode() {
        // The usual 31-based combination of the same two fields that equals compares, with a null
        // field hashing as 0.
        int result = cid != null ? cid.hashCode() : 0;
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "OssDev{" +
                "cid='" + cid + '\'' +
                ", alias='" + alias + '\'' +
                ", region=" + region +
                ", os=" + os +
                '}';
    }

    /**
     * Maps region to a short code: 1 gives cn, 3 gives de, 4 gives sg, and 0 and 2 give en. Any
     * other value falls back to the initial en. Example: region 7 matches no case, so the method
     * returns en.
     */
    public String getAreaCode(){
        String code = "en";
        switch (region){
            case 0:
                code = "en";
                break;
            case 1:
                code = "cn";
                break;
            case 2:
                code = "en";
                break;
            case 3:
                code = "de";
                break;
            case 4:
                code = "sg";
                break;
        }
        return code;
    }
}
