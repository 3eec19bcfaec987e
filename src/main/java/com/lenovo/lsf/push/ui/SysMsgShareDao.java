/*
 * Storage of message strings addressed by integer ids.
 */
package com.lenovo.lsf.push.ui;

import java.util.Map;

public interface SysMsgShareDao {
    int insert(String message);

    int delete(int id);

    Map<Integer, String> getAll();
}
