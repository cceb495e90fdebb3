/*
 * Keeps a player's thrown ender pearls in the world when the player disconnects. At the start of
 * the disconnect handler, each live pearl is tagged with the player's UUID through PearlNbt, and
 * then the player's pearl set is emptied so the player no longer holds them.
 */
package com.mivavik.logoutpearlpersist.mixin;

import com.mivavik.logoutpearlpersist.PearlNbt;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    @Shadow
    @Final
    private Set<ThrownEnderpearl> enderPearls;

    /**
     * With require = 0, Mixin applies this at the head of whichever listed method name exists and
     * does not fail when neither matches.
     */
    @Inject(method = {"disconnect", "onDisconnect"}, at = @At("HEAD"), require = 0)
    private void logoutpearlpersist$keepPearlsOnLogout(CallbackInfo ci) {
        ServerPlayer self = (ServerPlayer)(Object)this;

        // Tag each live pearl with its owner's id before detaching it from the player
        for (ThrownEnderpearl pearl : new HashSet<>(this.enderPearls)) {
            // Null or already-removed pearls get no tag.
            if (pearl != null && !pearl.isRemoved()) {
                PearlNbt.mark(pearl, self.getUUID());
            }
        }

        // This runs after the loop so every pearl is tagged before the set stops referencing it.
        this.enderPearls.clear();
    }
}
