// Stand-in for the platform's EntityMetadataCache: reads metadata/<name>.json from the classpath.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import kd.bos.dataentity.serialization.SerializationUtils;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String name) {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + name + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no metadata for entity " + name);
            }
            return SerializationUtils.fromJsonString(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                    MainEntityType.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
