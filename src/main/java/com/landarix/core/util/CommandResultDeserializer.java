/*
 * Deserializes a CommandResult in two stages: the whole JSON value is read into a tree, the
 * supplied mapper converts that tree to a CommandResult, and the same tree is then attached to the
 * result so the raw JSON stays reachable beside the typed fields.
 */
package com.landarix.core.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.landarix.core.model.sdk.CommandResult;

import java.io.IOException;

public class CommandResultDeserializer extends JsonDeserializer<CommandResult> {

    private final ObjectMapper mapper;

    public CommandResultDeserializer(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public CommandResult deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        try {
            JsonNode jsonNode = p.readValueAsTree();

            CommandResult commandResult = mapper.convertValue(jsonNode, CommandResult.class);
            commandResult.setJsonNode(jsonNode);
            return commandResult;
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
