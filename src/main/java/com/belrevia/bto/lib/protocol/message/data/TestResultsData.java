/*
 * Payload that wraps one results string, written under the key "results" and omitted when null.
 * equals, hashCode and toString each combine MessageData's own result with that field. Two
 * payloads are equal only when both the parent part and the text match.
 */
package com.belrevia.bto.lib.protocol.message.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Test results data: the answer to a TEST message
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "results" })
public class TestResultsData extends MessageData {

    // Free-form text. Nothing here gives it a structure, and a null value drops the key from the
    // JSON.
    @JsonProperty("results")
    @JsonPropertyDescription("The test results")
    private String results;

    public TestResultsData() {
    }

    public TestResultsData(String results) {
        this.results = results;
    }

    @JsonProperty("results")
    public String getResults() {
        return results;
    }

    @JsonProperty("results")
    public void setResults(String results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).appendSuper(super.toString()).append("results", results).toString();
    }

    @Override
    public int hashCode() {
        // Includes the parent's hash so that hashCode stays consistent with equals, which also
        // checks the parent.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(results).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof TestResultsData) == false) {
            return false;
        }
        TestResultsData rhs = ((TestResultsData) other);
        // The parent part is compared first, so payloads with the same results can still differ if
        // MessageData's equals says so.
        return new EqualsBuilder().appendSuper(super.equals(other)).append(results, rhs.results).isEquals();
    }

}
