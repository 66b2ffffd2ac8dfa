/*
 * Immutable pair of missing-index advice text and the recommendation source it came from; two
 * instances are equal only when both the advice and the source are equal, and hashCode combines
 * the same two fields.
 */
package com.telletix.dpa.database.whatif.domain;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class WhatIfMissingIndex {

    private final String advice;
    private final WhatIfRecommendationSource source;

    public WhatIfMissingIndex(@NotNull final String advice, @NotNull final WhatIfRecommendationSource source) {
        this.advice = advice;
        this.source = source;
    }

    @NotNull
    public String getAdvice() {
        return advice;
    }

    @NotNull
    public WhatIfRecommendationSource getSource() {
        return source;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof WhatIfMissingIndex)) return false;
        final WhatIfMissingIndex that = (WhatIfMissingIndex) o;
        return advice.equals(that.advice) &&
                source.equals(that.source);
    }

    @Override
    public int hashCode() {
        return Objects.hash(advice, source);
    }
}
