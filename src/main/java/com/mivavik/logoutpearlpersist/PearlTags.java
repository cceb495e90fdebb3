/*
 * Persistent-data key names, each prefixed with the mod id, such as "logoutpearlpersist:owner".
 */
package com.mivavik.logoutpearlpersist;

public final class PearlTags {
    public static final String OWNER = LogoutPearlPersist.MODID + ":owner";
    public static final String TRACKED = LogoutPearlPersist.MODID + ":tracked";

    private PearlTags() {}
}
