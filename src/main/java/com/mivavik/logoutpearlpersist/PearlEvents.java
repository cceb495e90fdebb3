/*
 * Connects NeoForge server events to PearlStore. Server start loads the store from disk and server
 * stopping saves it. A thrown ender pearl that joins a server level and carries an owner tag is
 * recorded as pearl UUID to owner UUID. On login, a queued teleport for the player is removed and
 * applied, then each tracked pearl that player owns and that is found in their current level gets
 * its owner set and is registered with them through reflection.
 */
package com.mivavik.logoutpearlpersist;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Server-side game events for Logout Pearl Persist.
 */
public class PearlEvents {

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Loading clears the in-memory maps first, so pearls tracked before this call are dropped.
        PearlStore.attach(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Saves while the server reference is still set; once it is cleared, save() has no file
        // path and writes nothing.
        PearlStore.detachAndSave();
    }

    @SuppressWarnings("null")
    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof ThrownEnderpearl pearl)) return;

        // Server-side only (don't run on client)
        if (event.getLevel().isClientSide()) return;

        // Null when the pearl has no owner tag or the tag is not a valid UUID, so such pearls are
        // never tracked.
        UUID owner = PearlNbt.getOwner(pearl);
        if (owner == null) return;

        PearlStore.trackPearl(pearl.getUUID(), owner);
    }

    @SuppressWarnings("null")
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Apply pending teleport (from logout) using reflection-safe call
        PearlStore.consumeTeleport(player.getUUID()).ifPresent(t -> {
            // The teleport is already removed and saved before this runs, so an unknown dimension
            // or a missing teleportTo method drops it for good.
            PearlReflection.safeTeleport(player, player.level().getServer(), t);
        });

        // Reattach orphaned pearls via owner UUID
        for (Map.Entry<UUID, UUID> e : PearlStore.trackedPearlsSnapshot().entrySet()) {
            UUID pid = e.getKey();
            UUID own = e.getValue();
            if (!own.equals(player.getUUID())) continue;

            // Find pearl entity in player's level (simple approach)
            Entity ent = player.level().getEntity(pid);
            if (ent instanceof ThrownEnderpearl pearl) {
                PearlReflection.setOwnerIfPossible(pearl, player);
                PearlReflection.registerPearl(player, pearl);
            }
        }
    }
}
