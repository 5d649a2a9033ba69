/*
 * Describes one kind of device in the add-device flow as a bundle of Android resource ids (icon,
 * names, result picture and tip, and search-page drawable, tips and button text for both Wi-Fi and
 * wired modes), plus a type id, a connection type, an alias and two flags. The connection type
 * chooses which of the two search-page resource sets the getSearch getters return, and switching
 * to wired also turns off forced binding. Instances are Parcelable so they can travel as an Intent
 * extra; the Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.talririo.smartcall.activity.add;

import android.os.Parcel;
import android.os.Parcelable;

import com.talririo.jiafeigou.R;

public class DevType implements Parcelable {
    /**
     * Values stored in connectType; the search getters treat only 0 as Wi-Fi, so any other value
     * selects the wired resources.
     */
    public static final int DEV_CONNECT_TYPE_WIFI = 0;
    public static final int DEV_CONNECT_TYPE_WIRE = 1;
    /**
     * Rebuilds instances through the protected Parcel constructor when a DevType is read back from
     * an Intent or Bundle.
     */
    public static final Creator<DevType> CREATOR = new Creator<DevType>() {
        @Override
        public DevType createFromParcel(Parcel in) {
            return new DevType(in);
        }

        @Override
        public DevType[] newArray(int size) {
            return new DevType[size];
        }
    };
    private int iconRes;

    private int devnameRes;//type desc

    private int typeId;//each type has a ID

    /**
     * Defaults to Wi-Fi, so a freshly built DevType returns the Wi-Fi search resources until
     * setConnectType is called.
     */
    private int connectType = DEV_CONNECT_TYPE_WIFI;

    private String preAlias;

    private int bindResultIcon;//each result page has a displayPic

    /**
     * Public and mutable, unlike the other fields; setBindResultTips also writes it and returns
     * this so calls can be chained.
     */
    public int bindResultTips = R.string.PLEASE_WAIT_2;//each result page has a tip text

    /**
     * Starts true; setConnectType(DEV_CONNECT_TYPE_WIRE) clears it, and only setSupportForceBind
     * or unparcelling sets it again.
     */
    private boolean isSupportForceBind = true;

    private int preDevNameRes;//type name of bind detail page

    private int searchDrawableOfWifiMode;

    private int searchTipsOfWifiMode;

    private int searchBtnTextOfWifiMode;

    private int searchDrawableOfWiredMode;

    private int searchTipsOfWiredMode;

    private int searchBtnTextOfWiredMode;

    /**
     * No constructor sets this; only setQRBind or unparcelling changes it from false.
     */
    private boolean mQRBind = false;

    /**
     * Leaves the three wired-mode search fields at 0, so in wired mode the search getters return 0
     * unless setSearchDrawableOfWiredMode is called, and that covers only the drawable.
     */
    public DevType(int iconRes, int devnameRes, int preDevNameRes,
                   int bindResultIcon,
                   int searchDrawableOfWifiMode, int searchTipsOfWifiMode,
                   int searchBtnTextOfWifiMode, int typeId) {
        this.typeId = typeId;
        this.iconRes = iconRes;
        this.devnameRes = devnameRes;
        this.preDevNameRes = preDevNameRes;
        this.bindResultIcon = bindResultIcon;

        this.searchDrawableOfWifiMode = searchDrawableOfWifiMode;
        this.searchTipsOfWifiMode = searchTipsOfWifiMode;
        this.searchBtnTextOfWifiMode = searchBtnTextOfWifiMode;
    }

    public DevType(int iconRes, int devnameRes, int preDevNameRes, int bindResultIcon,
                   int searchDrawableOfWifiMode, int searchTipsOfWifiMode, int searchBtnTextOfWifiMode,
                   int searchDrawableOfWiredMode, int searchTipsOfWiredMode, int searchBtnTextOfWiredMode, int typeId) {
        // Delegates the shared fields to the Wi-Fi-only constructor, then adds the wired-mode
        // search resources.
        this(iconRes, devnameRes, preDevNameRes, bindResultIcon, searchDrawableOfWifiMode, searchTipsOfWifiMode,
                searchBtnTextOfWifiMode, typeId);
        this.searchDrawableOfWiredMode = searchDrawableOfWiredMode;
        this.searchTipsOfWiredMode = searchTipsOfWiredMode;
        this.searchBtnTextOfWiredMode = searchBtnTextOfWiredMode;
    }

    /**
     * Reads must mirror writeToParcel exactly, because a Parcel carries no field names and
     * swapping any two reads would shift every later value. Booleans travel as a byte, and any
     * non-zero byte is read as true.
     */
    protected DevType(Parcel in) {
        iconRes = in.readInt();
        devnameRes = in.readInt();
        typeId = in.readInt();
        connectType =in.readInt();
        preAlias =in.readString();
        bindResultIcon = in.readInt();
        isSupportForceBind = in.readByte() != 0;
        preDevNameRes = in.readInt();
        searchDrawableOfWifiMode = in.readInt();
        searchTipsOfWifiMode = in.readInt();
        searchBtnTextOfWifiMode = in.readInt();
        searchDrawableOfWiredMode = in.readInt();
        searchTipsOfWiredMode = in.readInt();
        searchBtnTextOfWiredMode = in.readInt();
        mQRBind = in.readByte() != 0;
        bindResultTips = in.readInt();

    }

    public int getIconRes() {
        return iconRes;
    }

    public int getDevnameRes() {
        return devnameRes;
    }


    public int getTypeId() {
        return typeId;
    }

    public void setId(int id) {
        typeId = id;
    }

    public int getConnectType() {
        return connectType;
    }

    /**
     * Choosing wired also disables forced binding, but choosing Wi-Fi later leaves
     * isSupportForceBind as it was, so the order of calls matters.
     */
    public void setConnectType(int connectType) {

        this.connectType = connectType;

        if(connectType == DEV_CONNECT_TYPE_WIRE){

            setSupportForceBind(false);

        }
    }

    public DevType setBindResultTips(int id){

        this.bindResultTips = id;

        return this;

    }

    public String getPreAlias() {
        return preAlias;
    }

    public void setPreAlias(String preAlias) {
        this.preAlias = preAlias;
    }

    public void setQRBind(boolean QRBind) {
        mQRBind = QRBind;
    }

    public boolean isQRBind() {
        return mQRBind;
    }

    public boolean isSupportForceBind() {
        return isSupportForceBind;
    }

    public void setSupportForceBind(boolean supportForceBind) {
        isSupportForceBind = supportForceBind;
    }

    public int getPreDevNameRes() {
        return preDevNameRes;
    }

    public void setPreDevNameRes(int preDevNameRes) {
        this.preDevNameRes = preDevNameRes;
    }

    public int getBindResultIcon() {
        return bindResultIcon;
    }

    public void setBindResultIcon(int bindResultIcon) {
        this.bindResultIcon = bindResultIcon;
    }

    /**
     * Example: with connectType 1 this returns searchDrawableOfWiredMode, and with 0 it returns
     * searchDrawableOfWifiMode. The same choice drives getSearchTips and getSearchBtnText.
     */
    public int getSearchDrawable() {

        return connectType == DEV_CONNECT_TYPE_WIFI?searchDrawableOfWifiMode:searchDrawableOfWiredMode;

    }

    public int getSearchTips() {
        return connectType == DEV_CONNECT_TYPE_WIFI?searchTipsOfWifiMode:searchTipsOfWiredMode;
    }

    public int getSearchBtnText() {
        return connectType == DEV_CONNECT_TYPE_WIFI?searchBtnTextOfWifiMode:searchBtnTextOfWiredMode;
    }

    public void setSearchDrawableOfWiredMode(int resId){
        searchDrawableOfWiredMode = resId;
    }

    @Override
    public String toString() {
        return "DevType{" +
                "iconRes=" + iconRes +
                ", devnameRes=" + devnameRes +
                ", typeId=" + typeId +
                ", connectType=" + connectType +
                ", preAlias='" + preAlias + '\'' +
                ", bindResultIcon=" + bindResultIcon +
                ", bindResultTips=" + bindResultTips +
                ", isSupportForceBind=" + isSupportForceBind +
                ", preDevNameRes=" + preDevNameRes +
                ", searchDrawableOfWifiMode=" + searchDrawableOfWifiMode +
                ", searchTipsOfWifiMode=" + searchTipsOfWifiMode +
                ", searchBtnTextOfWifiMode=" + searchBtnTextOfWifiMode +
                ", searchDrawableOfWiredMode=" + searchDrawableOfWiredMode +
                ", searchTipsOfWiredMode=" + searchTipsOfWiredMode +
                ", searchBtnTextOfWiredMode=" + searchBtnTextOfWiredMode +
                ", mQRBind=" + mQRBind +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes sixteen values in the order the Parcel constructor reads them, with bindResultTips
     * last; a new field must go at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iconRes);
        dest.writeInt(devnameRes);
        dest.writeInt(typeId);
        dest.writeInt(connectType);
        dest.writeString(preAlias);
        dest.writeInt(bindResultIcon);
        dest.writeByte((byte) (isSupportForceBind ? 1 : 0));
        dest.writeInt(preDevNameRes);
        dest.writeInt(searchDrawableOfWifiMode);
        dest.writeInt(searchTipsOfWifiMode);
        dest.writeInt(searchBtnTextOfWifiMode);
        dest.writeInt(searchDrawableOfWiredMode);
        dest.writeInt(searchTipsOfWiredMode);
        dest.writeInt(searchBtnTextOfWiredMode);
        dest.writeByte((byte) (mQRBind ? 1 : 0));
        dest.writeInt(bindResultTips);
    }
}
