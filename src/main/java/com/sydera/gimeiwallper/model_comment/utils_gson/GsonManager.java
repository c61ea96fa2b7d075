/*
 * Holds one lazily created Gson shared by all callers; getInstance uses double-checked locking on
 * the volatile field, so concurrent first calls still create a single manager.
 */
package com.sydera.gimeiwallper.model_comment.utils_gson;

import com.google.gson.Gson;

/**
 * Gson管理类
 */

public class GsonManager {

    private static volatile GsonManager manager;

    private Gson gson;

    private GsonManager(){
        gson = new Gson();
    }

    public static GsonManager getInstance(){

        if (manager == null){
            synchronized (GsonManager.class){
                if (manager == null){
                    manager = new GsonManager();
                }
            }
        }
        return  manager;
    }


    public Gson getGson(){
        return  gson;
    }
}
