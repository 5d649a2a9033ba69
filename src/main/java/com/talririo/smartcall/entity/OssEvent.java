/*
 * Event holder for a promotion popup: id, text, button label, image and link.
 */
package com.talririo.smartcall.entity;

/**
 * A cloud-storage promotion to show in a popup.
 */
public class OssEvent extends HintEvent {
    public String acitvity_id;
    public String content;
    public String confirmText;
    public String imageUrl;
    public String eventUrl;
}
