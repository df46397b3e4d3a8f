package com.landarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.landarix.core.model.sdk.CommandResult;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.model.sdk.template.KeyValueTableTemplate;
import com.landarix.core.model.sdk.template.SimpleTextTemplate;
import com.landarix.core.model.sdk.template.VerticalTemplateListChild;
import com.landarix.core.model.sdk.template.VerticalTemplateListTemplate;
import com.landarix.java.sanity.SanityCheck;
import com.landarix.java.sanity.SanityChecker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HoundMapperTest {

    private static String json(String s) {
        return s.replace('\'', '"');
    }

    @Test
    public void readsResultsWithTemplatesAndKeepsRawJson() throws Exception {
        String response = json("{'Status':'OK','Extra':1,'Results':["
                + "{'CommandKind':'InfoCommand','ConversationState':{'Turn':2},"
                + "'Template':{'TemplateName':'KeyValueTable','TemplateData':{'Title':'Weather',"
                + "'ActionUris':['https://example.com'],'TableItems':[{'Key':'High','Value':'21'}]}}},"
                + "{'Template':{'TemplateName':'VerticalTemplateList','TemplateData':{'Items':["
                + "{'TemplateName':'SimpleText','DividerBelow':true,'TemplateData':{'Text':'a'}},"
                + "{'TemplateName':'KeyValueTable','TemplateData':{'TableItems':[]}}]}}}]}");
        HoundMapper mapper = HoundMapper.get();
        HoundResponse houndResponse = mapper.read(mapper.getObjectMapper().readTree(response), HoundResponse.class);

        CommandResult first = houndResponse.getResults().get(0);
        assertEquals("InfoCommand", first.getJsonNode().get("CommandKind").asText());
        assertEquals(2, first.getConversationState().get("Turn").asInt());
        KeyValueTableTemplate table = (KeyValueTableTemplate) first.getTemplate();
        assertEquals("KeyValueTable", table.getTemplateName());
        assertEquals("Weather", table.getTemplateData().getTitle());
        assertEquals("21", table.getTemplateData().getTableItems().get(0).getValue());

        List<VerticalTemplateListChild> items = ((VerticalTemplateListTemplate) houndResponse.getResults().get(1)
                .getTemplate()).getTemplateData().getItems();
        assertTrue(items.get(0).getTemplate() instanceof SimpleTextTemplate);
        assertTrue(items.get(0).isDividerBelow());
        assertTrue(items.get(1).getTemplate() instanceof KeyValueTableTemplate);
        assertFalse(items.get(1).isDividerBelow());
    }

    @Test
    public void keyValueTableWithoutTableItemsPasses() throws Exception {
        HoundResponse houndResponse = HoundMapper.get().read(json(
                "{'Results':[{'Template':{'TemplateName':'KeyValueTable','TemplateData':{'ActionUris':[]}}}]}"),
                HoundResponse.class);
        assertNull(((KeyValueTableTemplate) houndResponse.getResults().get(0).getTemplate())
                .getTemplateData().getTableItems());
    }

    @Test
    public void rejectsBrokenResponses() {
        String[] broken = {
                // MustExist: a KeyValueTable without TemplateData
                "{'Results':[{'Template':{'TemplateName':'KeyValueTable'}}]}",
                // KeyValueTableData: a card action and an item action at once, inside a list child
                "{'Results':[{'Template':{'TemplateName':'VerticalTemplateList','TemplateData':{'Items':["
                        + "{'TemplateName':'KeyValueTable','TemplateData':{'ActionUris':[],"
                        + "'TableItems':[{'Key':'k','ActionAndroidIntent':{}}]}}]}}}]}",
                // a TemplateName that is not listed
                "{'Results':[{'Template':{'TemplateName':'Nope'}}]}",
                "{'Results':[",
        };
        for (String s : broken) {
            try {
                HoundMapper.get().read(json(s), HoundResponse.class);
                fail("accepted " + s);
            } catch (ParseException e) {
                if (s == broken[0]) {
                    assertTrue(e.getMessage(), e.getMessage().contains("Results[0].Template.TemplateData is missing"));
                }
            }
        }
    }

    @SanityCheck
    static class Node {
        Node parent;
        List<Node> children = new ArrayList<>();
    }

    @Test
    public void sanityCheckEndsOnChildrenThatPointBack() throws Exception {
        Node parent = new Node();
        Node child = new Node();
        child.parent = parent;
        parent.children.add(child);
        new SanityChecker().check(parent);
    }
}
