/*
 * Builds one child entry of a vertical template list from a JSON object. The object is read once
 * as a tree. Its DividerBelow flag is taken directly, and the same tree is then converted to
 * Template, whose TemplateName-based subtype mapping picks the concrete template class.
 */
package com.landarix.core.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.landarix.core.model.sdk.template.Template;
import com.landarix.core.model.sdk.template.VerticalTemplateListChild;

import java.io.IOException;

public class ListRootChildTemplateDeserializer extends StdDeserializer<VerticalTemplateListChild> {
    private static final String DIVIDER_BELOW_ATTR_KEY = "DividerBelow";

    public ListRootChildTemplateDeserializer() {
        super(VerticalTemplateListChild.class);
    }

    @Override
    public VerticalTemplateListChild deserialize(JsonParser p, DeserializationContext ctxt) throws IOException,
                                                                                                   JsonProcessingException {

        VerticalTemplateListChild verticalTemplateListChild = new VerticalTemplateListChild();

        JsonNode jsonNode = p.readValueAsTree();
        if (jsonNode.has(DIVIDER_BELOW_ATTR_KEY)) {
            // booleanValue() yields false for a non-boolean node, so a value such as the string
            // "true" gives false.
            verticalTemplateListChild.setDividerBelow(jsonNode.get(DIVIDER_BELOW_ATTR_KEY).booleanValue());
        } else {
            verticalTemplateListChild.setDividerBelow(false);
        }

        // parse template
        ObjectMapper mapper = (ObjectMapper) p.getCodec();
        // The cast requires that the parser was created by an ObjectMapper; another codec would
        // fail here.
        verticalTemplateListChild.setTemplate(mapper.convertValue(jsonNode, Template.class));

        return verticalTemplateListChild;
    }
}
