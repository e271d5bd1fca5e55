/*
 * Single-method callback contract that delivers a raw, untyped List.
 */
package com.zenvidex.starme;

import java.util.List;

public interface UserDBListener {
    /**
     * Elements arrive as Object, so implementations must cast them themselves.
     */
    void onDataLoaded(List userList);
}
