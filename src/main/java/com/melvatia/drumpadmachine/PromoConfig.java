package com.melvatia.drumpadmachine;

/**
 * Promotion settings of the app's config; AppHelper.applyConfig fills it.
 */
class PromoConfig {
}
