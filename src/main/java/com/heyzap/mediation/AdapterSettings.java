package com.heyzap.mediation;

/**
 * Empty settings type handed to adapter initialization; it declares no members.
 */
public class AdapterSettings {
}
