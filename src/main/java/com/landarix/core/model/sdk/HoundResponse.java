package com.landarix.core.model.sdk;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.landarix.java.sanity.MustExist;
import com.landarix.java.sanity.SanityCheck;

import java.util.List;

/**
 * A search response: the list of command results, best first. The searches read the
 * first result, so a response without a result list is rejected when it is read.
 */
@SanityCheck
public class HoundResponse {
    @JsonProperty("Results")
    @MustExist
    List<CommandResult> results;

    public List<CommandResult> getResults() {
        return results;
    }
}
