/*
 * Jackson-mapped type with no fields; with ignoreUnknown, any JSON object binds to it and all of
 * its keys are dropped.
 */
package com.dratatec.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RatingScore {
}
