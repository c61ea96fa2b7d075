/*
 * Plain holder of a force int, a download URL, version_code and version, md5, and an array of
 * update_info lines; nothing here sets or checks them.
 */
package com.sydera.gimeiwallper.model_data.about_version;

public class VersionData {

    public int force;
    public String down_url;
    public int version_code;
    public String version;
    public String md5;
    public String[] update_info;
}
