package com.landarix.core;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landarix.core.model.sdk.CommandResult;
import com.landarix.core.model.sdk.template.VerticalTemplateListChild;
import com.landarix.core.util.CommandResultDeserializer;
import com.landarix.core.util.ListRootChildTemplateDeserializer;
import com.landarix.java.sanity.SanityChecker;
import com.landarix.java.sanity.SanityException;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The SDK's one shared Jackson setup. Unknown properties are ignored, null fields are left out
 * when writing, and every object read is walked by the SanityChecker, so a response that breaks a
 * MustExist field or a SanityCheckable rule raises ParseException just as unreadable JSON does.
 */
public class HoundMapper {
    private static final HoundMapper INSTANCE = new HoundMapper();

    private final ObjectMapper objectMapper = createMapper(true);
    private final SanityChecker sanityChecker = new SanityChecker();

    private HoundMapper() {
        // Missing fields are reported under their JSON names.
        sanityChecker.setFieldNameGetter(new SanityChecker.FieldNameGetter() {
            @Override
            public String getFieldName(Field field) {
                JsonProperty property = field.getAnnotation(JsonProperty.class);
                return property != null ? property.value() : null;
            }
        });
    }

    public static HoundMapper get() {
        return INSTANCE;
    }

    /**
     * CommandResultDeserializer binds through a second mapper made without it, so it does not
     * route CommandResult back to itself.
     */
    private static ObjectMapper createMapper(boolean withCommandResults) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        SimpleModule module = new SimpleModule();
        module.addDeserializer(VerticalTemplateListChild.class, new ListRootChildTemplateDeserializer());
        if (withCommandResults) {
            module.addDeserializer(CommandResult.class, new CommandResultDeserializer(createMapper(false)));
        }
        mapper.registerModule(module);
        return mapper;
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public <T> T read(String json, Class<T> clazz) throws ParseException {
        try {
            return check(objectMapper.readValue(json, clazz));
        } catch (IOException | IllegalArgumentException e) {
            throw new ParseException(e);
        }
    }

    public <T> T read(JsonNode jsonNode, Class<T> clazz) throws ParseException {
        try {
            return check(objectMapper.treeToValue(jsonNode, clazz));
        } catch (IOException | IllegalArgumentException e) {
            throw new ParseException(e);
        }
    }

    private <T> T check(T value) throws ParseException {
        if (value == null) {
            throw new ParseException("No JSON value to read");
        }
        try {
            // The checker's caches are plain maps, and the mapper is shared between threads.
            synchronized (sanityChecker) {
                sanityChecker.check(value);
            }
            return value;
        } catch (SanityException e) {
            throw new ParseException(e);
        }
    }

    public ObjectNode writeValueAsNode(Object value) {
        return objectMapper.valueToTree(value);
    }

    public String writeValueAsString(Object value) {
        try {
            return objectMapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
