/*
 * Intercepts an ender pearl's hit before the normal handling runs. If the pearl carries an owner
 * tag and that owner is offline, its dimension, position and rotation are queued in PearlStore for
 * a later teleport. The pearl is then untracked, discarded and the original hit is cancelled. In
 * every other case the normal onHit proceeds unchanged.
 */
package com.mivavik.logoutpearlpersist.mixin;

import com.mivavik.logoutpearlpersist.PearlNbt;
import com.mivavik.logoutpearlpersist.PearlStore;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ThrownEnderpearl.class)
public abstract class ThrownEnderpearlMixin {
    @Inject(method = "onHit", at = @At("HEAD"), cancellable = true, require = 0)
    private void logoutpearlpersist$queueOfflineHit(HitResult hitResult, CallbackInfo ci) {
        ThrownEnderpearl pearl = (ThrownEnderpearl)(Object)this;
        // Only the server side queues teleports.
        if (pearl.level().isClientSide()) {
            return;
        }

        // The pattern binds the server level, which is needed below for the dimension key and the
        // online player list.
        if (!(pearl.level() instanceof ServerLevel level)) {
            return;
        }

        UUID ownerId = PearlNbt.getOwner(pearl);
        // Pearls without the tag set at logout are left to the normal hit handling.
        if (ownerId == null) {
            return;
        }

        Entity onlineOwner = pearl.getOwner();
        // A live owner entity means the normal teleport can still apply.
        if (onlineOwner != null && !onlineOwner.isRemoved()) {
            return;
        }

        // The owner may be back online under a new entity, so the server's player list is checked
        // by UUID.
        if (level.getServer().getPlayerList().getPlayer(ownerId) != null) {
            return;
        }

        // Owner is offline: remember the landing spot and drop the pearl instead of teleporting
        PearlStore.queueTeleport(
            ownerId,
            level.dimension(),
            pearl.getX(),
            pearl.getY(),
            pearl.getZ(),
            pearl.getYRot(),
            pearl.getXRot()
        );

        // The store's tracking entry for this pearl is dropped before the entity is removed.
        PearlStore.untrackPearl(pearl.getUUID());
        pearl.remove(Entity.RemovalReason.DISCARDED);
        // Cancelling skips the original onHit, so no teleport or other hit effect happens now.
        ci.cancel();
    }
}
