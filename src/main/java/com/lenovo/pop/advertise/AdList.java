/*
 * Stores the ads of one answer in a serializable list and finds or replaces entries by id. Null
 * entries and entries without an id are skipped on both paths.
 */
package com.lenovo.pop.advertise;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ads of one server answer, cached whole by AdvertiseCache.
 */
public class AdList implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<AdvertiseInfo> adList = new ArrayList<AdvertiseInfo>();

    /**
     * Returns the ad with this id, or null.
     */
    public AdvertiseInfo getAdvertiseInfo(String id) {
        for (AdvertiseInfo info : adList) {
            if (info != null && info.getId() != null && info.getId().equals(id)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Matches ids ignoring case, unlike getAdvertiseInfo, which matches exactly. Every matching
     * entry is replaced, not just the first. If nothing matches, the list stays as it was.
     */
    public void updateAdvertise(String id, AdvertiseInfo advertiseInfo) {
        for (int i = 0; i < adList.size(); i++) {
            AdvertiseInfo info = adList.get(i);
            if (info != null && info.getId() != null && info.getId().equalsIgnoreCase(id)) {
                adList.set(i, advertiseInfo);
            }
        }
    }
}
