/*
 * Writes and reads a pearl owner's UUID as a string in the entity's persistent data under
 * PearlTags.OWNER.
 */
package com.mivavik.logoutpearlpersist;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;

public final class PearlNbt {
    private PearlNbt() {}

    /**
     * Stores the owner UUID in the pearl's persistent data.
     */
    public static void mark(ThrownEnderpearl pearl, UUID owner) {
        CompoundTag tag = pearl.getPersistentData();
        tag.putString(PearlTags.OWNER, owner.toString());
    }

    public static UUID getOwner(ThrownEnderpearl pearl) {
        CompoundTag tag = pearl.getPersistentData();
        if (!tag.contains(PearlTags.OWNER)) return null;
        try {
            // A missing string and a malformed value both give null; for example "abc" makes
            // UUID.fromString throw, which is caught below.
            return tag.getString(PearlTags.OWNER).map(UUID::fromString).orElse(null);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
