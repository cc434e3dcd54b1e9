/*
 * Keeps per-id key/value data in one static map of maps. put creates an inner map the first time
 * an id is written, get returns null when either the id or the key is absent, and remove drops
 * everything stored for an id. putContent, putImageUrls and their getters are fixed-key wrappers
 * over put and get.
 */
package com.qualatec.cloudcampus.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCache {

    /**
     * Static, so every DataCache reference shares it, and entries stay until remove is called for
     * their id.
     */
    private static Map<String, Map<String, Object>> cacheMap = new HashMap();
    private static DataCache instance = new DataCache();
    private DataCache() {
    }
    public static DataCache getInstance(){
        return instance;
    }


    public void putContent(String dynamicId, String content){
        put(dynamicId,  "content", content);
    }

    public void putImageUrls(String dynamicId, List<String> imageUrls){
        put(dynamicId,  "imageUrls", imageUrls);
    }

    public Object getContent(String dynamicId){
        return get(dynamicId, "content");
    }

    public Object getImageUrls(String dynamicId){
        Object o = get(dynamicId, "imageUrls");
        // Returns a new empty list instead of null when no image URLs were stored, so callers can
        // iterate without a null check.
        return o==null?new ArrayList<String>():o;
    }

    public Object get(String dynamicId, String key){
        if (cacheMap.containsKey(dynamicId) && cacheMap.get(dynamicId).containsKey(key)){
            return cacheMap.get(dynamicId).get(key);
        }
        return null;
    }

    public void put(String dynamicId, String key, Object obj){
        if (!cacheMap.containsKey(dynamicId)){
            HashMap<String, Object> m = new HashMap<>();
            cacheMap.put(dynamicId,m);
        }
        cacheMap.get(dynamicId).put(key,obj);
    }

    public void remove(String dynamicId) {
        cacheMap.remove(dynamicId);
    }

}
