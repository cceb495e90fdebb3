package com.mivavik.logoutpearlpersist;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.BusBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the stand-in server as the start does; the agent applies the mixins.
class LogoutPearlPersistTest {
    static {
        new LogoutPearlPersist(BusBuilder.builder().build());
    }

    /**
     * Compared by value, so this finds the level that the server builds from the id "example:mine"
     * in start.
     */
    static final ResourceKey<Level> MINE = ResourceKey.create(Registries.DIMENSION, Identifier.parse("example:mine"));

    @TempDir
    Path dir;
    MinecraftServer server;

    @BeforeEach
    void start() throws Exception {
        server = new MinecraftServer(dir, List.of("example:mine"));
        server.start();
    }

    @Test
    void startLoadsTheFileAndACorruptFileLeavesTheStoreEmpty() throws Exception {
        // Stopped first so that the file written next is what the following start reads, and no
        // save made on stop overwrites it.
        server.stop();
        UUID pearl = UUID.randomUUID();
        Files.writeString(file(), "{\"pearls\": {\"" + pearl + "\": \"" + uuid("Alex") + "\"}, \"pendingTeleports\": {"
                + pending("Alex", "minecraft:the_end") + "}}");
        start();
        assertEquals(Map.of(pearl, uuid("Alex")), PearlStore.trackedPearlsSnapshot());
        assertEquals(new PearlStore.PendingTeleport("minecraft:the_end", 1, 2, 3, 4, 5), PearlStore.consumeTeleport(uuid("Alex")).get());
        server.stop();
        Files.writeString(file(), "{\"pearls\": [");
        start();
        assertEquals(Map.of(), PearlStore.trackedPearlsSnapshot());
    }

    @Test
    void stopSavesBothMapsAndANewServerHasThemBack() throws Exception {
        UUID pearl = UUID.randomUUID();
        PearlStore.trackPearl(pearl, uuid("Alex"));
        PearlStore.queueTeleport(uuid("Alex"), Level.NETHER, 1, 2, 3, 4, 5);
        // Deleted so that the file read after the restart can only come from the save made when
        // the old server stops.
        Files.delete(file());
        server = server.restart();
        assertEquals(Map.of(pearl, uuid("Alex")), PearlStore.trackedPearlsSnapshot());
        assertEquals("minecraft:the_nether", PearlStore.consumeTeleport(uuid("Alex")).get().dimension());
    }

    @Test
    void logoutKeepsPearlsInFlightTaggedWithTheirOwner() {
        ServerPlayer alex = login("Alex");
        ThrownEnderpearl pearl = alex.throwPearl(server.overworld(), 10, 70, -5, 0, 0);
        server.getPlayerList().disconnect(alex);
        assertSame(pearl, server.overworld().getEntity(pearl.getUUID()));
        assertEquals(alex.getUUID(), PearlNbt.getOwner(pearl));
        assertEquals(Set.of(), alex.getEnderPearls());
    }

    @Test
    void onlyPearlsTaggedWithAnOwnerUuidAreTrackedWhenTheyJoinALevel() throws Exception {
        ThrownEnderpearl tagged = new ThrownEnderpearl(), untagged = new ThrownEnderpearl(), notUuid = new ThrownEnderpearl();
        PearlNbt.mark(tagged, uuid("Alex"));
        notUuid.getPersistentData().putString(PearlTags.OWNER, "Alex");
        List.of(tagged, untagged, notUuid).forEach(server.overworld()::addFreshEntity);
        assertEquals(Map.of(tagged.getUUID(), uuid("Alex")), PearlStore.trackedPearlsSnapshot());
        // Read from disk with no stop, so tracking a pearl writes the file at once.
        assertEquals(uuid("Alex").toString(), saved("pearls").get(tagged.getUUID().toString()).getAsString());
    }

