// Stand-in for Minecraft: a compound tag holding only the string entries that the mod uses.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag {
    private final Map<String, String> tags = new HashMap<>();

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Optional<String> getString(String key) {
        return Optional.ofNullable(tags.get(key));
    }
}
