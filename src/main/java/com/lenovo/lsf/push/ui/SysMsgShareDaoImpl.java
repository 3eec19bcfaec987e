/*
 * Stores system messages in a key-value store named "lsf_sysmsg" under decimal string ids. insert
 * takes each new id from the lastId counter, which getAll resets to the highest stored key; the
 * constructor runs getAll so numbering continues above existing entries. Every method locks on the
 * instance, so id assignment and store writes do not interleave within one object.
 */
package com.lenovo.lsf.push.ui;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.lenovo.lsf.push.util.KeyValueStore;

public class SysMsgShareDaoImpl implements SysMsgShareDao {
    private KeyValueStore store;
    /**
     * The highest stored key, read by getAll; the next insert takes the id after it.
     */
    private int lastId;

    public SysMsgShareDaoImpl(Context context) {
        this.store = new KeyValueStore(context, "lsf_sysmsg");
        this.lastId = 0;
        // Called only to seed lastId from the stored keys; the returned map is discarded.
        getAll();
    }

    @Override
    public int insert(String message) {
        synchronized (this) {
            int id = nextId();
            this.store.put(id + "", message);
            Log.d("SysMsgShareDaoImpl", " >>>>>> insert >> id=" + id);
            return id;
        }
    }

    @Override
    public int delete(int id) {
        synchronized (this) {
            this.store.remove(id + "");
            Log.d("SysMsgShareDaoImpl", " >>>>>> delete >> id=" + id);
            // Returns 1 whether or not the id was stored.
            return 1;
        }
    }

    @Override
    public Map<Integer, String> getAll() {
        synchronized (this) {
            Set<? extends Map.Entry<?, ?>> entries = this.store.getAll().entrySet();
            HashMap<Integer, String> maps = new HashMap<Integer, String>();
            this.lastId = 0;
            for (Map.Entry<?, ?> entry : entries) {
                // Every key must be a decimal integer, or parseInt throws NumberFormatException
                // out of getAll and out of the constructor.
                int id = Integer.parseInt((String) entry.getKey());
                if (id > this.lastId) {
                    this.lastId = id;
                }
                maps.put(id, (String) entry.getValue());
            }
            Log.d("SysMsgShareDaoImpl", " >>>>>> getAll >> size=" + maps.size());
            return maps;
        }
    }

    private int nextId() {
        synchronized (this) {
            // Example: lastId 5 gives 6. At Integer.MAX_VALUE the remainder is 0, so the next id
            // wraps to 1 instead of overflowing.
            this.lastId = (1 + this.lastId % Integer.MAX_VALUE);
            return this.lastId;
        }
    }
}
