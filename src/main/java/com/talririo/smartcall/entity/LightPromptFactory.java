/*
 * Builds lists of indicator-light hints for a device. Each Light pairs a string resource with a
 * drawable, and each LightGroup collects a titled list of them. getPrompt chooses one fixed list
 * by device pid. getTotalPrompt chooses a map from localized section titles to such lists, kept in
 * insertion order. Every call builds new lists, so a caller can change what it receives without
 * affecting later results. Light and LightGroup are non-static inner classes, so they can only be
 * created through a factory instance.
 */
package com.talririo.smartcall.entity;

import android.content.Context;

import com.talririo.jiafeigou.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LightPromptFactory {

    /**
     * One hint line: strRid is the string resource with the text, and imgRid is the drawable that
     * shows how the light looks.
     */
    public class Light {
        public int strRid;
        public int imgRid;

        public Light(int strRid, int imgRid) {
            this.strRid = strRid;
            this.imgRid = imgRid;
        }
    }

    /**
     * tetleRid is the group title string resource. The bell lists pass 0 here, which is not a
     * valid resource id, to mean the group has no title.
     */
    public class LightGroup {
        public int tetleRid;
        public ArrayList<Light> list;

        public LightGroup(int tetleRid, ArrayList<Light> list) {
            this.tetleRid = tetleRid;
            this.list = list;
        }
    }

    /**
     * Maps a device pid to its light list. Pids 0, 2, 4 and 19, and any pid without a case, share
     * the default list; for example, pid 7 falls to default and gets the three-group default list.
     * The result is never null because every branch, default included, assigns a list.
     */
    public ArrayList<LightGroup> getPrompt(int dev_pid) {
        ArrayList<LightGroup> lightGroups = null;
        switch (dev_pid) {
            case 0:
            case 2:
            case 4:
                lightGroups = getDefultLight();
                break;
            case 1:
                lightGroups = getOutSideCamLight();
                break;
            case 3:
                lightGroups = getSquareCameraLight();
                break;
            case 5:
                lightGroups = getToseeCameraLight();
                break;
            case 11:
                lightGroups = getBellLight();
                break;
            case 12:
                lightGroups = getWiredBellLight();
                break;
            case 17:
                lightGroups = getBoatBellLight();
                break;
            case 18:
                lightGroups = getFireCAMLight();
                break;
            case 19:
                lightGroups = getDefultLight();
                break;
            default:
                lightGroups = getDefultLight();
                break;
        }

        return lightGroups;
    }

    /**
     * Three groups, one per WIFI_HINT_LAGEL title, each with a blinking and a steady blue light.
     */
    private ArrayList<LightGroup> getDefultLight() {
        ArrayList<LightGroup> lightGroups = new ArrayList<>();

        ArrayList<Light> sub1 = new ArrayList<>();
        sub1.add(new Light(R.string.LIGTH_LABEL_0_1, R.drawable.icon_blue_light_blinking));
        sub1.add(new Light(R.string.LIGTH_LABEL_0_2, R.drawable.icon_blue_light));
        lightGroups.add(new LightGroup(R.string.WIFI_HINT_LAGEL_0, sub1));

        ArrayList<Light> sub2 = new ArrayList<>();
        sub2.add(new Light(R.string.LIGTH_LABEL_1_1, R.drawable.icon_blue_light_blinking));
        sub2.add(new Light(R.string.LIGTH_LABEL_1_2, R.drawable.icon_blue_light));
        lightGroups.add(new LightGroup(R.string.WIFI_HINT_LAGEL_1, sub2));

        ArrayList<Light> sub3 = new ArrayList<>();
        sub3.add(new Light(R.string.LIGTH_LABEL_2_1, R.drawable.icon_blue_light_blinking));
        sub3.add(new Light(R.string.LIGTH_LABEL_2_2, R.drawable.icon_blue_light));
        lightGroups.add(new LightGroup(R.string.WIFI_HINT_LAGEL_2, sub3));

        return lightGroups;
    }

    //带灯的正常情况
    private ArrayList<LightGroup> getNormalLight() {
        // Matches getDefultLight except that the first group also has a blinking red light for the
        // hotspot case.
        ArrayList<LightGroup> lightGroups = new ArrayList<>();

        ArrayList<Light> sub1 = new ArrayList<>();
        sub1.add(new Light(R.string.LIGTH_LABEL_0_1, R.drawable.icon_blue_light_blinking));
        sub1.add(new Light(R.string.LIGTH_LABEL_0_2, R.drawable.icon_blue_light));
        sub1.add(new Light(R.string.flashing_red_AP_hotspot_online, R.drawable.icon_red_light_blinking));
        lightGroups.add(new LightGroup(R.string.WIFI_HINT_LAGEL_0, sub1));

        ArrayList<Light> sub2 = new ArrayList<>();
        sub2.add(new Light(R.string.LIGTH_LABEL_1_1, R.drawable.icon_blue_light_blinking));
        sub2.add(new Light(R.string.LIGTH_LABEL_1_2, R.drawable.icon_blue_light));
        lightGroups.add(new LightGroup(R.string.WIFI_HINT_LAGEL_1, sub2));

        ArrayList<Light> sub3 = new ArrayList<>();
        sub3.add(new Light(R.string.LIGTH_LABEL_2_1, R.drawable.icon_blue_light_blinking));
        sub3.add(new Light(R.string.LIGTH_LABEL_2_2, R.drawable.icon_blue_light));
        lightGroups.add(new LightGroup(R.string.WIFI_HINT_LAGEL_2, sub3));

        return lightGroups;
    }

    //带灯的异常情况
    private ArrayList<LightGroup> getAbNormalLight() {
        // Three groups titled by camera type, each holding its own one or two lights.
        ArrayList<LightGroup> lightGroups = new ArrayList<>();

        ArrayList<Light> sub1 = new ArrayList<>();
        sub1.add(new Light(R.string.OUTDOOR_NET_LED_LIGHT_HINT, R.drawable.icon_green_light));
        lightGroups.add(new LightGroup(R.string.Camera_Outdoor_name, sub1));

        ArrayList<Light> sub2 = new ArrayList<>();
        sub2.add(new Light(R.string.OUTDOOR_LAN_LIGHT, R.drawable.icon_green_light));
        sub2.add(new Light(R.string.OUTDOOR_LAN_LIGHT_OFF, R.drawable.icon_blue_light_gray));
        lightGroups.add(new LightGroup(R.string.ai_camera, sub2));

        ArrayList<Light> sub3 = new ArrayList<>();
        sub3.add(new Light(R.string.battery_cam_blue_blink, R.drawable.icon_blue_light_blinking));
        lightGroups.add(new LightGroup(R.string.battery_camera, sub3));

        return lightGroups;
    }

    /**
     * A single group titled 0, so it has no title, with four lights in this order: steady red,
     * blinking red, blinking blue, green.
     */
    private ArrayList<LightGroup> getBellLight() {
        ArrayList<LightGroup> lightGroups = new ArrayList<>();

        ArrayList<Light> sub1 = new ArrayList<>();
        sub1.add(new Light(R.string.LIGTH_DOOR_LABEL_0, R.drawable.icon_red_light));
        sub1.add(new Light(R.string.LIGTH_DOOR_LABEL_1, R.drawable.icon_red_light_blinking));
        sub1.add(new Light(R.string.LIGTH_DOOR_LABEL_2, R.drawable.icon_blue_light_blinking));
        sub1.add(new Light(R.string.LIGTH_DOOR_LABEL_3, R.drawable.icon_green_light));
        lightGroups.add(new LightGroup(0, sub1));

        return lightGroups;
    }

    /**
     * @return size = 1 的指示灯情况
     */
    private ArrayList<LightGroup> getBoatBellLight() {
        // A single group under the first WiFi hint title with three lights, beginning with the
        // blinking red one.
        ArrayList<LightGroup> lightGroups = new ArrayList<>();

        ArrayList<Light> sub1 = new ArrayList<>();
        sub1.add(new Light(R.string.flashing_red_networking, R.drawable.icon_red_light_blinking));
        sub1.add(new Light(R.string.LIGTH_LABEL_0_1, R.drawable.icon_blue_light_blinking));
        sub1.add(new Light(R.string.LIGTH_LABEL_0_2, R.drawable.icon_blue_light));
        lightGroups.add(new LightGroup(R.string.WIFI_HINT_LAGEL_0, sub1));

        return lightGroups;
    }

    /**
     * @return 火焰摄像头
     */
    private ArrayList<LightGroup> getFireCAMLight() {
        // Same first group as getBoatBellLight, plus a second group holding only the steady blue
        // light.
        ArrayList<LightGroup> lightGroups = new ArrayList<>();

        ArrayList<Light> sub1 = new ArrayList<>();
        sub1.add(new Light(R.string.flashing_red_networking, R.drawable.icon_red_light_blinking));
        sub1.add(new Light(R.string.LIGTH_LABEL_0_1, R.drawable.icon_blue_light_blinking));
        sub1.add(new Light(R.string.LIGTH_LABEL_0_2, R.drawable.icon_blue_light));
        lightGroups.add(new LightGroup(R.string.WIFI_HINT_LAGEL_0, sub1));

        ArrayList<Light> sub2 = new ArrayList<>();
        sub2.add(new Light(R.string.LIGTH_LABEL_2_2, R.drawable.icon_blue_light));
        lightGroups.add(new LightGroup(R.string.WIFI_HINT_LAGEL_2, sub2));

        return lightGroups;
    }

    /**
     * @return size = 1 的有线门铃指示灯情况
     */
    private ArrayList<LightGroup> getWiredBellLight() {
        // A single untitled group of four blue-light states: half, gray, steady and blinking.
        ArrayList<LightGroup> lightGroups = new ArrayList<>();

        ArrayList<Light> sub1 = new ArrayList<>();
        sub1.add(new Light(R.string.DOORBELL_LIGTH_WEAK_STEADY_BOOT, R.drawable.icon_blue_light_half));
        sub1.add(new Light(R.string.DOORBELL_LIGTH_OFF_SHUT_DOWN, R.drawable.icon_blue_light_gray));
        sub1.add(new Light(R.string.DOORBELL_LIGTH_BRIGHT_WIFI, R.drawable.icon_blue_light));
        sub1.add(new Light(R.string.DOORBELL_LIGTH_FLASH_CONNECT, R.drawable.icon_blue_light_blinking));
        lightGroups.add(new LightGroup(0, sub1));

        return lightGroups;
    }

    /**
     * @return 方形摄像头
     */
    private ArrayList<LightGroup> getSquareCameraLight() {
        // Only the first group of getDefultLight: blinking and steady blue under the first WiFi
        // hint title.
        ArrayList<LightGroup> lightGroups = new ArrayList<>();

        ArrayList<Light> sub1 = new ArrayList<>();
        sub1.add(new Light(R.string.LIGTH_LABEL_0_1, R.drawable.icon_blue_light_blinking));
        sub1.add(new Light(R.string.LIGTH_LABEL_0_2, R.drawable.icon_blue_light));
        lightGroups.add(new LightGroup(R.string.WIFI_HINT_LAGEL_0, sub1));

        return lightGroups;
    }

    /**
     * @return Tosee 摄像头
     */
    private ArrayList<LightGroup> getToseeCameraLight() {
        // Uses the red_blink and blue_blink drawables instead of the icon_ ones that the other
        // lists use.
        ArrayList<LightGroup> lightGroups = new ArrayList<>();

        ArrayList<Light> sub1 = new ArrayList<>();
        sub1.add(new Light(R.string.battery_cam_red_blink, R.drawable.red_blink));
        sub1.add(new Light(R.string.battery_cam_blue_blink, R.drawable.blue_blink));
        lightGroups.add(new LightGroup(R.string.WIFI_HINT_LAGEL_0, sub1));

        return lightGroups;
    }

    /**
     * @return 户外摄像头  带灯分多种情况
     */
    private ArrayList<LightGroup> getOutSideCamLight() {
        // Two groups that use amber lights: the camera network light with four states, then the
        // LAN light with on and off.
        ArrayList<LightGroup> lightGroups = new ArrayList<>();

        ArrayList<Light> sub1 = new ArrayList<>();
        sub1.add(new Light(R.string.LIGTH_DOOR_LABEL_2, R.drawable.icon_blue_light_blinking));
        sub1.add(new Light(R.string.LIGTH_LABEL_0_1, R.drawable.icon_blue_light_blinking));
        sub1.add(new Light(R.string.LIGTH_LABEL_0_2, R.drawable.icon_blue_light));
        sub1.add(new Light(R.string.OUTDOOR_NET_LED_LIGHT_HINT, R.drawable.icon_amber_light));
        lightGroups.add(new LightGroup(R.string.Camera_Outdoor_name, sub1));

        ArrayList<Light> sub2 = new ArrayList<>();
        sub2.add(new Light(R.string.OUTDOOR_LAN_LIGHT, R.drawable.icon_amber_light));
        sub2.add(new Light(R.string.OUTDOOR_LAN_LIGHT_OFF, R.drawable.lan_light_off));
        lightGroups.add(new LightGroup(R.string.AI_Outdoor_name, sub2));

        return lightGroups;
    }

    /**
     * Pid 16 gets the doorbell map. Pid 15 and every other pid get the camera map, so the result
     * is never null.
     */
    public Map<String, ArrayList<LightGroup>> getTotalPrompt(int dev_pid, Context context) {
        Map<String, ArrayList<LightGroup>> totalPrompt = null;
        switch (dev_pid) {
            case 15:
                totalPrompt = getCameLight(context);
                break;
            case 16://门铃
                totalPrompt = getDoorbellLight(context);
                break;
            default:
                totalPrompt = getCameLight(context);
                break;
        }

        return totalPrompt;
    }

    /**
     * Same two groups as getOutSideCamLight, without its leading blinking blue light.
     */
    private ArrayList<LightGroup> getLowPowerDoorBell() {
        ArrayList<LightGroup> lightGroups = new ArrayList<>();

        ArrayList<Light> sub1 = new ArrayList<>();
        sub1.add(new Light(R.string.LIGTH_LABEL_0_1, R.drawable.icon_blue_light_blinking));
        sub1.add(new Light(R.string.LIGTH_LABEL_0_2, R.drawable.icon_blue_light));
        sub1.add(new Light(R.string.OUTDOOR_NET_LED_LIGHT_HINT, R.drawable.icon_amber_light));
        lightGroups.add(new LightGroup(R.string.Camera_Outdoor_name, sub1));

        ArrayList<Light> sub2 = new ArrayList<>();
        sub2.add(new Light(R.string.OUTDOOR_LAN_LIGHT, R.drawable.icon_amber_light));
        sub2.add(new Light(R.string.OUTDOOR_LAN_LIGHT_OFF, R.drawable.lan_light_off));
        lightGroups.add(new LightGroup(R.string.AI_Outdoor_name, sub2));

        return lightGroups;
    }

    /**
     * LinkedHashMap keeps the normal section ahead of the special one. Keys are localized strings
     * read from the context, so two titles that translate to the same text would leave only the
     * later entry.
     */
    private Map<String, ArrayList<LightGroup>> getCameLight(Context context) {
        Map<String, ArrayList<LightGroup>> cameLight = new LinkedHashMap<>();
        cameLight.put(context.getResources().getString(R.string.normal), getNormalLight());//正常状态
        cameLight.put(context.getResources().getString(R.string.special), getAbNormalLight());//异常情况
        return cameLight;
    }

    /**
     * Three sections in a fixed order: the battery bell, then the wired bell, then the low-power
     * doorbell, which reuses the default list.
     */
    private Map<String, ArrayList<LightGroup>> getDoorbellLight(Context context) {
        Map<String, ArrayList<LightGroup>> doorbellLight = new LinkedHashMap<>();
        doorbellLight.put(context.getResources().getString(R.string.Smart_bell_Battery_Default), getBellLight());//电池版
        doorbellLight.put(context.getResources().getString(R.string.Smart_bell_Power_Default), getWiredBellLight());//有线版
        doorbellLight.put(context.getResources().getString(R.string.low_power_doorbell), getDefultLight());
        return doorbellLight;
    }
}
