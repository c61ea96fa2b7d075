/*
 * Plain public fields for one theme entry, where time_long and size are strings.
 */
package com.sydera.gimeiwallper.model_data.found;

public class TransThemeBean {

    public String url;
    public String time_long;
    public int is_advertising;
    public String cover_url;
    public int id;
    public String size;

}
