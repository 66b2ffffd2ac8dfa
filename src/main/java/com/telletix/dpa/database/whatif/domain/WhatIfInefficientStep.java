/*
 * Immutable description of an inefficient plan step: the recommendation source it came from, its
 * filter and access predicates, and the database, schema and name of the object it touches.
 * Instances are made by WhatIfInefficientStepBuilder through the package-private constructor.
 */
package com.telletix.dpa.database.whatif.domain;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WhatIfInefficientStep {
    private final WhatIfRecommendationSource source;
    private final String filterPredicate;
    private final String accessPredicate;
    private final String objectDatabase;
    private final String objectSchema;
    private final String objectName;

    /**
     * Package-private, so code outside this package goes through builder(); the arguments are
     * stored as given.
     */
    WhatIfInefficientStep(
            @NotNull final WhatIfRecommendationSource source,
            @NotNull final String filterPredicate,
            @Nullable final String accessPredicate,
            @Nullable final String objectDatabase,
            @Nullable final String objectSchema,
            @NotNull final String objectName) {

        this.source = source;
        this.filterPredicate = filterPredicate;
        this.accessPredicate = accessPredicate;
        this.objectDatabase = objectDatabase;
        this.objectSchema = objectSchema;
        this.objectName = objectName;
    }

    @NotNull
    public static WhatIfInefficientStepBuilder builder() {
        return new WhatIfInefficientStepBuilder();
    }

    @NotNull
    public WhatIfRecommendationSource getSource() {
        return source;
    }

    @NotNull
    public String getFilterPredicate() {
        return filterPredicate;
    }

    @Nullable
    public String getAccessPredicate() {
        return accessPredicate;
    }

    @Nullable
    public String getObjectDatabase() {
        return objectDatabase;
    }

    @Nullable
    public String getObjectSchema() {
        return objectSchema;
    }

    @NotNull
    public String getObjectName() {
        return objectName;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof WhatIfInefficientStep)) return false;
        final WhatIfInefficientStep that = (WhatIfInefficientStep) o;
        // Identity covers the source and the two predicates only, so steps differing just in
        // object database, schema or name are equal, and hashCode uses the same three fields.
        // accessPredicate is compared null-safely, while filterPredicate is dereferenced and so
        // must be non-null.
        return Objects.equals(source, that.source) &&
                filterPredicate.equals(that.filterPredicate) &&
                Objects.equals(accessPredicate, that.accessPredicate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, filterPredicate, accessPredicate);
    }
}
