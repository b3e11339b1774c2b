/* Stand-in for the vendor platform (kd.bos), for building and testing only; the platform provides the real class at run time. */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.exception.KDException;

/**
 * Entity definitions, read from the classpath file entities/NAME.json (or stub-entities/NAME.json
 * for the platform's own): {"name", "fields": [{"name", "kind", "displayName"}], "entries":
 * [{"name", "displayName", "fields": [...]}], "rows": [{field: value}]}. Every entity and entry row
 * gets a long "id" first.
 */
public class EntityMetadataCache {
    private static final Map<String, JsonNode> DEFINITIONS = new ConcurrentHashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    public static DynamicObjectType getDataEntityType(String name) {
        return TYPES.computeIfAbsent(name, n -> build(n, getDefinition(n)));
    }

    public static JsonNode getDefinition(String name) {
        return DEFINITIONS.computeIfAbsent(name, EntityMetadataCache::read);
    }

    private static JsonNode read(String name) {
        for (String folder : new String[]{"/entities/", "/stub-entities/"}) {
            try (InputStream in = EntityMetadataCache.class.getResourceAsStream(folder + name + ".json")) {
                if (in != null) {
                    return new ObjectMapper().readTree(in);
                }
            } catch (IOException e) {
                throw new KDException("bad entity definition " + name + ": " + e.getMessage());
            }
        }
        throw new KDException("unknown entity " + name);
    }

    private static DynamicObjectType build(String name, JsonNode definition) {
        DynamicObjectType type = new DynamicObjectType(name);
        type.getProperties().add(new DynamicProperty("id", "ID", "long"));
        for (JsonNode field : definition.path("fields")) {
            String fieldName = field.path("name").asText();
            String displayName = field.hasNonNull("displayName") ? field.get("displayName").asText() : null;
            String kind = field.path("kind").asText("text");
            if ("org".equals(kind)) {
                type.getProperties().add(new OrgProp(fieldName, displayName, kind));
            } else if ("mainorg".equals(kind)) {
                type.getProperties().add(new MainOrgProp(fieldName, displayName));
            } else {
                type.getProperties().add(new DynamicProperty(fieldName, displayName, kind));
            }
        }
        for (JsonNode entry : definition.path("entries")) {
            String entryName = entry.path("name").asText();
            DynamicObjectType itemType = build(entryName, entry);
            String displayName = entry.hasNonNull("displayName") ? entry.get("displayName").asText() : null;
            type.getProperties().add(new EntryProp(entryName, displayName, itemType));
        }
        return type;
    }
}
