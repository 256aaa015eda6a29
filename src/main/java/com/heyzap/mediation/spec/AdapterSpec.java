package com.heyzap.mediation.spec;

/**
 * Empty spec type passed to show calls; it carries no fields.
 */
public class AdapterSpec {
}
