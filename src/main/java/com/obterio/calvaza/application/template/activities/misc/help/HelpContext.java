/*
 * Three help contexts: general onboarding, ride onboarding and default.
 */
package com.obterio.calvaza.application.template.activities.misc.help;

public enum HelpContext {
    GENERAL_ONBOARDING, RIDE_ONBOARDING, DEFAULT;
}
