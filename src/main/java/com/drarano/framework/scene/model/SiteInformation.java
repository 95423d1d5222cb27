package com.drarano.framework.scene.model;

import java.io.Serializable;

/**
 * Site record of the signed-in account (getSiteInformation).
 */
public final class SiteInformation implements Serializable {
    public String address = "";
    public String dcdUrl = "";
    public String stunAddress = "";
}
