package com.heyzap.mediation;

/**
 * Empty callbacks type handed to adapter initialization; it declares no members.
 */
public class AdapterCallbacks {
}
