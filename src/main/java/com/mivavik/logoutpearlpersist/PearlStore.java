/*
 * Keeps two static maps, pearl UUID to owner UUID and owner UUID to pending teleport, and mirrors
 * both in one JSON file in the world folder. attach records the server and reloads from disk, each
 * change to a map rewrites the whole file, and detachAndSave writes once more and forgets the
 * server. While no server is attached, file() is null, so load and save do nothing even though the
 * maps still change in memory.
 */
package com.mivavik.logoutpearlpersist;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Persists:
 * - pearl -> owner (UUID)
 * - owner -> pending teleport (dim + xyz + yaw/pitch)
 * in a JSON file inside the world save folder.
 */
public final class PearlStore {
    /**
     * Pretty printing only adds whitespace; load parses either layout.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // In-memory maps (authoritative at runtime)
    private static final Map<UUID, UUID> pearlOwnerByPearlId = new HashMap<>();
    /**
     * At most one teleport per owner; queueing again replaces the earlier one.
     */
    private static final Map<UUID, PendingTeleport> pendingTeleports = new HashMap<>();

    /**
     * Set only between attach and detachAndSave; file() returns null outside that window.
     */
    private static MinecraftServer server;

    private PearlStore() {}

    public static void attach(MinecraftServer srv) {
        // Must be set before load, because load finds the file through the server.
        server = srv;
        load();
    }

    public static void detachAndSave() {
        save();
        server = null;
    }

    public static void trackPearl(UUID pearlId, UUID ownerId) {
        if (pearlId == null || ownerId == null) return;
        // Tracking the same pearl again overwrites its owner, and the file is rewritten even when
        // nothing changed.
        pearlOwnerByPearlId.put(pearlId, ownerId);
        save();
    }

    public static void untrackPearl(UUID pearlId) {
        if (pearlId == null) return;
        // Saves only when an entry was actually removed.
        if (pearlOwnerByPearlId.remove(pearlId) != null) save();
    }

    public static UUID getOwner(UUID pearlId) {
        return pearlOwnerByPearlId.get(pearlId);
    }

    public static void queueTeleport(
            UUID ownerId,
            ResourceKey<Level> dimension,
            double x, double y, double z,
            float yaw, float pitch
    ) {
        if (ownerId == null || dimension == null) return;
        // Stored as a string so it survives JSON and can be parsed back with Identifier.parse when
        // the teleport is applied.
        pendingTeleports.put(ownerId, new PendingTeleport(dimensionToString(dimension), x, y, z, yaw, pitch));
        save();
    }

    private static String dimensionToString(ResourceKey<Level> dim) {
        // Handle the three standard dimensions explicitly
        if (dim.equals(Level.OVERWORLD)) return "minecraft:overworld";
        if (dim.equals(Level.NETHER)) return "minecraft:the_nether";
        if (dim.equals(Level.END)) return "minecraft:the_end";

        // toString() gives "ResourceKey[<registry> / <location>]"; keep only the location
        String str = dim.toString();
        // For "ResourceKey[minecraft:dimension / mymod:sky]", sep is the index of " / ", and the
        // substring from sep+3 up to the final bracket gives "mymod:sky".
        int sep = str.indexOf(" / ");
        if (sep >= 0 && str.endsWith("]")) {
            return str.substring(sep + 3, str.length() - 1);
        }

        // Any other format is returned whole, and applying the teleport later then finds no
        // matching level and does nothing.
        return str;
    }

    public static Optional<PendingTeleport> consumeTeleport(UUID ownerId) {
        // Removal makes the teleport one-shot; a second call for the same owner returns empty and
        // does not save.
        PendingTeleport t = pendingTeleports.remove(ownerId);
        if (t != null) save();
        return Optional.ofNullable(t);
    }

    public static Map<UUID, UUID> trackedPearlsSnapshot() {
        // The immutable copy rejects null keys or values, which the null check in trackPearl and
        // UUID parsing in load keep out.
        return Map.copyOf(pearlOwnerByPearlId);
    }

    private static Path file() {
        if (server == null) return null;
        return server.getWorldPath(LevelResource.ROOT).resolve("logoutpearlpersist-pearls.json");
    }

    private static void load() {
        // Cleared first so a missing or empty file leaves both maps empty rather than keeping
        // another world's entries.
        pearlOwnerByPearlId.clear();
        pendingTeleports.clear();

        Path f = file();
        if (f == null || !Files.exists(f)) return;

        try (Reader r = Files.newBufferedReader(f)) {
            // Gson returns null for an empty file.
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            if (root == null) return;

            JsonObject pearls = root.has("pearls") ? root.getAsJsonObject("pearls") : new JsonObject();
            for (String key : pearls.keySet()) {
                // A bad UUID throws and ends the load, keeping the entries read so far; the next
                // save writes only those.
                pearlOwnerByPearlId.put(UUID.fromString(key), UUID.fromString(pearls.get(key).getAsString()));
            }

            JsonObject tps = root.has("pendingTeleports") ? root.getAsJsonObject("pendingTeleports") : new JsonObject();
            for (String key : tps.keySet()) {
                // Each teleport needs all six fields; a missing one throws and is caught below
                // like a malformed UUID.
                JsonObject o = tps.getAsJsonObject(key);
                pendingTeleports.put(UUID.fromString(key), new PendingTeleport(
                        o.get("dimension").getAsString(),
                        o.get("x").getAsDouble(),
                        o.get("y").getAsDouble(),
                        o.get("z").getAsDouble(),
                        o.get("yaw").getAsFloat(),
                        o.get("pitch").getAsFloat()
                ));
            }
        } catch (Exception ignored) {
            // If the file is corrupt, we simply ignore it.
        }
    }

    public static void save() {
        Path f = file();
        if (f == null) return;

        try {
            // Does nothing if the world folder already exists.
            Files.createDirectories(f.getParent());
            JsonObject root = new JsonObject();

            JsonObject pearls = new JsonObject();
            // The full map is serialized on every save, so each write costs in proportion to the
            // number of tracked pearls.
            pearlOwnerByPearlId.forEach((p, o) -> pearls.addProperty(p.toString(), o.toString()));
            root.add("pearls", pearls);

            JsonObject tps = new JsonObject();
            pendingTeleports.forEach((owner, t) -> {
                JsonObject o = new JsonObject();
                o.addProperty("dimension", t.dimension());
                o.addProperty("x", t.x());
                o.addProperty("y", t.y());
                o.addProperty("z", t.z());
                o.addProperty("yaw", t.yaw());
                o.addProperty("pitch", t.pitch());
                tps.add(owner.toString(), o);
            });
            root.add("pendingTeleports", tps);

            try (Writer w = Files.newBufferedWriter(f)) {
                GSON.toJson(root, w);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * The component names match the JSON keys written in save and read in load.
     */
    public record PendingTeleport(String dimension, double x, double y, double z, float yaw, float pitch) {}
}
