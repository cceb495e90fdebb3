package com.mivavik.logoutpearlpersist;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The mod id also prefixes the persistent-data keys in PearlTags.
 */
@Mod(LogoutPearlPersist.MODID)
public class LogoutPearlPersist {
    public static final String MODID = "logoutpearlpersist";

    public LogoutPearlPersist(IEventBus modEventBus) {
        // Listen to game events on the NeoForge event bus
        NeoForge.EVENT_BUS.register(new PearlEvents());
    }
}
