/*
 * Holds portfolio counts and per-currency totals. The totals are @Nullable, so callers must
 * null-check them, while the counts default to 0.
 */
package com.valranor.android.core.objects;

import android.support.annotation.Nullable;

/**
 * Define each Portfolio object,
 */
public class PortfolioObj {

    public int ongoing_projects;
    public @Nullable CurrencyObj ongoing_investment;

    public int funded_and_completed_projects;
    public @Nullable CurrencyObj funded_and_completed_investment;
}