    @Test
    void aPearlLandingWhileItsOwnerIsOfflineQueuesATeleportAndIsDropped() throws Exception {
        ServerPlayer alex = login("Alex");
        ThrownEnderpearl pearl = alex.throwPearl(server.getLevel(MINE), 1, 2, 3, 45, -20);
        server.getPlayerList().disconnect(alex);
        // The same pearl object rejoins the new server's example:mine level, where no Alex entity
        // exists for getOwner to find.
        server = server.restart();
        pearl.onHit(new HitResult());
        assertNull(server.getLevel(MINE).getEntity(pearl.getUUID()));
        assertEquals(Map.of(), PearlStore.trackedPearlsSnapshot());
        JsonObject t = saved("pendingTeleports").getAsJsonObject(alex.getUUID().toString());
        assertEquals("example:mine", t.get("dimension").getAsString());
        // The queued 45 and -20 are the pearl's rotation from throwPearl; Alex himself stood at
        // yaw 0, pitch 0 after login.
        assertEquals(List.of(1.0, 2.0, 3.0, 45.0, -20.0), List.of("x", "y", "z", "yaw", "pitch").stream().map(k -> t.get(k).getAsDouble()).toList());
    }

    @Test
    void aPearlLandingWhileItsOwnerIsOnlineRunsTheNormalHit() {
        ServerPlayer bob = login("Bob");
        bob.throwPearl(server.getLevel(Level.NETHER), 7, 8, 9, 0, 0).onHit(new HitResult());
        assertAt(bob, "minecraft:the_nether", 7, 8, 9);
        // Back online in another level: the pearl does not find its owner, yet nothing is queued.
        ThrownEnderpearl pearl = bob.throwPearl(server.getLevel(Level.NETHER), 1, 2, 3, 0, 0);
        server.getPlayerList().disconnect(bob);
        login("Bob");
        pearl.onHit(new HitResult());
        assertTrue(pearl.isRemoved());
        // Bob is online again under the same UUID, so no teleport is queued even though this
        // landing moved nobody.
        assertTrue(PearlStore.consumeTeleport(bob.getUUID()).isEmpty());
    }

    @Test
    void loginAppliesAPendingTeleportOnceAndDropsAnUnknownOrMalformedDimension() throws Exception {
        server.stop();
        // Cat names a well-formed id with no level, and Dan names one that Identifier.parse
        // rejects for its capital letter, space and '!'.
        Files.writeString(file(), "{\"pendingTeleports\": {" + pending("Alex", "minecraft:the_nether") + ","
                + pending("Bob", "example:mine") + "," + pending("Cat", "example:gone") + "," + pending("Dan", "Bad Dim!") + "}}");
        start();
        ServerPlayer alex = login("Alex");
        assertAt(alex, "minecraft:the_nether", 1, 2, 3);
        assertEquals(List.of(4f, 5f), List.of(alex.getYRot(), alex.getXRot()));
        assertAt(login("Bob"), "example:mine", 1, 2, 3);
        assertAt(login("Cat"), "minecraft:overworld", 0, 64, 0);
        assertAt(login("Dan"), "minecraft:overworld", 0, 64, 0);
        server.getPlayerList().disconnect(alex);
        assertAt(login("Alex"), "minecraft:overworld", 0, 64, 0);
        assertEquals(0, saved("pendingTeleports").size());
    }

    @Test
    void loginHandsBackTrackedPearlsInThePlayersLevel() throws Exception {
        ServerPlayer alex = login("Alex");
        ThrownEnderpearl here = alex.throwPearl(server.overworld(), 10, 70, -5, 0, 0);
        server.getPlayerList().disconnect(alex);
        server = server.restart();
        ServerPlayer back = login("Alex");
        assertEquals(Set.of(here), back.getEnderPearls());
        here.onHit(new HitResult());
        // The player from the new login is now found by UUID in the overworld as the pearl's
        // owner, so the landing moves that player.
        assertAt(back, "minecraft:overworld", 10, 70, -5);
    }

    Path file() {
        return dir.resolve("logoutpearlpersist-pearls.json");
    }

    JsonObject saved(String map) throws Exception {
        return JsonParser.parseString(Files.readString(file())).getAsJsonObject().getAsJsonObject(map);
    }

    static UUID uuid(String name) {
        return new ServerPlayer(name).getUUID();
    }

    static String pending(String name, String dimension) {
        return "\"" + uuid(name) + "\": {\"dimension\": \"" + dimension + "\", \"x\": 1, \"y\": 2, \"z\": 3, \"yaw\": 4, \"pitch\": 5}";
    }

    ServerPlayer login(String name) {
        ServerPlayer player = new ServerPlayer(name);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    static void assertAt(ServerPlayer player, String dimension, double x, double y, double z) {
        assertEquals(dimension + " " + x + " " + y + " " + z,
                player.level().dimension().location() + " " + player.getX() + " " + player.getY() + " " + player.getZ());
    }
}
