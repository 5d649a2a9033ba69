/*
 * Builds the web addresses the app opens for help, extra services, Alexa and cloud storage pages.
 * Apart from the help and office site pages, each address starts from
 * RobotAddressV2.get().getFinalAddress(), then adds a path and query parameters. Those parameters
 * are a token from the Oss singleton, the language tag from LanguageUtils.getLanguageForOss and,
 * for some pages, the bound phone number. Cloud storage pages go through getOssPageUrlByType,
 * which turns a view type into a page name that getUrl expands into the full address.
 */
package com.talririo.smartcall.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talririo.jiafeigou.R;
import com.talririo.smartcall.entity.msg.dp.RobotAddressV2;
import com.talririo.smartcall.oss.Oss;

public class HtmlUrlGetter {

    /**
     * These start with '#', so when passed as folderName to getHelpPageUrlOpenFolder they land
     * right after '.html' and act as a page fragment.
     */
    public final static String HELP_DEVICE_SCAN_FAIL = "#sf";
    public final static String HELP_BIND_FAIL = "#bf";
    public final static String HELP_ABOUT_AI = "#ai";

    /**
     * An empty folder name yields the plain country help page.
     */
    public static String getHelpPageUrl(Context context) {
        return getHelpPageUrlOpenFolder(context, "");
    }

    public static String getMoreserviceUrl(Context context) {
        String language = LanguageUtils.getLanguageForOss();
        StringBuilder stringBuilder = new StringBuilder(RobotAddressV2.get().getFinalAddress());
        // Falls back to an empty token when totalToken is null; since every parameter carries its
        // own '&', the query always begins '?&token='.
        String token = Oss.get().totalToken != null ? Oss.get().totalToken.token : "";
        stringBuilder.append("/appservice/v1/get_all_services?");
        stringBuilder.append("&token=" + token);
        stringBuilder.append("&lang=" + language);
        stringBuilder.append("&account=" + PreferenceUtil.getBindingPhone(context));
        return stringBuilder.toString();
    }


    public static String getAlexaPageUrl(Context context) {
        String language = LanguageUtils.getLanguageForOss();
        // The token is empty when no Alexa token is held, and productpage is always 'alexa'.
        return RobotAddressV2.get().getFinalAddress() + "/alexa/v4/introduction?"
                + "&token=" + (Oss.get().alexaToken != null ? Oss.getInstance().alexaToken.token : "")
                + "&lang=" + language
                + "&productpage=alexa"
                + "&account=" + PreferenceUtil.getBindingPhone(context);
    }

    public static String getHelpPageUrlOpenFolder(Context context, String folderName) {
        // Gecurity builds get one fixed page and ignore folderName.
        if (OEMConf.isGecurity()) {
            return "http://help.example/help/gecurity_kr.html";
        }
        return String.format("http://%1$s/help/%2$s.html" + folderName, PreferenceUtil.getIP(context), Utils.getShortCountryName(context));
    }

    public static String getOfficeWeb(Context context) {
        return context.getString(R.string.web);
    }

    public static String getUserPrivacy() {
        return OEMConf.showTreayUrl();
    }

    /**
     * Picks a page name: 1 is device_list, 3 is get_price and 5 is activity_list. 4 is get_price
     * when the cached pay flag for sn is set, otherwise get_service_status. Any other type, such
     * as 2, returns about:blank. Example: viewType 4 with isNeedPay false builds
     * base/oss/v1/get_service_status?sn=..&token=..&lang=.. using the cloud token.
     */
    public static String getOssPageUrlByType(int viewType, String sn) {
        String language = LanguageUtils.getLanguageForOss();
        boolean isNeedPay = Oss.getInstance().isOssNeedPayFromCache(sn);

        String url = "get_price";
        switch (viewType) {
            case 1:
                url = "device_list";
                break;
            case 3:
                url = "get_price";
                break;
            case 4:
                url = isNeedPay ? "get_price" : "get_service_status";
                break;
            case 5:
                url = "activity_list";
                break;
            default:
                url = "";
                break;
        }
        if (!TextUtils.isEmpty(url)) {
            return getUrl(url, sn, Oss.getInstance().cloudToken.token, language);
        } else {
            return "about:blank";
        }
    }

    /**
     * Appends the versioned path for urlSub under '/oss/'; a urlSub matching no case returns only
     * the base address plus '/oss/'. device_list sends no sn.
     */
    public static String getUrl(String urlSub, String sn, String token, String language) {
        StringBuilder stringBuilder = new StringBuilder(RobotAddressV2.get().getFinalAddress());
        stringBuilder.append("/oss/");
        switch (urlSub) {
            case "get_price":
                stringBuilder.append("v1/get_price")
                        .append("?sn=")
                        .append(sn)
                        .append("&token=")
                        .append(token)
                        .append("&lang=")
                        .append(language);
                break;
            case "get_service_status":
                stringBuilder.append("v1/get_service_status")
                        .append("?sn=")
                        .append(sn)
                        .append("&token=")
                        .append(token)
                        .append("&lang=")
                        .append(language);
                break;
            case "device_list":
                stringBuilder.append("v1/device_list")
                        .append("?token=")
                        .append(token)
                        .append("&lang=")
                        .append(language);
                break;
            // activity_list ignores sn and language and also sends the total token as aitoken,
            // which is empty if totalToken is null.
            case "activity_list":
                stringBuilder.append("v1/oss_activity_list")
                        .append("?act=list")
                        .append("&token=")
                        .append(token)
                        .append("&aitoken=")
                        .append(Oss.get().totalToken != null ? Oss.get().totalToken.token : "");
                break;
        }
        return stringBuilder.toString();
    }
}
