package com.heyzap.mediation;

/**
 * Empty request type passed to show calls; it carries no fields.
 */
public class AdRequest {
}
