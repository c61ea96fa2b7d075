/*
 * Serializable value object holding a type code plus an optional url, id or SoundModel, with no
 * setters, so its values are fixed at construction. Each constructor sets type and only its own
 * extra fields, leaving the rest null or 0, so a reader must know from type which getters hold
 * data.
 */
package com.sydera.gimeiwallper.byl_rxbus;

import com.sydera.gimeiwallper.byl_custom.Constants;

import java.io.Serializable;

public class RxBusDownGuangGaoApk implements Serializable {
    private int type;
    private String url;
    private Constants.SoundModel soundModel;
    /**
     * Stays 0 unless the (type, url, id) constructor is used.
     */
    private int id;
    public RxBusDownGuangGaoApk(int type){
        this.type=type;
    }
     public RxBusDownGuangGaoApk(int type,String url){
        this.type=type;
        this.url=url;
    }

     public RxBusDownGuangGaoApk(int type,String url,int id) {
        this.type = type;
        this.url = url;
        this.id=id;
    }

    public Constants.SoundModel getSoundModel() {
        return soundModel;
    }

    public RxBusDownGuangGaoApk(int type, String url, Constants.SoundModel soundModel) {
        this.type = type;
        this.url = url;
        this.soundModel = soundModel;
    }

    public RxBusDownGuangGaoApk(int type, Constants.SoundModel soundModel) {
        this.type = type;
        this.soundModel = soundModel;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }
}
